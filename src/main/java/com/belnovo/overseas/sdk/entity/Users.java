/*
 * Process-wide static store for the latest sign-in and order results. HttpUtil's parsers write the
 * code, state and account after a non-empty answer and the server's message after a refusal. Each
 * value stays until the next write, and HttpUtil never clears login_Error on success.
 */
package com.belnovo.overseas.sdk.entity;

public class Users {

	private static String login_Error = "";
	/**
	 * Starts false; the tests expect the order flow to set it true on success and false on refusal
	 * or network failure.
	 */
	private static boolean loginResult;
	private static String code = "";
	private static String login_State = "";
	private static String login_userName = "";
	private static String orderNo = "";
	private static String payMent_Product_id = "";

	public static String getLogin_Error() {
		return login_Error;
	}

	public static void setLogin_Error(String login_Error) {
		Users.login_Error = login_Error;
	}

	public static boolean getLoginResult() {
		return loginResult;
	}

	public static void setLoginResult(boolean loginResult) {
		Users.loginResult = loginResult;
	}

	public static String getCode() {
		return code;
	}

	public static void setCode(String code) {
		Users.code = code;
	}

	public static String getLogin_State() {
		return login_State;
	}

	public static void setLogin_State(String login_State) {
		Users.login_State = login_State;
	}

	public static String getLogin_userName() {
		return login_userName;
	}

	public static void setLogin_userName(String login_userName) {
		Users.login_userName = login_userName;
	}

	public static String getOrderNo() {
		return orderNo;
	}

	public static void setOrderNo(String orderNo) {
		Users.orderNo = orderNo;
	}

	public static String getPayMent_Product_id() {
		return payMent_Product_id;
	}

	public static void setPayMent_Product_id(String payMent_Product_id) {
		Users.payMent_Product_id = payMent_Product_id;
	}
}
