/*
 * Holds a style's id and name. A new style starts with id -1 and an empty name, so it fails
 * isCompulsoryFieldFilled until a name is given.
 */
package com.elnefen;

//-----------------------
// STYLES
//--------------------------------------------------------------------------------------------------
public class Style {
  int         id;
  String      name;

  public Style() {
    super();
    id=-1;
    name="";
  }

  boolean isCompulsoryFieldFilled() {
    if (name==null) return false;
    if (name.length()==0) return false;
    return true;
  } // isCompulsoryFieldFilled

  enum styleSortCriteria {
    none, name, id
  }

}
