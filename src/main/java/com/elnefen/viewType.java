/*
 * Three ways to display items: list, grid or photo.
 */
package com.elnefen;

enum viewType
{
  list,
  grid,
  photo
}
