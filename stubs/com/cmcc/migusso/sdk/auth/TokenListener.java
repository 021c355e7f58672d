package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in SDK's listener (com.cmcc.migusso.sdk.auth.TokenListener): receives
 * the answer of each AuthnHelper call.
 */
public interface TokenListener {
	void onGetTokenComplete(JSONObject json);
}
