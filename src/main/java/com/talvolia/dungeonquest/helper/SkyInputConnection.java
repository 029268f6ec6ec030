/*
 * Input connection that, instead of editing a view, hands each committed text chunk to
 * SkyGame.setInputText and always reports success.
 */
package com.talvolia.dungeonquest.helper;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class SkyInputConnection extends BaseInputConnection {
	
	public SkyInputConnection (View targetView, boolean fullEditor)
	{
		super(targetView, fullEditor);
	}
	
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		SkyGame.setInputText(text.toString());
		return true;
	}

}
