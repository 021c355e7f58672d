/*
 * Drives the CmccSso actions through the bridge and reads each AuthnHelper answer back from the
 * calls VenusEngine recorded. setCmccSsoListener in @Before makes sso the callback id; every later
 * action answers an empty ok at once, and its result arrives afterwards as a nativeAsyncRet on sso
 * whose message is JSON holding funid and resultCode. call() moves the mark to the end of the
 * recorded calls before acting, so answers() and only() see just what that one action produced.
 * Phone numbers get a time-based suffix so runs rarely reuse a user.
 */
package com.calnolor.video.luatojavaimplement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnolor.Venus;
import com.calnolor.video.engine.VenusEngine;
import com.cmcc.migusso.sdk.auth.AuthnHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmccSsoObserverTest
{
	/**
	 * Index into VenusEngine.calls() of the first call not yet read; answers() advances it past
	 * everything it scans, so an answer is never returned twice.
	 */
	private int mark;

	@Before
	public void start()
	{
		Venus.start(Venus.launcher());
		Venus.call("CmccSso", "setCmccSsoListener", "[]", "sso");
	}

	/** What the SDK answered since the last look, as the engine got it on the listener's callback id. */
	private List<JSONObject> answers() throws Exception
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<String[]> calls = VenusEngine.calls();
		for (; mark < calls.size(); mark++)
		{
			String[] c = calls.get(mark);
			if (c[0].equals("nativeAsyncRet") && c[1].equals("sso"))
			{
				// Each answer is wrapped twice: the outer status must be 0, and its message string
				// is itself JSON with the SDK's result.
				JSONObject result = new JSONObject(c[2]);
				assertEquals(0, result.getInt("status"));
				found.add(new JSONObject(result.getString("message")));
			}
		}
		return found;
	}

	private JSONObject only(int funid, int resultCode) throws Exception
	{
		List<JSONObject> got = answers();
		// The list is the failure message, so every answer is shown when the count is not exactly
		// one.
		assertEquals(got.toString(), 1, got.size());
		assertEquals(funid, got.get(0).getInt("funid"));
		assertEquals(resultCode, got.get(0).getInt("resultCode"));
		return got.get(0);
	}

	private void call(String action, String args) throws Exception
	{
		// Set before the call so answers from earlier actions are skipped.
		mark = VenusEngine.calls().size();
		assertEquals(Venus.ok(""), Venus.call("CmccSso", action, args, "sso-" + action));
		// The answer is not part of the call's return value; idling runs queued work so it is
		// recorded before only() looks.
		Venus.idle();
	}

	@Test
	public void eachAnswerReachesTheEngineWithItsFunid() throws Exception
	{
		// nanoTime modulo 10000 appends 1 to 4 digits, e.g. a remainder of 42 gives 138000042.
		String phone = "1380000" + System.nanoTime() % 10000;
		call("getSmsCode", "[\"" + phone + "\",\"1\"]");
		only(107, 102000);
		// smsCodeSentTo supplies the code the preceding getSmsCode sent to this number, so
		// registration needs no real phone.
		call("registerUser", "[\"" + phone + "\",\"pw1\",\"" + AuthnHelper.smsCodeSentTo(phone) + "\"]");
		only(108, 102000);
		call("getAccessTokenByCondition", "[1,\"" + phone + "\",\"pw1\"]");
		// The token from password sign-in must equal the one getAccessToken returns for the same
		// number later.
		String token = only(105, 102000).getString("token");
		call("getAccessToken", "[\"" + phone + "\",\"1\"]");
		assertEquals(token, only(104, 102000).getString("token"));
		call("getAccountList", "[]");
		assertTrue(only(106, 102000).getJSONArray("accountList").toString().contains(phone));
		call("changAccount", "[\"" + phone + "\"]");
		only(101, 102000);
		call("changePassword", "[\"" + phone + "\",\"pw1\",\"pw2\"]");
		only(102, 102000);
		call("getSmsCode", "[\"" + phone + "\",\"3\"]");
		only(107, 102000);
		call("resetPassword", "[\"" + phone + "\",\"pw3\",\"" + AuthnHelper.smsCodeSentTo(phone) + "\"]");
		only(109, 102000);
		call("getAccessTokenByThirdLogin", "[\"oid7\",\"wx\",\"小明\",\"http://m.example/h.png\"]");
		only(110, 102000);
		call("cleanSSO", "[]");
		only(103, 102000);
	}

	@Test
	public void aSavedSignInNoLongerValidIsCleaned() throws Exception
	{
		String phone = "1390000" + System.nanoTime() % 10000;
		call("getSmsCode", "[\"" + phone + "\",\"2\"]");
		call("registerUser", "[\"" + phone + "\",\"pw1\",\"" + AuthnHelper.smsCodeSentTo(phone) + "\"]");
		call("getAccessTokenByCondition", "[1,\"" + phone + "\",\"pw1\"]");
		call("changePassword", "[\"" + phone + "\",\"pw1\",\"pw2\"]");
		call("getAccessToken", "[\"" + phone + "\",\"1\"]");
		// Only the answers to the last getAccessToken are read, since each call() moved the mark:
		// the stale saved sign-in answers SAVED_INVALID under funid 104, then a 103 answer, the
		// funid cleanSSO answers with, follows.
		List<JSONObject> got = answers();
		assertEquals(got.toString(), 2, got.size());
		assertEquals(104, got.get(0).getInt("funid"));
		assertEquals(AuthnHelper.SAVED_INVALID, got.get(0).getInt("resultCode"));
		assertEquals(103, got.get(1).getInt("funid"));
		assertEquals(102000, got.get(1).getInt("resultCode"));
	}

	@Test
	public void emptyOrUnknownRequestsReachNoSdk() throws Exception
	{
		// An empty phone, a type of 4, an empty password and a condition of 4 are each turned away
		// before the SDK, so nothing arrives on sso, though call() still requires an empty ok.
		call("getSmsCode", "[\"\",\"1\"]");
		call("getSmsCode", "[\"13800000000\",\"4\"]");
		call("registerUser", "[\"13800000000\",\"\",\"123456\"]");
		call("getAccessTokenByCondition", "[4,\"13800000000\",\"pw\"]");
		assertEquals(0, answers().size());
		// Too few arguments fail during parsing and answer status 3 directly.
		assertEquals("{\"status\":3,\"message\":\"JSON error\"}", Venus.call("CmccSso", "getAccessTokenByCondition", "[1]", "ssoBad"));
	}
}
