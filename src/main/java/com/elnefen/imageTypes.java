/*
 * The side of an item's picture to show; ZoomImage saves it by ordinal.
 */
package com.elnefen;

enum imageTypes
{
  front,
  back
}
