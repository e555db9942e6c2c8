/*
 * Three outfit edit layouts: free, grid and template, as plain constants.
 */
package com.elnefen;

enum outfitEditViewType
{
  free,
  grid,
  template;
}
