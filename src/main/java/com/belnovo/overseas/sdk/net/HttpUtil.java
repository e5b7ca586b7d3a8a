/*
 * Builds GET URLs for the account server's sign-in, guest, third-party, fan-page and order
 * endpoints, fetches them on a fresh thread and parses the JSON answers into string maps. Calls
 * given a Context first cache the server address in a static field, which the Context-free order
 * builder then reuses. The parsers count only status "ok" as success and leave refusal messages
 * and sign-in results in Users.
 */
package com.belnovo.overseas.sdk.net;

import android.content.Context;
import android.net.Uri;

import com.belnovo.overseas.sdk.MResource;
import com.belnovo.overseas.sdk.entity.Users;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	// 服务器地址，取自字符串资源 belnovo_server_url
	private static String server;

	// 在后台线程执行 GET 请求，结果交给 listener
	public static void belnoVo_DoGet(final String url,
			final RequestListener listener) {
		// A new thread per request; the listener runs on that thread, not the main thread, so the
		// caller must post any UI work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					try {
						// HttpURLConnection throws here for HTTP error statuses, so such answers
						// reach onIOException without their body.
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
						response = out.toString("UTF-8");
					} finally {
						// Runs even when reading fails, releasing the connection before the
						// listener hears of it.
						conn.disconnect();
					}
				} catch (IOException e) {
					listener.onIOException(e, e);
					return;
				}
				// Outside the try, so an exception thrown by onComplete is not reported as an I/O
				// failure.
				listener.onComplete(response);
			}
		}).start();
	}

	public static String belnoVo_GetLoginURL(Context context, String userName,
			String passWord, String state, String app_id, String ext,
			String sdk_id) {
		return url(context, "login", "username", userName, "password",
				passWord, "state", state, "app_id", app_id, "ext", ext,
				"sdk_id", sdk_id);
	}

	public static String belnoVo_GetAutoLoginURL(Context context, String state,
			String account, String sid, String app_id, String ext,
			String sdk_id) {
		return url(context, "auto_login", "state", state, "account", account,
				"sid", sid, "app_id", app_id, "ext", ext, "sdk_id", sdk_id);
	}

	public static String belnoVo_GetFastLoginURL(Context context,
			String app_id, String state, String ext, String sdk_id) {
		return url(context, "fast_login", "app_id", app_id, "state", state,
				"ext", ext, "sdk_id", sdk_id);
	}

	public static String belnoVo_GetOpenLoginURL(Context context,
			String app_id, String platform, String openid, String state,
			String sdk_id, String ext) {
		return url(context, "open_login", "app_id", app_id, "platform",
				platform, "openid", openid, "state", state, "sdk_id", sdk_id,
				"ext", ext);
	}

	public static String belnoVo_GetFBURL(Context context, String remark) {
		return url(context, "fb_url", "remark", remark);
	}

	// 没有 Context：使用登录时取得的服务器地址
	public static String belnoVo_GetLQSDKPayJsonURL(String sdk_id,
			String app_trade_no, String iGameId, String uid,
			String product_id, String amount, String currency, String time,
			String platform, String app_uid, String rate, String server_id,
			String server_name, String role_id, String role_name,
			String app_ext1, String pay_type) {
		return url(null, "order", "sdk_id", sdk_id, "app_trade_no",
				app_trade_no, "game_id", iGameId, "uid", uid, "product_id",
				product_id, "amount", amount, "currency", currency, "time",
				time, "platform", platform, "app_uid", app_uid, "rate", rate,
				"server_id", server_id, "server_name", server_name, "role_id",
				role_id, "role_name", role_name, "app_ext1", app_ext1,
				"pay_type", pay_type);
	}

	public static Map<String, String> belnoVo_AnalyticalLoginData(
			String response, Context context) {
		return loginData(response);
	}

	public static Map<String, String> belnoVo_AnalyticalAutoLoginData(
			String response, Context context) {
		return loginData(response);
	}

	public static Map<String, String> belnoVo_AnalyticalOpenLoginData(
			String response, Context context) {
		return loginData(response);
	}

	/**
	 * Uses data directly, so an order answer leaves the code, state and account in Users
	 * untouched.
	 */
	public static Map<String, String> belnoVo_AnalyticalOrderData(
			String response, Context context) {
		return data(response);
	}

	// 粉丝页地址，没有时为 ""
	public static String belnoVo_AnalyticalFBData(Context context,
			String response) {
		// A non-JSON answer, a refusal and a success without url all give "".
		Map<String, String> map = data(response);
		return map == null || !map.containsKey("url") ? "" : map.get("url");
	}

	/**
	 * Example: with a server address ending in /api, url(ctx, "fb_url", "remark", "my page")
	 * yields .../api/fb_url?remark=my%20page.
	 */
	private static String url(Context context, String path, String... params) {
		if (context != null) {
			server = context.getString(MResource.getIdByName(context,
					"string", "belnovo_server_url"));
		}
		Uri.Builder builder = Uri.parse(server).buildUpon().appendPath(path);
		// params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// at the last name.
		for (int i = 0; i < params.length; i += 2) {
			builder.appendQueryParameter(params[i],
					params[i + 1] == null ? "" : params[i + 1]);
		}
		return builder.build().toString();
	}

	private static Map<String, String> loginData(String response) {
		Map<String, String> map = data(response);
		// A refusal yields an empty map and non-JSON yields null, so in both cases Users keeps the
		// previous sign-in's values.
		if (map != null && map.size() > 0) {
			Users.setCode(map.get("code"));
			Users.setLogin_State(map.get("state"));
			Users.setLogin_userName(map.get("account"));
		}
		return map;
	}

	// 不是 JSON 时为 null；服务器拒绝时把消息放入 Users，返回空 map
	private static Map<String, String> data(String response) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(response);
			// Only a status of exactly "ok" succeeds; a missing status counts as a refusal, and
			// optString then records "" as the message.
			if (!"ok".equals(jo.optString("status"))) {
				Users.setLogin_Error(jo.optString("msg"));
				return map;
			}
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString turns numbers, booleans and nested objects into their text, so every
				// map value is a string.
				map.put(key, jo.optString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return map;
	}
}
