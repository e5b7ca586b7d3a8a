/*
 * Runs an SDK's account and payment requests against a remote server: password login,
 * saved-credential auto login, no-registration login, third-party login, order creation and
 * fetching a URL to open. Each flow builds a URL through HttpUtil, sends it with belnoVo_DoGet,
 * and handles the reply in a RequestListener. The login and order flows parse the reply into a map
 * with an HttpUtil analyser: a null map is ignored, an empty map means a server-side error, and a
 * non-empty one leads to reading fields again from the raw JSON. Successful logins write several
 * SharedPreferences files, report to a caller-supplied BelnovoSDKInterface, and finish the hosting
 * Activity. State lives in static fields that each login call overwrites, and pending listeners
 * read whatever was stored last.
 */
package com.belnovo.overseas.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belnovo.overseas.debug.LqDebug;
import com.belnovo.overseas.sdk.entity.Users;
import com.belnovo.overseas.sdk.net.HttpUtil;
import com.belnovo.overseas.sdk.net.RequestListener;
import com.belnovo.overseas.sdk.util.AccessTokenKeeper;
import com.belnovo.overseas.sdk.util.CusProcessDialog;
import com.belnovo.overseas.sdk.util.LqSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members, so there is one shared set of context, dialog, preferences and callbacks.
 * If two flows overlap, a reply to the earlier request acts on what the later call stored.
 */
public class BelnovoInternal {

