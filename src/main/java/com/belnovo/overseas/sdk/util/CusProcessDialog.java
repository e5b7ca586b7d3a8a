package com.belnovo.overseas.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog that the caller shows while a request runs.
 */
public class CusProcessDialog extends ProgressDialog {

	public CusProcessDialog(Context context) {
		super(context);
	}
}
