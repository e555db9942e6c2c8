/*
 * Lists the keypad keys in the order they fill a four-column grid, five rows of four, so each
 * key's position in the enum is its cell. Each key pairs its label with a category that groups
 * keys by role.
 */
package com.library.generic;

/**
 * The keys of the CalculatorDialog keypad, in grid order (four columns).
 */
enum KeypadButton {
	CLEAR("C", KeypadButtonCategory.CLEAR),
	BACKSPACE("\u2190", KeypadButtonCategory.OTHER),
	/**
	 * Empty filler that keeps the divide key in the fourth column; removing it would shift every
	 * later key one cell to the left.
	 */
	DUMMY_TOP("", KeypadButtonCategory.DUMMY),
	DIVIDE("\u00F7", KeypadButtonCategory.OPERATOR),
	SEVEN("7", KeypadButtonCategory.NUMBER),
	EIGHT("8", KeypadButtonCategory.NUMBER),
	NINE("9", KeypadButtonCategory.NUMBER),
	MULTIPLY("\u00D7", KeypadButtonCategory.OPERATOR),
	FOUR("4", KeypadButtonCategory.NUMBER),
	FIVE("5", KeypadButtonCategory.NUMBER),
	SIX("6", KeypadButtonCategory.NUMBER),
	MINUS("\u2212", KeypadButtonCategory.OPERATOR),
	ONE("1", KeypadButtonCategory.NUMBER),
	TWO("2", KeypadButtonCategory.NUMBER),
	THREE("3", KeypadButtonCategory.NUMBER),
	PLUS("+", KeypadButtonCategory.OPERATOR),
	ZERO("0", KeypadButtonCategory.NUMBER),
	DECIMAL_SEP(".", KeypadButtonCategory.NUMBER),
	/**
	 * Keeps the equals key in the fourth column of the last row, beside zero and the decimal
	 * separator.
	 */
	DUMMY_BOTTOM("", KeypadButtonCategory.DUMMY),
	CALCULATE("=", KeypadButtonCategory.RESULT);

	private final String text;
	private final KeypadButtonCategory category;

	KeypadButton(String text, KeypadButtonCategory category) {
		this.text = text;
		this.category = category;
	}

	String getText() {
		return text;
	}

	KeypadButtonCategory getCategory() {
		return category;
	}
}
