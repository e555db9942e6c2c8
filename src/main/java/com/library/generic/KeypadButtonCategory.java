/*
 * Six kinds of keypad button, an enum visible only within this package.
 */
package com.library.generic;

enum KeypadButtonCategory {
	
	NUMBER,
	OPERATOR,
	DUMMY,
	CLEAR,
	RESULT,
	OTHER
}
