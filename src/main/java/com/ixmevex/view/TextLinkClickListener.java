package com.ixmevex.view;

import android.view.View;

/**
 * Called with the address of the link that was tapped in a LinkEnabledTextView.
 */
public interface TextLinkClickListener {
	public void onTextLinkClick(View textView, String clickedString);
}
