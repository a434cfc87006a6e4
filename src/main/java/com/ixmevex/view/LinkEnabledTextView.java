package com.ixmevex.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows every e-mail address and web address of its text as a link. A tap on a link
 * hands that address to the TextLinkClickListener set at the time of the tap.
 */
public class LinkEnabledTextView extends TextView {

	private TextLinkClickListener mListener = null;

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * E-mail addresses are marked first, so the domain inside an address is not marked again as a
	 * web address.
	 */
	public void gatherLinksForText(String text) {
		SpannableString linkableText = new SpannableString(text);
		for (Pattern pattern : new Pattern[] { Patterns.EMAIL_ADDRESS, Patterns.WEB_URL }) {
			Matcher m = pattern.matcher(text);
			while (m.find()) {
				if (linkableText.getSpans(m.start(), m.end(), ClickableSpan.class).length == 0) {
					linkableText.setSpan(new LinkSpan(m.group()), m.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		setText(linkableText);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
		mListener = newListener;
	}

	private class LinkSpan extends ClickableSpan {
		private final String mAddress;

		LinkSpan(String address) {
			mAddress = address;
		}

		@Override
		public void onClick(View widget) {
			if (mListener != null)
				mListener.onTextLinkClick(widget, mAddress);
		}
	}
}
