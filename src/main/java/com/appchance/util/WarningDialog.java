/*
 * Builds a dialog without a window title from the dialog_warning layout and shows or hides its two
 * buttons by the flags. Callers set the texts and the OK action afterwards.
 */
package com.appchance.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talnomex.conferenceursynalia.R;

/** A dialog with a title, a text and OK/Cancel buttons; Cancel dismisses it. */
public class WarningDialog extends Dialog {

	private final TextView title, text;
	private final Button ok, cancel;

	public WarningDialog(Context context, String title, boolean showOk, boolean showCancel) {
		super(context);
		// Must come before setContentView, since the window accepts feature requests only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_warning);
		this.title = (TextView) findViewById(R.id.dialog_title);
		text = (TextView) findViewById(R.id.dialog_text);
		ok = (Button) findViewById(R.id.dialog_ok);
		cancel = (Button) findViewById(R.id.dialog_cancel);
		// The parameter shadows the field here, hence this.title for the view.
		this.title.setText(title);
		ok.setVisibility(showOk ? View.VISIBLE : View.GONE);
		cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it. A
	 * CharSequence argument goes to the hidden window title instead.
	 */
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setInfoText(String info) {
		text.setText(info);
	}

	public void setOkButtonText(String label) {
		ok.setText(label);
	}

	public void setCancelButtonText(String label) {
		cancel.setText(label);
	}

	/**
	 * Until this is called, OK has no listener and a tap does nothing. The given listener must
	 * dismiss the dialog itself if it should close.
	 */
	public void setOkButtonOnClickListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}
}
