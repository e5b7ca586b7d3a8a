package com.belnovo.overseas.sdk;

/**
 * The results that the SDK hands back to the game; the caller implements it.
 */
public interface BelnovoSDKInterface {

	void versionReqFinish();

	void paySuccess();

	void payOpenOrNot();

	void payFinish();

	void loginOutFinish();

	void loginFinish(String code, String state, String account);

	void exitGameFinish();

	void exitGameCancel();

	void cancellogin();

	void backToGame();

	void animationFinish();

	void webviewFinish();
}
