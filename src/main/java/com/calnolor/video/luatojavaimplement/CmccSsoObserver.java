/*
 * Bridges Lua script calls to the SSO SDK's AuthnHelper. execute maps an action name and a JSON
 * argument array to one private method, which starts an SDK request and returns at once. Each
 * request's TokenListener logs the result code and calls cleanSso for a fixed set of codes. It
 * then tags the returned JSON with a funid for the operation and posts it to the static m_Handler.
 * The handler forwards that text to LuaManager under the callback id stored by the
 * setCmccSsoListener action, so that action has to arrive before replies can be delivered. App id
 * and key are read lazily from the application's manifest meta-data and cached in static fields.
 */
package com.calnolor.video.luatojavaimplement;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CmccSsoObserver extends LuaContent {
	/**
	 * Shared instance: getInstance creates it on the first call and returns that same object on
	 * every later call.
	 */
	private static CmccSsoObserver instance = null;
	public CmccSsoObserver() {
		// The context comes from the static VenusActivity.appActivity at construction time. If
		// that is still null here, getAuthnHelper never builds a helper, and every SDK action
		// silently does nothing.
		mContext = VenusActivity.appActivity;
	}

	public static CmccSsoObserver getInstance() {
		if (instance == null) {
			instance = new CmccSsoObserver();
		}
		return instance;
	} 

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		// status and result are never changed before the LuaResult is built, so any recognised
		// action returns OK with an empty string. The SDK's real outcome arrives later through
		// m_Handler.
		LuaResult.Status status = LuaResult.Status.OK;
		LuaResult ret = null;
		String result = "";

		Util.Trace("[CmccSsoObserver]...action =" + action
				+ "...callbackId==" + callbackId);
		try {
			if (action.equals(ACTION_SETCMCCSSOLISTENER)) {
				// Only remembers the callback id. The field is static, so a later registration
				// replaces the earlier one for every instance.
				CmccSso_CallBack = callbackId;
			} else if (action.equals(ACTION_CHANGEACCOUNT)) {
				// optString yields an empty string for a missing entry. The later methods test for
				// that empty string to decide whether to call the SDK.
				String username = args.optString(0);
				changeAccount(username);
			} else if (action.equals(ACTION_CHANGEPASSWORD)) {
				String phoneNo = args.optString(0);
				String password = args.optString(1);
				String newPassword = args.optString(2);
				changePassword(phoneNo, password, newPassword);
			} else if (action.equals(ACTION_CLEANSSO)) {
				cleanSso();
			} else if (action.equals(ACTION_GETACCESSTOKEN)) {
				String username = args.optString(0);
				// loginType is read with getString, so a missing second argument throws
				// JSONException and the call returns JSON_EXCEPTION. A missing username just
				// becomes an empty string.
				String loginType = args.getString(1);
				getAccessToken(username, loginType);
			} else if (action.equals(ACTION_GETACCESSTOKENBYCONDITION)) {
				// All three condition arguments are required. A missing or non-numeric type, or a
				// missing username or content, ends in JSON_EXCEPTION before any SDK call.
				int authnType = args.getInt(0);
				String username = args.getString(1);
				String content = args.getString(2);
				getAccessTokenByCondition(authnType, username, content);
			} else if (action.equals(ACTION_GETACCOUNTLIST)) {
				getAccountList();
			} else if (action.equals(ACTION_GETSMSCODE)) {
				String phoneNo = args.optString(0);
				String busiType = args.optString(1);
				getSmsCode(phoneNo, busiType);
			} else if (action.equals(ACTION_REGISTERUSER)) {
				String phoneNo = args.optString(0);
				String password = args.optString(1);
				String validCode = args.optString(2);
				registerUser(phoneNo, password, validCode);
			} else if (action.equals(ACTION_RESETPASSWORD)) {
				String phoneNo = args.optString(0);
				String password = args.optString(1);
				String validCode = args.optString(2);
				resetPassWord(phoneNo, password, validCode);
			} else if (action.equals(ACTION_SETDEFAULTUI)) {
				// getInt also throws when the entry cannot be read as a number, so a bad flag
				// reports JSON_EXCEPTION.
				int isDefaultUI = args.getInt(0);
				setDefaultUI(isDefaultUI);
			} else if (action.equals(ACTION_GETACCESSTOKENBYTHIRDLOGIN)) {
				String openid = args.optString(0);
				String openidType = args.optString(1);
				String nickname = args.optString(2);
				String headImageUrl = args.optString(3);
				getAccessTokenByThirdLogin(openid, openidType, nickname,headImageUrl);
			} else {
				// An unknown action returns INVALID_ACTION directly and makes no SDK call.
				return new LuaResult(LuaResult.Status.INVALID_ACTION);
			}

			ret = new LuaResult(status, result);
		} catch (JSONException e) {
			e.printStackTrace();
			// Only JSON argument errors are mapped here. Requests that throw later inside a
			// listener are not seen by this catch, because they run after execute has returned.
			ret =  new LuaResult(LuaResult.Status.JSON_EXCEPTION);
		}

		return ret;
	}

	private Context mContext = null;
	/**
	 * Null until setCmccSsoListener is received. While it is null, the handler drops every result
	 * posted to it.
	 */
	public static String CmccSso_CallBack = null;

	/**
	 * Filled on first use by getAPP_ID and getAPP_KEY. Being static, both values are shared by all
	 * instances.
	 */
	private static String APP_ID;
	private static String APP_KEY;
	
	/**
	 * The no-arg Handler constructor binds to the Looper of the thread that first initialises this
	 * class. Listener results from the SDK are therefore marshalled onto that thread before they
	 * reach LuaManager.
	 */
	public static Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Util.Trace("[CmccSsoObserver]...msg.what ==" + msg.what);
			int what = msg.what;
			switch(msg.what){
			case Imessage_id:
				if (CmccSso_CallBack != null) {
					Util.Trace("[CmccSsoObserver]...CmccSso_CallBack ==" + CmccSso_CallBack);
					// msg.obj is the funid-tagged JSON text. It is wrapped in an OK result
					// whatever the SDK resultCode was, so the Lua side must read resultCode
					// itself.
					LuaResult ret = new LuaResult(LuaResult.Status.OK, String.valueOf(msg.obj));
					LuaManager.getInstance().nativeAsyncRet(
							CmccSso_CallBack, ret.getJSONString());
				}
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * The single message code used by every listener when posting, and matched by the handler.
	 */
	public static final int Imessage_id = 257;
	
	/**
	 * Created lazily by getAuthnHelper. The action methods use this field directly only after
	 * getAuthnHelper has returned non-null.
	 */
	private AuthnHelper authnHelper = null;
	
	/**
	 * These values must match the action strings Lua sends exactly; for example, the account
	 * switch is requested as "changAccount".
	 */
	private static final String ACTION_SETCMCCSSOLISTENER = "setCmccSsoListener";
	private static final String ACTION_CHANGEACCOUNT = "changAccount";
	private static final String ACTION_CHANGEPASSWORD = "changePassword";
	private static final String ACTION_CLEANSSO = "cleanSSO";
	private static final String ACTION_GETACCESSTOKEN = "getAccessToken";
	private static final String ACTION_GETACCESSTOKENBYCONDITION = "getAccessTokenByCondition";
	private static final String ACTION_GETACCOUNTLIST = "getAccountList";
	private static final String ACTION_GETSMSCODE = "getSmsCode";
	private static final String ACTION_REGISTERUSER = "registerUser";
	private static final String ACTION_RESETPASSWORD = "resetPassword";
	private static final String ACTION_SETDEFAULTUI = "setDefaultUI";
	private static final String ACTION_GETACCESSTOKENBYTHIRDLOGIN = "getAccessTokenByThirdLogin";
	

	/**
	 * Returns null while mContext is null, and every caller then skips its request. The helper
	 * itself is built from VenusActivity.appActivity.
	 */
	private AuthnHelper getAuthnHelper(){
		if (mContext == null)  
			AppActivity.getInstance();
		
		if(authnHelper==null && mContext!=null){
			authnHelper = new AuthnHelper(VenusActivity.appActivity);
		}
		return authnHelper;
	}
	/**
	 * Reads the id once from manifest meta-data and returns the cached value on later calls.
	 */
	private String getAPP_ID(){
		if(APP_ID==null || APP_ID == ""){
			ApplicationInfo appInfo;
			try {
				appInfo = mContext.getPackageManager().getApplicationInfo(
						mContext.getPackageName(), PackageManager.GET_META_DATA);
				// metaData.get returns the value in whatever type the manifest entry was parsed
				// as, so toString covers numeric entries too. The loop then left-pads with zeros
				// to at least eight characters: 1234 becomes "00001234", while a value already
				// eight or more characters long is kept as is.
				APP_ID  = appInfo.metaData.get("com.cmcc.sso.APP_ID").toString();
				 while (APP_ID.length() < 8) {   
						APP_ID = "0" + APP_ID;   
				 }   
				Util.Trace("[CmccSsoObserver]...getAPP_ID...APP_ID = " + APP_ID);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Util.Trace("[CmccSsoObserver]...getAPP_ID()..."+e.getMessage());
			}
			
		}
		Util.Trace("[CmccSsoObserver]...getAPP_ID...APP_ID = " + APP_ID);
		return APP_ID;
	}
	/**
	 * Reads the key once from manifest meta-data. The lookup runs again on each call for as long
	 * as APP_KEY is still null.
	 */
	private String getAPP_KEY(){
		if(APP_KEY==null || APP_KEY == ""){
			ApplicationInfo appInfo;
			try {
				appInfo = mContext.getPackageManager().getApplicationInfo(
						mContext.getPackageName(), PackageManager.GET_META_DATA);
				APP_KEY  = appInfo.metaData.getString("com.cmcc.sso.APP_KEY");
				// Logs only whether a key was found, never the key itself.
				Util.Trace("[CmccSsoObserver]...getAPP_KEY...APP_KEY set = " + (APP_KEY != null));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Util.Trace("[CmccSsoObserver]...getAPP_KEY()..."+e.getMessage());
			}			
		}
		Util.Trace("[CmccSsoObserver]...getAPP_KEY...APP_KEY set = " + (APP_KEY != null));
		return APP_KEY;
	}
	private void getAuth(String packageName){
		Util.Trace("[CmccSsoObserver]...getAuth...packageName = " + packageName);
		APP_ID  = "";
		APP_KEY  = "";
		try {
			String fileName = MyApplication.appAbsPath + "module/cmccssocfg.xml";
			FileInputStream is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if (parser.getName().equals("item")) {
						String pkgName = parser.getAttributeValue(0);

						if(pkgName.equals(packageName)){//find it
							APP_ID = parser.getAttributeValue(1);
							APP_KEY = parser.getAttributeValue(2);							
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			Util.Trace("[CmccSsoObserver]...getAuth...exception: " + e.getMessage());
			e.printStackTrace();
		}	
	}
	
	/**
	 * Switches the SDK's current account. The result is reported to Lua with funid 101.
	 */
	private void changeAccount(String username) {
		Util.Trace("[CmccSsoObserver]...changeAccount...authnHelper = " + authnHelper+"...username = " + username);
		if(getAuthnHelper()!=null){
			authnHelper.changeAccount(username, new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject js) {
					// A null result from the SDK posts no message, so Lua gets no reply for that
					// request.
					if (js != null) {
						int resultCode = js.optInt("resultCode");
						String resultString = js.optString("resultString");
						switch (resultCode) {
						case 102000:
							Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
							break;
						case 103113:
						case 103114:
						case 103115:
						case 103116:
						case 103117:
						case 103118:
						// The listed codes clear the SDK's cached login and then fall through into
						// default. That failure is logged as well, and the reply is still sent
						// below.
						case 103128:
							// 清除缓存
							cleanSso();
						default:
							Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
											+ resultCode
											+ "...resultString=="
											+ resultString);
							break;
						}
						// Drops the closing brace of the result JSON and appends a funid field.
						// For example, {"resultCode":102000} becomes
						// {"resultCode":102000,"funid":101}.
						String result = js.toString().substring(0, js.toString().length()-1);
						// funid tells Lua which request a reply belongs to: 101 changeAccount, 102
						// changePassword, 103 cleanSso, 104 getAccessToken, 105
						// getAccessTokenByCondition, 106 getAccountList, 107 getSmsCode, 108
						// registerUser, 109 resetPassWord, 110 getAccessTokenByThirdLogin.
						result += ","+"\"funid\":"+101+"}";
						m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
					}
				}
			});
		}
	}
	
	/**
	 * Sends old and new passwords with the cached app id and key. The reply is tagged funid 102.
	 */
	private void changePassword(String phoneNo,String password,String newPassword) {
		Util.Trace("[CmccSsoObserver]...changePassword...authnHelper = " + authnHelper+"...phoneNo = " + phoneNo);
		if(getAuthnHelper()!=null){
			authnHelper.changePassword(getAPP_ID(), getAPP_KEY(),phoneNo, password, newPassword, new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								case 103113:
								case 103114:
								case 103115:
								case 103116:
								case 103117:
								case 103118:
								// Same handling as the other listeners: these codes clear the SSO
								// cache, log the failure, and still post the reply.
								case 103128:
									// 清除缓存
									cleanSso();
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+102+"}";
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}

	/**
	 * Clears the SDK's cached login state. Called both from Lua and from the other listeners on
	 * the listed result codes, and each call sends its own funid 103 reply.
	 */
	private void cleanSso(){
		Util.Trace("[CmccSsoObserver]...cleanSso");
		if(getAuthnHelper()!=null){
			authnHelper.cleanSSO(new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								// This listener has no cache-clearing branch, so cleanSso never
								// triggers itself again.
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+103+"}";
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}

	/**
	 * Requests a token for the given user and login type. The reply is tagged funid 104.
	 */
	private void getAccessToken(String username,String loginType) {
		Util.Trace("[CmccSsoObserver]...getAccessToken...authnHelper = " + authnHelper+"...username = " + username+"...loginType = " + loginType);
		if(getAuthnHelper()!=null){
			authnHelper.getAccessToken(getAPP_ID(), getAPP_KEY(), username, loginType, new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								case 103113:
								case 103114:
								case 103115:
								case 103116:
								case 103117:
								case 103118:
								case 103128:
									// 清除缓存
									cleanSso();
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+104+"}";
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}

	/**
	 * Builds one listener that tags its reply with funid 105, then calls the SDK only for the
	 * accepted types.
	 */
	private void getAccessTokenByCondition(int authnType,String username,String content){
		Util.Trace("[CmccSsoObserver]...getAccessTokenByCondition...authnHelper = " + authnHelper+"...authnType = " + authnType+"...username = " + username);
		if(getAuthnHelper()!=null){			
			TokenListener mylistener = new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject js) {
					if (js != null) {
						int resultCode = js.optInt("resultCode");
						String resultString = js.optString("resultString");
						switch (resultCode) {
						case 102000:
							Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
							break;
						case 103113:
						case 103114:
						case 103115:
						case 103116:
						case 103117:
						case 103118:
						case 103128:
							// 清除缓存
							cleanSso();
						default:
							Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
											+ resultCode
											+ "...resultString=="
											+ resultString);
							break;
						}
						String result = js.toString().substring(0, js.toString().length()-1);
						result += ","+"\"funid\":"+105+"}";
						m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
					}
				}
			};
			// 只接受类型1、2、3，其余忽略
			switch(authnType){
			// Each branch passes the literal that equals authnType, so types 1 to 3 reach the SDK
			// unchanged. Any other value makes no call and never invokes the listener, so Lua
			// receives no reply.
			case 1:
				authnHelper.getAccessTokenByCondition(getAPP_ID(), getAPP_KEY(),1, username, content,mylistener);
				break;
			case 2:
				authnHelper.getAccessTokenByCondition(getAPP_ID(), getAPP_KEY(),2, username, content,mylistener);
				break;
			case 3:
				authnHelper.getAccessTokenByCondition(getAPP_ID(), getAPP_KEY(),3, username, content,mylistener);
				break;
			default:
				
				break;
			};
		}
	}
	
	/**
	 * Asks the SDK for the accounts it knows, using only the app id and key. The reply is tagged
	 * funid 106.
	 */
	private void getAccountList() {
		Util.Trace("[CmccSsoObserver]...getAccountList...authnHelper = " + authnHelper);
		if(getAuthnHelper()!=null){
			authnHelper.getAccountList(getAPP_ID(), getAPP_KEY(), new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								case 103113:
								case 103114:
								case 103115:
								case 103116:
								case 103117:
								case 103118:
								case 103128:
									// 清除缓存
									cleanSso();
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
							
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+106+"}";
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}
	
	/**
	 * Requests an SMS verification code. The reply is tagged funid 107.
	 */
	private void getSmsCode(String phoneNo, String busiType) {
		Util.Trace("[CmccSsoObserver]...getSmsCode...authnHelper = " + authnHelper+"...phoneNo = " + phoneNo+"...busiType = " + busiType);
		// An empty phone number or business type skips the request entirely, and no reply is
		// posted.
		if(getAuthnHelper()!=null &&  !"".equals(phoneNo) && !"".equals(busiType)){
			TokenListener mylistener = new TokenListener() {
				@Override
				public void onGetTokenComplete(JSONObject js) {
					if (js != null) {
						int resultCode = js.optInt("resultCode");
						String resultString = js.optString("resultString");
						switch (resultCode) {
						case 102000:
							Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
							break;
						case 103113:
						case 103114:
						case 103115:
						case 103116:
						case 103117:
						case 103118:
						case 103128:
							// 清除缓存
							cleanSso();
						default:
							Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
											+ resultCode
											+ "...resultString=="
											+ resultString);
							break;
						}
						String result = js.toString().substring(0, js.toString().length()-1);
						result += ","+"\"funid\":"+107+"}";
						m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
					}
				}
			};
			// Only the exact strings "1", "2" and "3" are forwarded. Values such as "01" or "4"
			// pass the emptiness check but make no call, so again no reply arrives.
			if(busiType.equals("1")){
				authnHelper.getSmsCode(getAPP_ID(), getAPP_KEY(), phoneNo, "1",  mylistener);
			}
			else if(busiType.equals("2")){
				authnHelper.getSmsCode(getAPP_ID(), getAPP_KEY(), phoneNo, "2",  mylistener);				
			}
			else if(busiType.equals("3")){
				authnHelper.getSmsCode(getAPP_ID(), getAPP_KEY(), phoneNo, "3",  mylistener);				
			}
		}
	}
	
	/**
	 * Registers a phone account with a password and an SMS code. The reply is tagged funid 108.
	 */
	private void registerUser(String phoneNo,String password,String validCode){
		Util.Trace("[CmccSsoObserver]...registerUser...authnHelper = " + authnHelper+"...phoneNo = " + phoneNo);
		// All three fields must be non-empty, otherwise nothing is sent and no reply is posted.
		if(getAuthnHelper()!=null && !"".equals(phoneNo) && !"".equals(password) && !"".equals(validCode)){
			authnHelper.registerUser(getAPP_ID(), getAPP_KEY(), phoneNo, password,validCode, new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								case 103113:
								case 103114:
								case 103115:
								case 103116:
								case 103117:
								case 103118:
								case 103128:
									// 清除缓存
									cleanSso();
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+108+"}";
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}
	
	/**
	 * Resets the password for a phone number using an SMS code. The reply is tagged funid 109.
	 */
	private void resetPassWord(String phoneNo,String password,String validCode){
		Util.Trace("[CmccSsoObserver]...resetPassWord...authnHelper = " + authnHelper+"...phoneNo = " + phoneNo);
		// Like registration, this requires a non-empty phone number, password and code before
		// calling the SDK.
		if(getAuthnHelper()!=null && !"".equals(phoneNo) && !"".equals(password) && !"".equals(validCode)){
			authnHelper.resetPassword(getAPP_ID(), getAPP_KEY(), phoneNo, password,validCode, new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								case 103113:
								case 103114:
								case 103115:
								case 103116:
								case 103117:
								case 103118:
								case 103128:
									// 清除缓存
									cleanSso();
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
								
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+109+"}";
								
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}
	
	/**
	 * Exchanges a third-party login identity for an SSO token. The reply is tagged funid 110.
	 */
	private void getAccessTokenByThirdLogin(String openid,
			String openidType, String nickname, String headImageUrl){
		Util.Trace("[CmccSsoObserver]...getAccessTokenByThirdLogin...openid = " + openid+"...openidType = " + openidType
				+"...nickname = " + nickname+"...headImageUrl = " + headImageUrl);
		// All four identity fields must be non-empty. If any is empty, the SDK is not called and
		// Lua gets no reply.
		if(getAuthnHelper()!=null && !"".equals(openid) && !"".equals(openidType)
				&& !"".equals(nickname) && !"".equals(headImageUrl)){
			authnHelper.getAccessTokenByThirdLogin(getAPP_ID(), getAPP_KEY(), openid, openidType, nickname, headImageUrl,
					new TokenListener() {
						@Override
						public void onGetTokenComplete(JSONObject js) {
							if (js != null) {
								int resultCode = js.optInt("resultCode");
								String resultString = js.optString("resultString");
								switch (resultCode) {
								case 102000:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...success");
									break;
								case 103113:
								case 103114:
								case 103115:
								case 103116:
								case 103117:
								case 103118:
								case 103128:
									// 清除缓存
									cleanSso();
								default:
									Util.Trace("[CmccSsoObserver]...onGetTokenComplete...failed...resultCode=="
													+ resultCode
													+ "...resultString=="
													+ resultString);
									break;
								}
								
								String result = js.toString().substring(0, js.toString().length()-1);
								result += ","+"\"funid\":"+110+"}";
								m_Handler.sendMessage(Message.obtain(m_Handler, Imessage_id, result));
							}
						}
					});
		}
	}
	
	private void setDefaultUI(int isDefaultUI){
		Util.Trace("[CmccSsoObserver]...setDefaultUI...authnHelper = " + authnHelper+"...isDefaultUI = " + isDefaultUI);
		if(getAuthnHelper()!=null){
			if(isDefaultUI!=0){
				
			}else{
				
			}
		}
	}

	

	/**
	 * Returns false for every action name, including unknown ones.
	 */
	@Override
	public boolean isSynch(String action) {
		return false;
	}
}
