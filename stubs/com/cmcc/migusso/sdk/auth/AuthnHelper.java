package com.cmcc.migusso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in SDK (com.cmcc.migusso.sdk.auth.AuthnHelper), which is not available.
 * It keeps the accounts of a sign-in service in memory (phone number, password, the last SMS
 * code sent to it) and the sign-ins saved on this device, and answers each call later on the main
 * thread through its TokenListener with {"resultCode", "resultString", ...}. resultCode:
 * 102000 done; 103101 refused (an empty argument, unknown account, wrong password or SMS code);
 * 103113 the sign-in saved on this device is no longer valid (its password changed since), the
 * caller should clean its saved sign-ins.
 * getAccessTokenByCondition: authnType 1 signs in with the password, 2 with the SMS code, 3 with
 * a token given before.
 */
public class AuthnHelper {
	public static final int OK = 102000;
	public static final int REFUSED = 103101;
	public static final int SAVED_INVALID = 103113;

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	/** device sign-ins: account -> {password when signed in, token} */
	private static final Map<String, String[]> saved = new HashMap<String, String[]>();
	private static final SecureRandom random = new SecureRandom();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public AuthnHelper(Context context) {
	}

	/** The SMS the service last sent to this phone: its code, or null. */
	public static synchronized String smsCodeSentTo(String phone) {
		return smsCodes.get(phone);
	}

	public void getSmsCode(String appId, String appKey, String phone, String busiType, TokenListener listener) {
		synchronized (AuthnHelper.class) {
			if (empty(appId, appKey, phone, busiType)) {
				answer(listener, REFUSED, "missing argument");
				return;
			}
			smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		}
		answer(listener, OK, "code sent", "phone", phone);
	}

	public void registerUser(String appId, String appKey, String phone, String password, String validCode, TokenListener listener) {
		synchronized (AuthnHelper.class) {
			if (empty(appId, appKey, phone, password) || passwords.containsKey(phone) || !codeMatches(phone, validCode)) {
				answer(listener, REFUSED, "cannot register " + phone);
				return;
			}
			passwords.put(phone, password);
		}
		answer(listener, OK, "registered", "phone", phone);
	}

	public void resetPassword(String appId, String appKey, String phone, String password, String validCode, TokenListener listener) {
		synchronized (AuthnHelper.class) {
			if (empty(appId, appKey, password) || !passwords.containsKey(phone) || !codeMatches(phone, validCode)) {
				answer(listener, REFUSED, "cannot reset " + phone);
				return;
			}
			passwords.put(phone, password);
		}
		answer(listener, OK, "password reset", "phone", phone);
	}

	public void changePassword(String appId, String appKey, String phone, String password, String newPassword, TokenListener listener) {
		synchronized (AuthnHelper.class) {
			if (empty(appId, appKey, newPassword) || !password.equals(passwords.get(phone))) {
				answer(listener, REFUSED, "cannot change the password of " + phone);
				return;
			}
			passwords.put(phone, newPassword);
		}
		answer(listener, OK, "password changed", "phone", phone);
	}

	public void getAccessTokenByCondition(String appId, String appKey, int authnType, String username, String content, TokenListener listener) {
		boolean ok;
		synchronized (AuthnHelper.class) {
			String[] signIn = saved.get(username);
			ok = !empty(appId, appKey) && passwords.containsKey(username)
					&& (authnType == 1 && content.equals(passwords.get(username))
					|| authnType == 2 && codeMatches(username, content)
					|| authnType == 3 && signIn != null && content.equals(signIn[1]));
		}
		if (ok) {
			answerToken(listener, username);
		} else {
			answer(listener, REFUSED, "cannot sign in " + username);
		}
	}

	public void getAccessTokenByThirdLogin(String appId, String appKey, String openid, String openidType, String nickname,
			String headImageUrl, TokenListener listener) {
		if (empty(appId, appKey, openid, openidType)) {
			answer(listener, REFUSED, "missing argument");
			return;
		}
		String account = openidType + ":" + openid;
		synchronized (AuthnHelper.class) {
			if (!passwords.containsKey(account)) {
				passwords.put(account, "");
			}
		}
		answerToken(listener, account);
	}

	/** The token of a sign-in saved on this device. */
	public void getAccessToken(String appId, String appKey, String username, String loginType, TokenListener listener) {
		String token = null;
		int code = REFUSED;
		synchronized (AuthnHelper.class) {
			String[] signIn = saved.get(username);
			if (!empty(appId, appKey) && signIn != null) {
				if (signIn[0].equals(passwords.get(username))) {
					token = signIn[1];
					code = OK;
				} else {
					code = SAVED_INVALID;
				}
			}
		}
		if (token != null) {
			answer(listener, OK, "token", "username", username, "token", token);
		} else {
			answer(listener, code, "no valid sign-in of " + username + " on this device");
		}
	}

	public void getAccountList(String appId, String appKey, TokenListener listener) {
		JSONArray list = new JSONArray();
		synchronized (AuthnHelper.class) {
			for (String account : saved.keySet()) {
				list.put(account);
			}
		}
		answer(listener, OK, "accounts", "accountList", list);
	}

	public void changeAccount(String username, TokenListener listener) {
		synchronized (AuthnHelper.class) {
			if (!saved.containsKey(username)) {
				answer(listener, REFUSED, username + " is not signed in on this device");
				return;
			}
		}
		answer(listener, OK, "current account", "username", username);
	}

	public void cleanSSO(TokenListener listener) {
		synchronized (AuthnHelper.class) {
			saved.clear();
		}
		answer(listener, OK, "cleaned");
	}

	private void answerToken(TokenListener listener, String account) {
		String token = UUID.randomUUID().toString();
		synchronized (AuthnHelper.class) {
			saved.put(account, new String[] {passwords.get(account), token});
		}
		answer(listener, OK, "signed in", "username", account, "token", token);
	}

	private static boolean codeMatches(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	private static boolean empty(String... values) {
		for (String value : values) {
			if (value == null || value.length() == 0) {
				return true;
			}
		}
		return false;
	}

	private void answer(final TokenListener listener, int code, String text, Object... more) {
		final JSONObject json = new JSONObject();
		try {
			json.put("resultCode", code);
			json.put("resultString", text);
			for (int i = 0; i < more.length; i += 2) {
				json.put((String) more[i], more[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetTokenComplete(json);
			}
		});
	}
}
