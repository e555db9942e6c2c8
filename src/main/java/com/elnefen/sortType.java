/*
 * Sort direction, ascending or descending, with no further behaviour.
 */
package com.elnefen;

enum sortType
{
  ascending,
  descending
}
