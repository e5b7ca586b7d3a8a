/*
 * Uses static fields as the hand-off between steps: the proxy callback copies the signed-in
 * account into BelnovoSDK.uid, and the test polls that field, then the order number in Users, to
 * learn each step's result.
 */
package com.belnovo.overseas.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belnovo.overseas.sdk.BelnovoInternal;
import com.belnovo.overseas.sdk.BelnovoSDK;
import com.belnovo.overseas.sdk.BelnovoSDKInterface;
import com.belnovo.overseas.sdk.entity.Users;
import com.belnovo.overseas.sdk.util.CusProcessDialog;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part: signs in with -Dexample.user and -Dexample.password against the server of
 * belnovo_server_url (the stand-in in stubs/), orders a product for the signed-in player and
 * prints what came back. Robolectric plays Android; run it with -Dtest=SignInExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {

	@Test
	public void signInAndOrder() throws InterruptedException {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CusProcessDialog dialog = new CusProcessDialog(game);
		dialog.show();
		// Every interface method returns void, so answering null suits all of them; only
		// loginFinish acts.
		BelnovoSDKInterface callback = (BelnovoSDKInterface) Proxy.newProxyInstance(
				BelnovoSDKInterface.class.getClassLoader(), new Class<?>[] { BelnovoSDKInterface.class },
				(proxy, method, args) -> {
					if (method.getName().equals("loginFinish")) {
						System.out.println("loginFinish: code=" + args[0] + " state=" + args[1] + " account=" + args[2]);
						// Filling uid is what ends the first wait below.
						BelnovoSDK.uid = (String) args[2];
					}
					return null;
				});

		BelnovoInternal.Login(game, false, System.getProperty("example.user", "player1"),
				System.getProperty("example.password", "secret"), true, dialog, callback, "example-state", "1");
		// uid is static, so a value left from an earlier sign-in in the same process passes this
		// check at once.
		if (!waitFor(() -> !BelnovoSDK.uid.isEmpty())) {
			System.out.println("sign-in failed: " + Users.getLogin_Error());
			return;
		}
		// AccountServer refuses an order whose uid, product_id or amount is empty.
		BelnovoSDK.product_id = "gems_100";
		BelnovoSDK.amount = "0.99";
		BelnovoSDK.currency = "USD";
		BelnovoInternal.getOpenOrder(game, callback, "example-trade-1");
		if (waitFor(() -> !Users.getOrderNo().isEmpty())) {
			System.out.println("order: order_no=" + Users.getOrderNo() + " product_id=" + Users.getPayMent_Product_id());
		} else {
			System.out.println("order failed: " + Users.getLogin_Error());
		}
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and idling the main looper so results posted there
	 * run, then returns the final check.
	 */
	private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}
}
