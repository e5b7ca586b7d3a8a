/*
 * Finds a resource id by type (passed as className) and name; 0 if absent.
 */
package com.belnovo.overseas.sdk;

import android.content.Context;

public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
