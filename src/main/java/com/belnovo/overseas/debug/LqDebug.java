/*
 * Logs at debug level; a null message prints as "null".
 */
package com.belnovo.overseas.debug;

import android.util.Log;

public class LqDebug {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
