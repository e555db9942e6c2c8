/*
 * Holds a subcategory's id, name, random-outfit flag and its position and span in the grid. A new
 * one has id -1, an empty name and every grid value at zero.
 */
package com.elnefen;

//-----------------------
// SUBCATEGORY
//--------------------------------------------------------------------------------------------------
public class SubCategory {
  int id;
  String name;
  boolean useCreateRandomOutfit;

  //-- Positions in the subcategory grid
  int posX;
  int posY;
  int numCols;
  int numRows;


  public SubCategory() {
    super();
    id=-1;
    name="";

    posX=0;
    posY=0;
    numCols=0;
    numRows=0;

  }

  /**
   * Only the name is compulsory; both null and empty names fail the check.
   */
  boolean isCompulsoryFieldFilled() {
    if (name==null) return false;
    if (name.length()==0) return false;
    return true;
  } // isCompulsoryFieldFilled


}
