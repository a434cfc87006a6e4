/*
 * Shows a full-window translucent dialog with a link-aware text body and up to three buttons taken
 * from the dialog_layout resource. The constructors only store the content and the click
 * listeners. onCreate inflates the layout, passes the content to the LinkEnabledTextView, and
 * hides the left or right button together with its split line when no listener was given for it. A
 * text link listener must be set through setOnTextLinkClickListener before the dialog is first
 * created, because onCreate is where it is handed to the text view.
 */
package com.ixmevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixmevex.view.LinkEnabledTextView;
import com.ixmevex.view.TextLinkClickListener;
import com.ixmevex.wemxplayer.R;

public class WEMXDialog extends Dialog {

	private Context mContext;

	private String mContent;
	private LinkEnabledTextView mContentView;
	private Button mLeftButton;
	private Button mCenterButton;
	private Button mRightButton;

	/**
	 * The left and right listeners also decide visibility: a null one hides that button in
	 * onCreate, while the center button stays shown.
	 */
	private View.OnClickListener mLeftClickListener = null;
	private View.OnClickListener mCenterClickListener = null;
	private View.OnClickListener mRightClickListener = null;
	
	/**
	 * This is read only in onCreate, so a value set after the dialog has been created does not
	 * reach the text view.
	 */
	private TextLinkClickListener mTextLinkListener = null;


	/**
	 * This form sets no content and only the center listener, so both side buttons are hidden.
	 */
	public WEMXDialog(Context context, String title, View.OnClickListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mCenterClickListener = listener;
	}
	
	/**
	 * Any of the three listeners may be null, and a null left or right listener hides that button.
	 */
	public WEMXDialog(Context context, String content, View.OnClickListener left, View.OnClickListener center, View.OnClickListener right) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mContent = content;
		mLeftClickListener = left;
		mCenterClickListener = center;
		mRightClickListener = right;
	}

	/**
	 * Shows only the center button.
	 */
	public WEMXDialog(Context context, String title, String content, View.OnClickListener centerListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mContent = content;
		mCenterClickListener = centerListener;
	}

	/**
	 * The left button stays hidden.
	 */
	public WEMXDialog(Context context, String title, String content,
			View.OnClickListener centerListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mContent = content;
		mCenterClickListener = centerListener;
		mRightClickListener = rightListener;
	}

	public WEMXDialog(Context context, String title, String content, String items[],
			View.OnClickListener centerListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mContent = content;
		mCenterClickListener = centerListener;
		mRightClickListener = rightListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window's attributes, dimming what lies behind the
		// dialog to half brightness.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_layout);

		mContentView = (LinkEnabledTextView) findViewById(R.id.txt_content);
		mLeftButton = (Button) findViewById(R.id.btn_left);
		mCenterButton = (Button) findViewById(R.id.btn_center);
		mRightButton = (Button) findViewById(R.id.btn_right);


		// Links are gathered from the stored content before the movement method is checked, so
		// that taps on them can be routed.
		mContentView.gatherLinksForText(mContent);
		MovementMethod m = mContentView.getMovementMethod();
		// LinkMovementMethod is installed only when the view allows clickable links and has no
		// such method yet, which keeps an existing one in place.
		if ((m == null || !(m instanceof LinkMovementMethod)) && mContentView.getLinksClickable()){
			mContentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		mContentView.setOnTextLinkClickListener(mTextLinkListener);

		// The split line is hidden together with the button, so no divider is left next to a
		// missing button.
		if (mLeftClickListener == null) {
			View v = findViewById(R.id.split_line_1);
			v.setVisibility(View.GONE);
			mLeftButton.setVisibility(View.GONE);
		}

		if (mRightClickListener == null) {
			View v = findViewById(R.id.split_line_2);
			v.setVisibility(View.GONE);
			mRightButton.setVisibility(View.GONE);
		}

		if (mLeftClickListener != null)
			mLeftButton.setOnClickListener(mLeftClickListener);
		if (mCenterClickListener != null)
			mCenterButton.setOnClickListener(mCenterClickListener);
		if (mRightClickListener != null)
			mRightButton.setOnClickListener(mRightClickListener);
	}

	public int getCheckedRadioButtonIndex() {
		int checkedIndex = 0;

		return checkedIndex;
	}
	
	/**
	 * This looks the view up again by id rather than returning mContentView, and after onCreate
	 * both refer to the same view.
	 */
	public LinkEnabledTextView getTextView() {
		return (LinkEnabledTextView)findViewById(R.id.txt_content);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
		mTextLinkListener = newListener;
	}
}
