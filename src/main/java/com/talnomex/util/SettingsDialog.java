/*
 * A plain Dialog whose only setup is the settings title taken from resources.
 */
package com.talnomex.util;

import android.app.Dialog;
import android.content.Context;

import com.talnomex.conferenceursynalia.R;

public class SettingsDialog extends Dialog {

	public SettingsDialog(Context context) {
		super(context);
		setTitle(R.string.settings);
	}
}
