/*
 * Robolectric tests for the Facebook flows: logging in at start, cancelling and binding, logging
 * out, reading the user and friends, a filtered invite, sharing, and the install ping with the key
 * hash. Login is driven by answering the activity that changeFacebookLogin starts; the answer
 * reaches HeroStaticHelp through Hero.onActivityResult. Results sent to native code show up as
 * entries in calls().
 */
package org.syvitia.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.sdk.FacebookTool;
import com.facebook.widget.WebDialog;
import com.syvitia.android.kingdomscharge_beta.Hero;

import java.security.MessageDigest;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class FacebookTest extends HeroTest
{
	/** The game asks to log in; the login activity answers with the token, or cancels on null. */
	private static void login(Hero hero, String token)
	{
		HeroStaticHelp.changeFacebookLogin();
		Intent login = shadowOf(hero).getNextStartedActivityForResult().intent;
		// A cancelled login still carries the access_token extra, set to null.
		shadowOf(hero).receiveResult(login, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().putExtra("access_token", token));
		idle();
	}

	private static Hero startLoggedIn() throws Exception
	{
		Hero hero = start();
		HeroStaticHelp.initlogin();
		login(hero, "tok");
		// Graph answers are set only after login, for the tests that read them later.
		Request.putGraph("me", new JSONObject("{\"id\":\"42\"}"));
		Request.putGraph("me/friends", new JSONObject("{\"data\":[{\"id\":\"1\"},{\"id\":\"AB\"},{\"id\":\"3\"}]}"));
		return hero;
	}

	@Test
	public void loginAtStart()
	{
		Hero hero = start();
		calls().clear();
		// Without a saved login, initlogin reports an empty login at once.
		HeroStaticHelp.initlogin();
		idle();
		assertEquals(List.of("nativeLoginReturn()"), calls());
		login(hero, "tok");

		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(FacebookTool.class, "mfacebookTool", null);
		calls().clear();
		// With the active session and the FacebookTool instance cleared, the token from the
		// earlier login is still found: initlogin reports a wait and then logs in with tok.
		HeroStaticHelp.initlogin();
		idle();
		assertEquals(List.of("nativeFackRequestWait()", "nativeLoginReturn(tok)"), calls());
	}

	@Test
	public void loginAndBind()
	{
		Hero hero = start();
		HeroStaticHelp.initlogin();
		// A cancelled login closes the login view; binding after a real login hands the same token
		// back.
		login(hero, null);
		assertTrue(calls().contains("nativeEixtLoginView()"));
		login(hero, "tok");
		assertTrue(calls().contains("nativeLoginReturn(tok)"));
		HeroStaticHelp.bindFacebook();
		idle();
		assertTrue(calls().contains("bindFackbookCallBack(tok)"));
	}

	@Test
	public void logout()
	{
		Hero hero = start();
		HeroStaticHelp.initlogin();
		// Logging out with no login still reports back; after a login, a new Session starts in
		// CREATED, so the token was not kept.
		HeroStaticHelp.loginOut();
		assertTrue(calls().contains("nativeLoginOutReturn()"));
		login(hero, "tok");
		calls().clear();
		HeroStaticHelp.loginOut();
		idle();
		assertEquals(List.of("nativeLoginOutReturn()"), calls());
		assertEquals(SessionState.CREATED, new Session(hero).getState());
	}

	@Test
	public void userInfoAndFriends() throws Exception
	{
		startLoggedIn();
		((HeroStaticHelp) HeroStaticHelp.getJavaActivity()).getFacebookUserInfo();
		HeroStaticHelp.getfriends();
		idle();
		assertEquals("42", HeroStaticHelp.getFacebookUserId());
		// The user id comes from the "me" answer, and the friend list is the "data" array passed
		// on as JSON text.
		assertTrue(calls().contains("nativeGetFriendListReturn([{\"id\":\"1\"},{\"id\":\"AB\"},{\"id\":\"3\"}])"));
	}

	@Test
	public void filteredInvite() throws Exception
	{
		startLoggedIn();
		new FacebookTool().sendFilteredChallenge(new Vector<>(List.of("ab")), "Join me");
		idle();
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		// Excluding "ab" drops the friend "AB" as well, leaving 1 and 3 as suggestions; the ids
		// the dialog returns reach native code joined with commas.
		assertEquals("1,3", dialog.getParams().getString("suggestions"));
		assertEquals("Join me", dialog.getParams().getString("message"));
		Bundle sent = new Bundle();
		sent.putString("request", "r1");
		sent.putString("to[0]", "1");
		sent.putString("to[1]", "3");
		dialog.complete(sent);
		idle();
		assertTrue(calls().contains("nativeGetRuquestIds(1,3)"));
	}

	@Test
	public void shareNeedsTheFacebookApp()
	{
		Hero hero = start();
		HeroStaticHelp.initlogin();
		new FacebookTool().shareGameApp("http://127.0.0.1/game", "Hero");
		// Without the com.facebook.katana package nothing is started; once it is installed, the
		// share carries the link and name as extras.
		assertNull(shadowOf(hero).getNextStartedActivity());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(hero.getPackageManager()).installPackage(facebook);
		new FacebookTool().shareGameApp("http://127.0.0.1/game", "Hero");
		Intent share = shadowOf(hero).getNextStartedActivity();
		assertEquals("http://127.0.0.1/game", share.getStringExtra("link"));
		assertEquals("Hero", share.getStringExtra("name"));
	}

	@Test
	public void installPingAndKeyHash() throws Exception
	{
		Hero hero = start();
		HeroStaticHelp.initlogin();
		((HeroStaticHelp) HeroStaticHelp.getJavaActivity()).publishInstallAsync();
		assertTrue(ShadowLog.getLogsForTag("FacebookSettings").get(0).msg.contains("YOUR_FACEBOOK_APP_ID"));
		shadowOf(hero.getPackageManager()).getInternalMutablePackageInfo(hero.getPackageName()).signatures =
				new Signature[] {new Signature("0102")};
		FacebookTool.createKey(hero);
		// Signature("0102") holds the bytes 1 and 2; the logged key hash is their SHA digest in
		// Base64, ending in the newline that Base64.DEFAULT adds.
		String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[] {1, 2}), Base64.DEFAULT);
		assertEquals("hash key: " + hash, ShadowLog.getLogsForTag("facebook").get(0).msg);
	}
}
