package com.belnovo.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the access token of the signed-in account.
 */
public class AccessTokenKeeper {

	private final SharedPreferences preferences;

	public AccessTokenKeeper(Context context) {
		preferences = context.getSharedPreferences("accessToken", Context.MODE_PRIVATE);
	}
}
