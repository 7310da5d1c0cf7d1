/*
 * Moves an EditText's cursor to the end of its text whenever it gains focus.
 */
package com.melrovan.manager.widget;

import android.view.View;
import android.widget.EditText;

public class FocuesEditTextListener implements View.OnFocusChangeListener{

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			// The cast fails for any view that is not an EditText, so this may only be set on edit
			// texts.
			EditText editText = (EditText)v;
			int tPos = editText.getText().toString().length();
			// A zero-length selection at the text length puts the caret after the last character.
			editText.setSelection(tPos, tPos);
		}
	}

}
