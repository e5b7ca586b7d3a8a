/*
 * Runs BelnovoInternal's sign-in, order and fan-page flows against an in-process AccountServer on
 * the resource URL's port. A proxy callback records each method name and every loginFinish's
 * arguments; helpers start a call and poll, idling the main looper, until a toast, callback or
 * started activity appears. Assertions then check toasts, the dialog, activity finishing, the
 * statics in Users and the SharedPreferences files the flows write.
 */
package com.belnovo.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.belnovo.overseas.sdk.entity.Users;
import com.belnovo.overseas.sdk.util.CusProcessDialog;
import com.belnovo.overseas.sdk.util.LqSDK_3DesKey;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class BelnovoInternalTest {

	/**
	 * Copy-on-write lists let the callback add records from whichever thread calls it while await
	 * reads them.
	 */
	private final List<String[]> finished = new CopyOnWriteArrayList<>();
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private final BelnovoSDKInterface callback = (BelnovoSDKInterface) Proxy.newProxyInstance(
			BelnovoSDKInterface.class.getClassLoader(), new Class<?>[] { BelnovoSDKInterface.class },
			(proxy, method, args) -> {
				calls.add(method.getName());
				if (method.getName().equals("loginFinish")) {
					finished.add(new String[] { (String) args[0], (String) args[1], (String) args[2] });
				}
				return null;
			});
	private Activity activity;
	private CusProcessDialog dialog;
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new CusProcessDialog(activity);
		dialog.show();
		// A fresh server per test starts with no accounts, sessions or orders; the Users and
		// BelnovoSDK statics still carry over between tests.
		server = AccountServer.start(Uri.parse(string("belnovo_server_url")).getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void accountSignInStoresTheAccountAndFinishes() throws Exception {
		BelnovoInternal.Login(activity, false, "alice", "secret", true, dialog, callback, "st1", "app9");
		await(() -> !finished.isEmpty());

		String[] result = finished.get(0);
		// The server's code is 12 random bytes, each written as two lowercase hex digits, hence 24
		// characters.
		assertTrue(result[0].matches("[0-9a-f]{24}"));
		assertEquals("st1", result[1]);
		assertEquals("alice", result[2]);
		assertEquals(string("toast_login_success"), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
		// The stored passwords are compared with a fresh encryption, so this relies on equal input
		// giving equal output.
		String encrypted = LqSDK_3DesKey.DES3_encrypt("secret");
		assertNotEquals("secret", encrypted);
		assertEquals("alice", prefs("lastLoginInfo").getString("account", null));
		assertEquals(encrypted, prefs("lastLoginInfo").getString("password", null));
		assertEquals(encrypted, prefs("passwordFile").getString("alice", null));
		assertEquals("app9", prefs("autoLoginInfo").getString("app_id", null));
		// Expects a timestamp of the form year-month-day, then hours:minutes:seconds, with
		// zero-padded fields.
		assertTrue(prefs("loginInfo").getString("alice", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("alice", prefs("UserInfo").getString("account", null));
		assertTrue(prefs("autoCheck").getBoolean("autoC", false));
	}

	@Test
	public void autoSignInTakesTheLastSessionAndForgetsItWhenNotTicked() throws Exception {
		signIn("bob", "pw");
		String sid = prefs("autoLoginInfo").getString("sid", "");
		// The server accepts the sid only if it is the one most recently issued for bob, here the
		// one just read from autoLoginInfo.
		BelnovoInternal.autoLogin(activity, activity, dialog, "st2", "bob", sid, "app9", callback, false);
		await(() -> finished.size() == 2);

		String[] result = finished.get(1);
		// Each server success draws a new code, so the auto sign-in's code differs from the first
		// one.
		assertNotEquals(finished.get(0)[0], result[0]);
		assertEquals("st2", result[1]);
		assertEquals("bob", result[2]);
		// With the last argument false, the stored session id is expected to be blanked.
		assertEquals("", prefs("autoLoginInfo").getString("sid", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guestSignInStoresTheIssuedAccount() throws Exception {
		BelnovoInternal.fast_login(activity, "app9", "st3", dialog, false, callback);
		await(() -> !finished.isEmpty());

		String account = finished.get(0)[2];
		assertEquals("st3", finished.get(0)[1]);
		assertEquals(account, prefs("lastLoginInfo").getString("account", null));
		// The server issues the guest an 8-byte random password, 16 hex characters, so the stored
		// entry should not be empty.
		assertFalse(prefs("passwordFile").getString(account, "").isEmpty());
		assertFalse(prefs("autoCheck").getBoolean("autoC", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thirdPartySignInStoresTheMappedAccount() throws Exception {
		// On a fresh server the first facebook:openid-1 pair is mapped to account sns_1.
		BelnovoInternal.snsLogin(activity, "openid-1", "facebook", "st4", "1000", "app9", dialog, callback, true);
		await(() -> !finished.isEmpty());

		String account = finished.get(0)[2];
		assertEquals("st4", finished.get(0)[1]);
		assertEquals(account, prefs("autoLoginInfo").getString("account", null));
		assertFalse(prefs("passwordFile").getString(account, "").isEmpty());
		assertEquals(string("toast_login_success"), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusalsShowTheServersMessageAndFinishNothing() throws Exception {
		signIn("carol", "right");
		String oldSid = prefs("autoLoginInfo").getString("sid", "");
		// Signing carol in again replaces her session, so oldSid is stale and the auto sign-in
		// below is refused.
		signIn("carol", "right");

		// The four refusals are a wrong password, an empty password for a new user, a stale
		// session id and an empty openid; each toast should be the server's msg that HttpUtil left
		// in Users.
		for (Runnable refused : new Runnable[] {
				() -> BelnovoInternal.Login(activity, false, "carol", "wrong", true, dialog, callback, "s", "app9"),
				() -> BelnovoInternal.Login(activity, false, "dave", "", true, dialog, callback, "s", "app9"),
				() -> BelnovoInternal.autoLogin(activity, activity, dialog, "s", "carol", oldSid, "app9", callback, true),
				() -> BelnovoInternal.snsLogin(activity, "", "facebook", "s", "1000", "app9", dialog, callback, true) }) {
			String toast = toastAfter(refused);
			assertFalse(toast.isEmpty());
			assertEquals(Users.getLogin_Error(), toast);
		}
		assertEquals(2, finished.size());
	}

	@Test
	public void unreachableServerShowsTheLoginError() throws Exception {
		server.stop();
		for (Runnable failing : new Runnable[] {
				() -> BelnovoInternal.Login(activity, false, "erin", "pw", true, dialog, callback, "s", "app9"),
				() -> BelnovoInternal.autoLogin(activity, activity, dialog, "s", "erin", "sid", "app9", callback, true),
				() -> BelnovoInternal.fast_login(activity, "app9", "s", dialog, true, callback),
				() -> BelnovoInternal.snsLogin(activity, "id", "facebook", "s", "1000", "app9", dialog, callback, true),
				() -> BelnovoInternal.getFBUrl(activity, "page", dialog, callback) }) {
			// Each failure is expected to hide the dialog, so it is shown again first.
			dialog.show();
			assertEquals(string("toast_login_error"), toastAfter(failing));
			assertFalse(dialog.isShowing());
		}
		assertTrue(finished.isEmpty());
		// Set true first so the assertion below shows the failed order turning it false.
		Users.setLoginResult(true);
		assertEquals(string("toast_login_error"), toastAfter(() -> BelnovoInternal.getOpenOrder(activity, callback, "t0")));
		await(() -> calls.contains("payOpenOrNot"));
		assertFalse(Users.getLoginResult());
	}

	@Test
	public void paymentOrderTakesTheIssuedNumberUnlessRefused() throws Exception {
		String account = signIn("frank", "pw");
		BelnovoSDK.uid = account;
		BelnovoSDK.product_id = "gems_100";
		// An empty amount makes the server answer "The order has no amount."
		BelnovoSDK.amount = "";
		String before = Users.getOrderNo();
		String toast = toastAfter(() -> BelnovoInternal.getOpenOrder(activity, callback, "t1"));
		assertEquals(Users.getLogin_Error(), toast);
		assertEquals(before, Users.getOrderNo());
		assertEquals("payOpenOrNot", calls.get(calls.size() - 1));
		assertFalse(Users.getLoginResult());

		BelnovoSDK.amount = "0.99";
		BelnovoInternal.getOpenOrder(activity, callback, "t2");
		// Waits for a second payOpenOrNot: the last index passes the first only once another
		// arrives.
		await(() -> calls.lastIndexOf("payOpenOrNot") > calls.indexOf("payOpenOrNot"));
		assertTrue(Users.getLoginResult());
		// order_no is the server's millisecond clock followed by a six-digit counter, so the first
		// order ends in 000001 and the whole number is digits.
		assertTrue(Users.getOrderNo().matches("\\d+"));
		assertEquals("gems_100", Users.getPayMent_Product_id());
	}

	@Test
	public void fanPageOpensTheIssuedAddressUnlessThereIsNone() throws Exception {
		// An empty remark is refused by the server and parsed to "", and the SDK's own
		// toast_init_200_error is expected rather than the server's message.
		assertEquals(string("toast_init_200_error"), toastAfter(() -> BelnovoInternal.getFBUrl(activity, "", dialog, callback)));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(dialog.isShowing());
		dialog.show();

		BelnovoInternal.getFBUrl(activity, "mygame", dialog, callback);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The server appends the URL-encoded remark as the last path segment, so mygame arrives
		// unchanged.
		assertTrue(intent.getDataString().startsWith("http") && intent.getDataString().endsWith("/mygame"));
		assertFalse(dialog.isShowing());
	}

	private String signIn(String user, String password) throws Exception {
		// Counting first means an older loginFinish cannot end the wait; the new entry's account
		// is returned.
		int count = finished.size();
		BelnovoInternal.Login(activity, false, user, password, true, dialog, callback, "s", "app9");
		await(() -> finished.size() > count);
		return finished.get(count)[2];
	}

	private String toastAfter(Runnable call) throws Exception {
		int count = ShadowToast.shownToastCount();
		call.run();
		await(() -> ShadowToast.shownToastCount() > count);
		return ShadowToast.getTextOfLatestToast();
	}

	// Waits for the background request, running the main looper until the result shows.
	private static void await(BooleanSupplier done) throws InterruptedException {
		// A 10-second deadline; past it the assertion fails the test instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("no result within 10 s", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs anything posted just as the condition turned true, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String string(String name) {
		return activity.getString(MResource.getIdByName(activity, "string", name));
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Activity.MODE_PRIVATE);
	}
}
