/*
 * Text field that drops any typed or pasted text containing a non-digit character; an empty
 * replacement, which deletes the selection, still passes.
 */
package com.peltalor.tools.settings;

import javax.swing.JTextField;

class NumberField extends JTextField {

	NumberField(int columns) {
		super(columns);
	}

	public void replaceSelection(String content) {
		char[] chars = content.toCharArray();
		int count = chars.length;
		for(int i = 0;i< count;i++) {
			if(!Character.isDigit(chars[i]))
				return;
		}
		super.replaceSelection(content);
	}
}
