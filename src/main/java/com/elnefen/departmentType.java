/*
 * Two department constants, woman and man, with no fields or methods.
 */
package com.elnefen;

enum departmentType
{
  woman,
  man
}