	/**
	 * Assigned by every login method and by getFBUrl, and read by mhandler and by the listeners to
	 * load strings and preferences. getOpenOrder never assigns it but can send message 0, so a
	 * login call must have run before it.
	 */
	private static Context _context;
	/**
	 * Receives loginFinish for Login and snsLogin; getFBUrl also assigns it.
	 */
	private static BelnovoSDKInterface _callback;
	/**
	 * Dismissed on both the failure and the reply path of every login method and of getFBUrl, so
	 * callers show it before calling.
	 */
	private static CusProcessDialog _cusProcessDialog;
	private static String ex_toastText;
	private static String toastText;
	/**
	 * Opened on "passwordFile" by Login, fast_login, snsLogin and getFBUrl. Successful logins add
	 * an entry that maps the account name to its DES3_encrypt-ed password.
	 */
	private static SharedPreferences sp;
	/**
	 * Set only by Login. snsLogin has a parameter with the same name that hides this field inside
	 * that method.
	 */
	private static boolean autoLoginCB;
	public static String oder_sku = "";
	public static boolean isOK;
	private static AccessTokenKeeper atk;
	/**
	 * Shows toasts for code that is not already on the UI thread. what 0 shows toast_login_error,
	 * 1 shows toast_login_success, and 2 shows the server's text from Users.getLogin_Error();
	 * other codes do nothing. Built with the no-argument constructor, it binds to the Looper of
	 * the thread that initialises this class, so that thread must have one.
	 */
	public static Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ex_toastText = _context.getResources().getString(
						MResource.getIdByName(_context, "string",
								"toast_login_error"));
				Toast.makeText(_context, ex_toastText, Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				toastText = _context.getResources().getString(
						MResource.getIdByName(_context, "string",
								"toast_login_success"));
				Toast.makeText(_context, toastText,
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(_context, Users.getLogin_Error(),
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * mcallback is the target for autoLogin and mrcallback for fast_login, kept apart from
	 * _callback so these flows do not replace Login's or snsLogin's target.
	 */
	public static BelnovoSDKInterface mcallback, mrcallback;

	/**
	 * Logs in with a stored state, account and sid, the same values autoLoginInfo keeps. On
	 * success it rewrites the preference files, reports to sdkInterface and finishes the Activity.
	 * context must itself be an Activity because it is cast and finished, while fromWhere is used
	 * only to get onto the UI thread.
	 */
	public static void autoLogin(Context context,
			final Activity fromWhere, final CusProcessDialog cusProcessDialog,
			String state, String account, String sid, String app_id,
			BelnovoSDKInterface sdkInterface, final boolean autoCheckBox) {

		_context = context;
		_cusProcessDialog = cusProcessDialog;
		mcallback = sdkInterface;
		// The cast happens before the request is sent, so a non-Activity context fails with
		// ClassCastException before anything goes over the network.
		final Activity lac = (Activity) context;
		HttpUtil.belnoVo_DoGet(HttpUtil.belnoVo_GetAutoLoginURL(context, state,
				account, sid, app_id, "", "1000"), new RequestListener() {

			@Override
			public void onIOException(IOException e, final Exception ex) {

				// On a network failure it hides the dialog and shows the generic login error.
				// Nothing is saved, the callback is not called and the Activity stays open.
				fromWhere.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_cusProcessDialog.dismiss();
						ex_toastText = _context.getResources().getString(
								MResource.getIdByName(_context, "string",
										"toast_login_error"));
						Toast.makeText(_context, ex_toastText, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			@Override
			public void onComplete(final String response) {
				LqDebug.debug("loginComplete", response);
				fromWhere.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The analyser's map only decides the outcome; the values that get stored
						// are read again from the raw response below. Here the dialog is dismissed
						// after parsing, whereas Login and fast_login dismiss it before.
						Map<String, String> map = HttpUtil
								.belnoVo_AnalyticalAutoLoginData(response,
										context);
						_cusProcessDialog.dismiss();
						// A null map ends the flow with the dialog gone and no message. An empty
						// map shows the server's error text.
						if (map != null) {
							// 该map存放用户信息解析数据
							if (map.size() <= 0) {
								Toast.makeText(context,
										Users.getLogin_Error(),
										Toast.LENGTH_LONG).show();
							} else {
								try {
									// The locals account, sid and app_id hide the method
									// parameters, so the stored values come from the reply, not
									// the request. If the reply is not a JSON object, the
									// JSONException is caught at the end and no toast, preference
									// write, callback or finish happens.
									JSONObject jo = new JSONObject(response);
									String account = jo.optString("account");
									String sid = jo.optString("sid");
									String app_id = jo.optString("app_id");
									toastText = _context
											.getResources()
											.getString(
													MResource
															.getIdByName(
																	_context,
																	"string",
																	"toast_login_success"));
									Toast.makeText(_context, toastText,
											Toast.LENGTH_LONG).show();
									// Success is recorded in Users before any preference is
									// written.
									Users.setLoginResult(true);
									SharedPreferences sharedPreferences = _context
											.getSharedPreferences(
													"autoLoginInfo", Context.MODE_PRIVATE);
									// With the box ticked, the reply's account, sid and app_id and
									// the requested state are kept for the next auto login.
									// Unticked, the four keys are overwritten with empty strings
									// rather than removed, so readers get "" instead of a missing
									// key.
									if (autoCheckBox) {

										Editor editor = sharedPreferences.edit();// 获取编辑器
										editor.putString("state", state);
										editor.putString("account", account);
										editor.putString("sid", sid);
										editor.putString("app_id", app_id);
										editor.commit();
									} else {

										Editor editor = sharedPreferences.edit();// 获取编辑器
										editor.putString("state", "");
										editor.putString("account", "");
										editor.putString("sid", "");
										editor.putString("app_id", "");
										editor.commit();
									}

									// loginInfo maps each account name to its last login time, one
									// entry per account that has logged in on this device.
									SharedPreferences spLoginInfo = _context
											.getSharedPreferences("loginInfo",
													Context.MODE_PRIVATE);
									
									String loginTime="";
									// The formatted text is the ten-character date, then a literal
									// "%20" (the non-letter characters are copied as they are),
									// the eight-character time, a space and the day name.
									// substring(0, 21) keeps exactly 10 + 3 + 8 characters and
									// drops the day name.
									SimpleDateFormat dateformat1 = new SimpleDateFormat(
											"yyyy-MM-dd%20HH:mm:ss E");
									String optTime = dateformat1.format(new Date()).substring(0, 21);
									// URLDecoder turns "%20" into a space, giving the 19-character
									// "yyyy-MM-dd HH:mm:ss" form. If decoding throws, the literal
									// "error" is stored instead.
									try{
										// 解码
										loginTime=URLDecoder.decode(optTime,"UTF-8");
										LqDebug.debug("==time=Decode==", loginTime);
									}catch(Exception e){
										loginTime="error";	
										e.printStackTrace();
									}
									
									Editor editor1 = spLoginInfo.edit();
									editor1.putString(account, loginTime);
									editor1.commit();

									// UserInfo is cleared first, so it holds only the current
									// account and an empty headpic.
									SharedPreferences UserInfo = _context
											.getSharedPreferences("UserInfo",
													Context.MODE_PRIVATE);
									Editor UserInfoEditor = UserInfo.edit();
									UserInfoEditor.clear();
									UserInfoEditor.putString("account", account);
									UserInfoEditor.putString("headpic", "");
									UserInfoEditor.commit();

									Users.setLoginResult(true);
									Toast.makeText(context,
											account + "," + "welcome!", 500)
											.show();

									// Unlike the other login flows, this passes the requested
									// state and the reply's account; only the code comes from
									// Users.
									mcallback.loginFinish(Users.getCode(),
											state, account);
									System.out
											.println("%%%%%%code="
													+ Users.getCode());
									// Finishing comes after the callback, so the caller is
									// notified while the login Activity still exists.
									lac.finish();

								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Password login. On success it stores the account with its encrypted password in
	 * lastLoginInfo and passwordFile, updates autoLoginInfo, loginInfo, UserInfo and autoCheck,
	 * reports to callback and finishes the Activity. context must be an Activity because it is
	 * cast and finished.
	 */
	public static void Login(final Context context, final boolean ishalf,

			final String userName, final String passWord,
			final boolean autoCheckBox,
			final CusProcessDialog cusProcessDialog,
			BelnovoSDKInterface callback, String state, String app_id) {
		atk = new AccessTokenKeeper(context);
		final Activity ac = (Activity) context;
		_context = context;
		_cusProcessDialog = cusProcessDialog;
		_callback = callback;
		// Only kept in the static field; the reply handler uses the final parameter autoCheckBox
		// directly.
		autoLoginCB = autoCheckBox;
		sp = _context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// The URL carries the typed credentials plus state and app_id; the last two arguments are
		// fixed constants passed through unchanged.
		String url = HttpUtil.belnoVo_GetLoginURL(context, userName, passWord,
				state, app_id, "", "1000");
		HttpUtil.belnoVo_DoGet(
				url, new RequestListener() {
					@Override
					public void onIOException(IOException e, final Exception ex) {

						// The failure path is the same as autoLogin's: dismiss, show
						// toast_login_error, and leave preferences, callback and Activity
						// untouched.
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();

								ex_toastText = _context
										.getResources()
										.getString(
												MResource.getIdByName(_context,
														"string",
														"toast_login_error"));
								Toast.makeText(_context, ex_toastText,
										Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onComplete(final String response) {
						LqDebug.debug("==登录回调==", response);
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is dismissed before parsing, so it is gone even when
								// parsing or a later step fails.
								_cusProcessDialog.dismiss();

								Map<String, String> AnalyticalLoginData = HttpUtil
										.belnoVo_AnalyticalLoginData(response,
												_context);
								// Only a non-null, non-empty map leads to saving. An empty map
								// also records failure in Users.
								if (AnalyticalLoginData != null) {
									// 该map存放用户信息解析数据
									if (AnalyticalLoginData.size() <= 0) {
										Toast.makeText(_context,
												Users.getLogin_Error(),
												Toast.LENGTH_LONG).show();
										Users.setLoginResult(false);
									} else {

										try {
											// Only account, sid and app_id come from the reply;
											// the password that gets stored is the one the user
											// typed.
											JSONObject jo = new JSONObject(
													response);
											String account = jo
													.optString("account");
											String sid = jo.optString("sid");
											String app_id = jo
													.optString("app_id");
											toastText = _context
													.getResources()
													.getString(
															MResource
																	.getIdByName(
																			_context,
																			"string",
																			"toast_login_success"));
											Toast.makeText(_context, toastText,
													Toast.LENGTH_LONG)
													.show();
											Users.setLoginResult(true);
											SharedPreferences splastLoginInfo = _context
													.getSharedPreferences(
															"lastLoginInfo", Context.MODE_PRIVATE);
											Editor lastEditor = splastLoginInfo
													.edit();
											// Clearing first means lastLoginInfo holds exactly one
											// account and password pair, from the most recent
											// successful login.
											lastEditor.clear();
											lastEditor.putString("account",
													account);

											// The password is written only after DES3_encrypt,
											// both here and in passwordFile below.
											lastEditor.putString("password",
													LqSDK_3DesKey
															.DES3_encrypt(passWord));

											lastEditor.commit();

											// 保存账号对应的密码信息
											sp.edit().putString(
													account,
													LqSDK_3DesKey
															.DES3_encrypt(passWord))
													.commit();
											// Same rule as in autoLogin: a ticked box keeps state,
											// account, sid and app_id, and an unticked one blanks
											// all four.
											SharedPreferences sharedPreferences = _context
													.getSharedPreferences(
															"autoLoginInfo", Context.MODE_PRIVATE);
											if (autoCheckBox) {

												Editor editor3 = sharedPreferences
														.edit();// 获取编辑器
												editor3.putString("state", state);
												editor3.putString("account",
														account);
												editor3.putString("sid", sid);
												editor3.putString("app_id",
														app_id);
												editor3.commit();
											} else {

												Editor editor3 = sharedPreferences
														.edit();// 获取编辑器
												editor3.putString("state", "");
												editor3.putString("account", "");
												editor3.putString("sid", "");
												editor3.putString("app_id", "");
												editor3.commit();
											}

											SharedPreferences spLoginInfo = _context
													.getSharedPreferences(
															"loginInfo", Context.MODE_PRIVATE);
											
											String loginTime="";
											SimpleDateFormat dateformat1 = new SimpleDateFormat(
													"yyyy-MM-dd%20HH:mm:ss E");
											String optTime = dateformat1.format(new Date()).substring(0, 21);
											try{
												// 解码
												loginTime=URLDecoder.decode(optTime,"UTF-8");
												LqDebug.debug("==time=Decode==", loginTime);
											}catch(Exception e){
												loginTime="error";	
												e.printStackTrace();
											}

											Editor editor11 = spLoginInfo
													.edit();
											editor11.putString(account,
													loginTime);

											editor11.commit();

											SharedPreferences UserInfo = _context
													.getSharedPreferences(
															"UserInfo", Context.MODE_PRIVATE);
											Editor UserInfoEditor = UserInfo
													.edit();
											UserInfoEditor.clear();
											UserInfoEditor.putString("account",
													account);
											UserInfoEditor.putString("headpic",
													"");
											UserInfoEditor.commit();
											// autoCheck keeps the checkbox choice itself under
											// "autoC". It is cleared first, so that flag is its
											// only entry.
											SharedPreferences autoChecked = _context
													.getSharedPreferences(
															"autoCheck", Context.MODE_PRIVATE);

											Editor autoCheckEditor = autoChecked
													.edit();

											autoCheckEditor.clear();
											autoCheckEditor.putBoolean("autoC",
													autoCheckBox);
											autoCheckEditor.commit();

											// Reports the code, state and user name held in Users,
											// not the values read from the reply above.
											_callback.loginFinish(
													Users.getCode(),
													Users.getLogin_State(),
													Users.getLogin_userName());
											System.out.println("code@@@@@@==="
													+ Users.getCode());
											ac.finish();

										} catch (JSONException e) {

											e.printStackTrace();
										}
									}
								}

							}
						});
					}
				});
	}
	/**
	 * 获取唯一订单号
	 * @param context
	 * @param listener
	 * @param app_trade_no
	 */
	public static void getOpenOrder(final Context context,
			final BelnovoSDKInterface listener, String app_trade_no) {

		// Creates an order on the server from the payment fields already set on BelnovoSDK plus
		// app_trade_no, then calls listener.payOpenOrNot. The outcome is left in Users: the order
		// number, the product id, and the success flag.
		final Activity ac = (Activity) context;
		// The request time is the current clock formatted in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Timestamp now = new Timestamp(System.currentTimeMillis()); // 获取系统当前时间
		HttpUtil.belnoVo_DoGet(HttpUtil.belnoVo_GetLQSDKPayJsonURL(
				BelnovoSDK.sdk_id, app_trade_no, BelnovoSDK.iGameId,
				BelnovoSDK.uid, BelnovoSDK.product_id, BelnovoSDK.amount,
				BelnovoSDK.currency, df.format(now), BelnovoSDK.platform,
				BelnovoSDK.app_uid, BelnovoSDK.rate, BelnovoSDK.server_id,
				BelnovoSDK.server_name, BelnovoSDK.role_id, BelnovoSDK.role_name,
				BelnovoSDK.app_ext1, "12"), new RequestListener() {

			@Override
			public void onIOException(IOException e, Exception ex) {
				// This failure path does not switch threads for the toast, so it sends message 0
				// through mhandler. It then clears the success flag and still calls payOpenOrNot
				// on the UI thread, so the caller hears back after a network failure.
				mhandler.obtainMessage(0).sendToTarget();
				Users.setLoginResult(false);
				ac.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.payOpenOrNot();
					}
				});
			}

			@Override
			public void onComplete(final String response) {

				ac.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Users.setLoginResult also serves as the order result flag: false for an
						// empty map, true once order_no and product_id are stored.
						Map<String, String> AnalyticalOrderData = HttpUtil
								.belnoVo_AnalyticalOrderData(response, context);
						if (AnalyticalOrderData != null) {
							// 该map存放用户信息解析数据
							if (AnalyticalOrderData.size() <= 0) {

								Toast.makeText(context, Users.getLogin_Error(),
										Toast.LENGTH_LONG).show();

								Users.setLoginResult(false);
							} else {
								try {
									JSONObject jo = new JSONObject(response);
									String order_no = jo.optString("order_no");
									String payment_product_id = jo.optString("product_id");
									Users.setOrderNo(order_no);
									Users.setPayMent_Product_id(payment_product_id);
									Users.setLoginResult(true);
									System.out.println("payment_product_id===="+payment_product_id);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// This runs for both empty and non-empty maps, and also after a
							// JSONException. It does not run when the analyser returns null, and
							// then the listener is not notified at all.
							listener.payOpenOrNot();
						}
						
					}
				});
			}
		});
	}

	// 免注册登录
	public static void fast_login(Context context,
			String app_id, final String state,
			final CusProcessDialog cusProcessDialog,
			final boolean autoCheckBox, BelnovoSDKInterface callback) {
		// No-registration login: the server issues the account and password. The reply is stored
		// the same way Login stores its result, except that the password saved in lastLoginInfo
		// and passwordFile is the one the server returned. context must be an Activity.
		atk = new AccessTokenKeeper(context);
		final Activity ac = (Activity) context;
		_context = context;
		// Reports through mrcallback, so a pending Login keeps its own _callback target.
		mrcallback = callback;
		_cusProcessDialog = cusProcessDialog;
		sp = _context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// No user credentials are sent, only app_id and state plus the same two constants Login
		// passes.
		String url = HttpUtil.belnoVo_GetFastLoginURL(context, app_id, state, "", "1000");
		HttpUtil.belnoVo_DoGet(url,
				new RequestListener() {
					@Override
					public void onIOException(IOException e, final Exception ex) {
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();
								ex_toastText = _context
										.getResources()
										.getString(
												MResource.getIdByName(_context,
														"string",
														"toast_login_error"));
								Toast.makeText(_context, ex_toastText,
										Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onComplete(final String response) {
						LqDebug.debug("==登录回调==", response);
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();

								// Uses the same analyser as Login, so empty and null maps behave
								// the same: an empty map gives an error toast and a false flag,
								// and a null map gives nothing.
								Map<String, String> AnalyticalLoginData = HttpUtil
										.belnoVo_AnalyticalLoginData(response,
												_context);
								if (AnalyticalLoginData != null) {
									// 该map存放用户信息解析数据
									if (AnalyticalLoginData.size() <= 0) {

										Toast.makeText(_context,
												Users.getLogin_Error(),
												Toast.LENGTH_LONG).show();
										Users.setLoginResult(false);
									} else {

										try {
											JSONObject jo = new JSONObject(
													response);
											String account = jo
													.optString("account");
											// If the reply has no "password" field, optString
											// yields an empty string, and that is what gets
											// encrypted and saved.
											String passWord = jo
													.optString("password");
											String sid = jo.optString("sid");
											String app_id = jo
													.optString("app_id");
											toastText = _context
													.getResources()
													.getString(
															MResource
																	.getIdByName(
																			_context,
																			"string",
																			"toast_login_success"));
											Toast.makeText(_context, toastText,
													Toast.LENGTH_LONG)
													.show();
											Users.setLoginResult(true);
											SharedPreferences splastLoginInfo = _context
													.getSharedPreferences(
															"lastLoginInfo", Context.MODE_PRIVATE);
											Editor lastEditor = splastLoginInfo
													.edit();
											lastEditor.clear();
											lastEditor.putString("account",
													account);

											lastEditor.putString("password",
													LqSDK_3DesKey
															.DES3_encrypt(passWord));

											lastEditor.commit();

											// 保存账号对应的密码信息
											sp.edit().putString(
													account,
													LqSDK_3DesKey
															.DES3_encrypt(passWord))
													.commit();
											SharedPreferences sharedPreferences = _context
													.getSharedPreferences(
															"autoLoginInfo", Context.MODE_PRIVATE);
											// state is the method's final parameter; account, sid
											// and app_id come from the reply, and the local app_id
											// hides the parameter of the same name.
											if (autoCheckBox) {

												Editor editor3 = sharedPreferences
														.edit();// 获取编辑器
												editor3.putString("state", state);
												editor3.putString("account",
														account);
												editor3.putString("sid", sid);
												editor3.putString("app_id",
														app_id);
												editor3.commit();
											} else {

												Editor editor3 = sharedPreferences
														.edit();// 获取编辑器
												editor3.putString("state", "");
												editor3.putString("account", "");
												editor3.putString("sid", "");
												editor3.putString("app_id", "");
												editor3.commit();
											}

											SharedPreferences spLoginInfo = _context
													.getSharedPreferences(
															"loginInfo", Context.MODE_PRIVATE);
											String loginTime="";
											SimpleDateFormat dateformat1 = new SimpleDateFormat(
													"yyyy-MM-dd%20HH:mm:ss E");
											String optTime = dateformat1.format(new Date()).substring(0, 21);
											try{
												// 解码
												loginTime=URLDecoder.decode(optTime,"UTF-8");
												LqDebug.debug("==time=Decode==", loginTime);
											}catch(Exception e){
												loginTime="error";	
												e.printStackTrace();
											}

											Editor editor11 = spLoginInfo
													.edit();
											editor11.putString(account,
													loginTime);

											editor11.commit();

											SharedPreferences UserInfo = _context
													.getSharedPreferences(
															"UserInfo", Context.MODE_PRIVATE);
											Editor UserInfoEditor = UserInfo
													.edit();
											UserInfoEditor.clear();
											UserInfoEditor.putString("account",
													account);
											UserInfoEditor.putString("headpic",
													"");
											UserInfoEditor.commit();
											SharedPreferences autoChecked = _context
													.getSharedPreferences(
															"autoCheck", Context.MODE_PRIVATE);

											Editor autoCheckEditor = autoChecked
													.edit();

											autoCheckEditor.clear();
											autoCheckEditor.putBoolean("autoC",
													autoCheckBox);
											autoCheckEditor.commit();

											// Like Login, it reports the values held in Users and
											// only then finishes the Activity.
											mrcallback.loginFinish(Users.getCode(),
													Users.getLogin_State(),
													Users.getLogin_userName());

											System.out
													.println("^^^^^^^^code="
															+ Users.getCode());
											ac.finish();

										} catch (JSONException e) {

											e.printStackTrace();
										}
									}
								}

							}
						});
					}
				});
	}
	// 第三方登陆
	public static void snsLogin(Context context, String openid,
			String platform, String state, String sdk_id, String app_id,
			final CusProcessDialog cusProcessDialog,
			BelnovoSDKInterface callback, final boolean autoLoginCB) {
		// Third-party login by openid and platform. The listener bodies are not moved to the UI
		// thread, so toasts go through mhandler. The dialog dismissal, preference writes, callback
		// and finish() run on whatever thread HttpUtil calls the listener on.
		atk = new AccessTokenKeeper(context);
		final Activity ac = (Activity) context;
		_context = context;
		_cusProcessDialog = cusProcessDialog;
		_callback = callback;
		sp = _context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);

		String url = HttpUtil.belnoVo_GetOpenLoginURL(context, app_id, platform, openid, state, sdk_id, null);
		HttpUtil.belnoVo_DoGet(url,
				new RequestListener() {
					
					// On a network failure there is only a dismissal and message 0; nothing is
					// saved and no callback runs.
					@Override
					public void onIOException(IOException e, final Exception ex) {
						_cusProcessDialog.dismiss();
						mhandler.obtainMessage(0).sendToTarget();
					}

					@Override
					public void onComplete(final String response) {
						_cusProcessDialog.dismiss();

						// Uses the open-login analyser. The null, empty and non-empty cases split
						// the same way as in the other login flows.
						Map<String, String> AnalyticalLoginData = HttpUtil
								.belnoVo_AnalyticalOpenLoginData(response, _context);
						if (AnalyticalLoginData != null) {
							// 该map存放用户信息解析数据
							if (AnalyticalLoginData.size() <= 0) {
								// Server-side rejection: message 2 shows Users.getLogin_Error(),
								// and the flag is set false.
								mhandler.obtainMessage(2).sendToTarget();
								Users.setLoginResult(false);
							} else {
								try {
									JSONObject jo = new JSONObject(response);
									String account = jo.optString("account");
									String passWord = jo.optString("password");
									String sid = jo.optString("sid");

									// The success toast is queued as soon as the reply has parsed,
									// before any preference is written.
									mhandler.obtainMessage(1).sendToTarget();
									Users.setLoginResult(true);
									SharedPreferences splastLoginInfo = _context
											.getSharedPreferences(
													"lastLoginInfo", Context.MODE_PRIVATE);
									Editor lastEditor = splastLoginInfo.edit();
									lastEditor.clear();
									lastEditor.putString("account", account);
									lastEditor.putString("password",
											LqSDK_3DesKey.DES3_encrypt(passWord));
									lastEditor.commit();
									// 保存账号对应的密码信息
									sp.edit()
											.putString(account,
													LqSDK_3DesKey.DES3_encrypt(passWord))
											.commit();

									SharedPreferences sharedPreferences = _context
											.getSharedPreferences(
													"autoLoginInfo", Context.MODE_PRIVATE);
									// autoLoginCB here is the parameter, not the static field.
									// Unlike Login and fast_login, this path writes no autoCheck
									// entry.
									if (autoLoginCB) {

										Editor editor3 = sharedPreferences
												.edit();// 获取编辑器
										editor3.putString("state", state);
										editor3.putString("account", account);
										editor3.putString("sid", sid);
										editor3.putString("app_id", app_id);
										editor3.commit();
									} else {

										Editor editor3 = sharedPreferences
												.edit();// 获取编辑器
										editor3.putString("state", "");
										editor3.putString("account", "");
										editor3.putString("sid", "");
										editor3.putString("app_id", "");
										editor3.commit();
									}

									SharedPreferences spLoginInfo = _context
											.getSharedPreferences("loginInfo",
													Context.MODE_PRIVATE);
									String loginTime="";
									SimpleDateFormat dateformat1 = new SimpleDateFormat(
											"yyyy-MM-dd%20HH:mm:ss E");
									String optTime = dateformat1.format(new Date()).substring(0, 21);
									try{
										// 解码
										loginTime=URLDecoder.decode(optTime,"UTF-8");
										LqDebug.debug("==time=Decode==", loginTime);
									}catch(Exception e){
										loginTime="error";	
										e.printStackTrace();
									}

									Editor editor11 = spLoginInfo.edit();
									editor11.putString(account, loginTime);
									editor11.commit();

									SharedPreferences UserInfo = _context
											.getSharedPreferences("UserInfo",
													Context.MODE_PRIVATE);
									Editor UserInfoEditor = UserInfo.edit();
									UserInfoEditor.clear();
									UserInfoEditor.putString("account", account);
									UserInfoEditor.putString("headpic", "");
									UserInfoEditor.commit();
									// As in Login, it reports the values held in Users and then
									// finishes; a JSONException earlier skips both.
									_callback.loginFinish(Users.getCode(),
											Users.getLogin_State(),
											Users.getLogin_userName());
									System.out.println("((((((((((((code="
											+ Users.getCode());
									ac.finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
	}

	/**
	 * Asks the server for a URL built from remark and opens it through BelnovoSDK.openUrl. It
	 * replaces the shared _context, _cusProcessDialog, _callback and sp, so any listener still
	 * pending sees these new values.
	 */
	public static void getFBUrl(Context context, String remark,
			final CusProcessDialog cusProcessDialog,
			BelnovoSDKInterface callback) {
		atk = new AccessTokenKeeper(context);
		final Activity ac = (Activity) context;
		_context = context;
		_cusProcessDialog = cusProcessDialog;
		_callback = callback;
		sp = _context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);

		String url = HttpUtil.belnoVo_GetFBURL(context, remark);
		HttpUtil.belnoVo_DoGet(url,
				new RequestListener() {
					@Override
					public void onIOException(IOException e, final Exception ex) {
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();
								ex_toastText = _context
										.getResources()
										.getString(
												MResource.getIdByName(_context,
														"string",
														"toast_login_error"));
								Toast.makeText(_context, ex_toastText,
										Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onComplete(final String response) {
						LqDebug.debug("==获取fb粉丝页地址回调==", response);
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is dismissed before the reply is examined, whatever
								// the outcome.
								_cusProcessDialog.dismiss();
								String fbUrl = HttpUtil.belnoVo_AnalyticalFBData(
										_context, response);
								// An empty string from the analyser means there is no usable
								// address. The toast_init_200_error text is shown, and the shared
								// success flag in Users is set false.
								if (fbUrl.equals("")) {
									toastText = _context
											.getResources()
											.getString(
													MResource
															.getIdByName(
																	_context,
																	"string",
																	"toast_init_200_error"));

									Toast.makeText(_context, toastText,
											Toast.LENGTH_LONG).show();
									Users.setLoginResult(false);
								} else {
									// The URL is opened with an anonymous BelnovoSDKInterface
									// whose methods are all empty, so no event from openUrl
									// reaches the caller's callback.
									BelnovoSDK.openUrl(context, fbUrl,
											new BelnovoSDKInterface() {

												@Override
												public void versionReqFinish() {

												}

												@Override
												public void paySuccess() {

												}

												@Override
												public void payOpenOrNot() {

												}

												@Override
												public void payFinish() {

												}

												@Override
												public void loginOutFinish() {

												}

												@Override
												public void loginFinish(
														String code,
														String state,
														String account) {

												}

												@Override
												public void exitGameFinish() {

												}

												@Override
												public void exitGameCancel() {

												}

												@Override
												public void cancellogin() {

												}

												@Override
												public void backToGame() {

												}

												@Override
												public void animationFinish() {

												}

												@Override
												public void webviewFinish() {

												}

											});
								}
							}
						});
					}
				});
	}
}
