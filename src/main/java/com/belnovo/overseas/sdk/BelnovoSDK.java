/*
 * Keeps the order fields as public mutable statics shared by the whole process, so only one order
 * can be described at a time, and opens a URL in whichever app handles a view intent.
 */
package com.belnovo.overseas.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BelnovoSDK {

	// 订单信息，由游戏在支付前设置
	public static String sdk_id = "";
	public static String iGameId = "";
	public static String uid = "";
	public static String product_id = "";
	public static String amount = "";
	public static String currency = "";
	public static String platform = "";
	public static String app_uid = "";
	public static String rate = "";
	public static String server_id = "";
	public static String server_name = "";
	public static String role_id = "";
	public static String role_name = "";
	public static String app_ext1 = "";

	public static void openUrl(Context context, String url,
			BelnovoSDKInterface callback) {
		// Throws ActivityNotFoundException when nothing handles the URL.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
