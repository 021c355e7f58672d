/*
 * Decides which Dolby audio flavour the device offers and wraps one DolbyAudioProcessing session.
 * All state is static, so every DolbyUtils instance shares the context, detected type and session.
 * initDolby must run first because it stores the context that createDolbyAudioProcessing passes to
 * the library. Support needs two things: the device's user agent must not be listed under type "2"
 * in the blacklist file, and some codec must handle "audio/eac3" or "audio/ec3". Session calls act
 * only after the listener reports a connection; before that they do nothing or return defaults.
 */
package com.calnolor.video.utils;

import android.content.Context;
import android.util.Xml;

import com.zalsalin.dap.DolbyAudioProcessing;
import com.zalsalin.dap.OnDolbyAudioProcessingEventListener;
import com.calnolor.video.MyApplication;
import com.calnolor.video.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

public class DolbyUtils {
	
	private static final int DolbyType_Unknown = 0;
	private static final int DolbyType_DS = 1;
	private static final int DolbyType_DM = 2;
	private static final int DolbyType_DDPlus = 3;
	
	private static int mDolbyType = DolbyType_Unknown;

	private static boolean m_bDolbySupported = true;
	private static Context mContext = null;
	private static boolean isDolbyAudioProcessingConnected = false;
	private static DolbyAudioProcessing mDolbyAudioProcessing = null;

	private static DolbyUtils instance = null;
	
	public DolbyUtils() {
		
	}

	public static DolbyUtils getInstance() {
		if (instance == null) {
			instance = new DolbyUtils();
		}
		return instance;
	}
	
	public void initDolby(Context paramContext) {
		mContext = paramContext;
		// Order decides the type: DS wins when the DS property is set or a "Ds" effect exists.
		// Otherwise DM is chosen when a "DolbyMobile" effect exists, and DDPlus is the fallback.
		if(javaIsDDPlusSupported()) {
			if(checkIsDS() || checkDolbySupportedType(DolbyType_DS)) {
				mDolbyType = DolbyType_DS;
			} else if(checkDolbySupportedType(DolbyType_DM)) {
				mDolbyType = DolbyType_DM;
			} else {
				mDolbyType = DolbyType_DDPlus;
			}
		} else {
			mDolbyType = DolbyType_Unknown;
			// This flag is sticky. Once it is false, later javaIsDDPlusSupported calls return
			// false at once without checking the blacklist or scanning codecs.
			m_bDolbySupported = false;
		}
		Util.Trace("initDolby mDolbyType: " + mDolbyType);
	}
	public static int getDolbyType() {
		return mDolbyType;
	}
	
	public static boolean javaSetDDPlus(boolean isOpen) {
		setDolbyAudioProcessingEnabled(isOpen);
		
		// Returns true even when no connected session exists and the setting was therefore not
		// applied.
		return true;
	}
	
	public static boolean javaGetDDPlus() {
		return isDolbyAudioProcessingEnabled();
	}
	private boolean checkIsDS() {
		// Reads a hidden system property through reflection. Any failure leaves the value null, so
		// the method returns false.
		String m_strValue = null;
		try {
			Class<?> Systemproperties_31 = Class
					.forName("android.os.SystemProperties");

			Method Method_get_33 = Systemproperties_31.getMethod("get",
					String.class);

			m_strValue = (String) Method_get_33.invoke(
					Systemproperties_31, "dolby.ds.state");
		} catch (Exception e2) {
			Util.Trace("Exception: " + e2);
		}

		// Any non-blank value counts as DS, whatever its content.
		return !(m_strValue == null || m_strValue.trim().length() == 0);
	}

	
	public static boolean checkDolbySupportedType(int nType) {
		boolean bDolbySupported = false;
		try {
			Class<?> AudioEffect = Class.forName("android.media.audiofx.AudioEffect");
	
			Method Method_queryEffects_1 = AudioEffect.getMethod("queryEffects");
			Object EffectList = Method_queryEffects_1.invoke(null);
	
			int nLength = Array.getLength(EffectList);
	
			Class<?> AudioEffect_Descriptor = Class
					.forName("android.media.audiofx.AudioEffect$Descriptor");
			Field Field_name      = AudioEffect_Descriptor.getField("name");
			// The loop does not stop at a match; it keeps bDolbySupported true. An nType other
			// than DS or DM never matches, so it yields false.
			for (int i = 0; i < nLength; i++) {
				Object EffectDescriptor = Array.get(EffectList, i);
				
				String strName = (String) Field_name.get(EffectDescriptor);
				// Names are compared case-insensitively, so "DS" or "dolbymobile" also match.
				if((strName.equalsIgnoreCase("Ds") && (nType == DolbyType_DS) ||
						(strName.equalsIgnoreCase("DolbyMobile") && (nType == DolbyType_DM)))) {
					bDolbySupported = true;
				}
			}
		} catch (Exception ex) {
			Util.Trace("checkDolbySupportedType ex: " + ex);
		}
		
		return bDolbySupported;
	}
	

	public static boolean javaIsDDPlusSupported() {
		if(!m_bDolbySupported) {
			return false;
		}
		
		// With type "2", checkBlackList returns false only when this device's user agent is listed
		// under type "2". A missing or unreadable file returns true and lets the codec scan run.
		if (!checkBlackList("2")) {
			return false;
		}
		boolean isSupportDDPlus = false;
		try {
			Class<?> MediaCodecList = Class.forName("android.media.MediaCodecList");
	        Method getCodecCount = MediaCodecList.getDeclaredMethod("getCodecCount");
	        Method getCodecInfoAt = MediaCodecList.getDeclaredMethod("getCodecInfoAt", int.class);

	        Class<?> MediaCodecInfo = Class.forName("android.media.MediaCodecInfo");
	        Method getSupportedTypes = MediaCodecInfo.getDeclaredMethod("getSupportedTypes");


	        int count = (Integer)getCodecCount.invoke(null);
	        for (int i = 0; i < count; i++) {
	            Object codecinfo = getCodecInfoAt.invoke(null, i);
	            String[] types = (String[])getSupportedTypes.invoke(codecinfo);
	            for(String type : types){
	                // Either MIME spelling is accepted. The inner break ends the type loop and the
	                // outer check ends the codec loop, so the scan stops at the first matching
	                // codec.
	                if(type.equals("audio/eac3") || type.equals("audio/ec3")){
	                    isSupportDDPlus = true;
	                    break;
	                }
	            }
	            if(isSupportDDPlus)
	            	break;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		return isSupportDDPlus;
	}

	/**
	 * The connected flag is reset for a new session and becomes true only through the listener
	 * callback. Until then, the session calls below do nothing. A session already made stays, with
	 * its flag. Returns false if no session was ever made.
	 */
	public boolean createDolbyAudioProcessing() {
		Util.Trace("createDolbyAudioProcessing");
		try {
			mDolbyAudioProcessing = DolbyAudioProcessing.getDolbyAudioProcessing(
					mContext,
					DolbyAudioProcessing.PROFILE.MOVIE,
					new DolbyAudioProcessingEventListener());
			isDolbyAudioProcessingConnected = false;
		} catch (Exception ex) {
			Util.Trace("createDolbyAudioProcessing ex: " + ex);
		}
		if (null == mDolbyAudioProcessing) {
			Util.Trace("sorry, mDolbyAudioProcessing is null");
			return false;
		}

		return true;
	}

	/**
	 * A non-static inner class that writes the shared static connection flag. The enable and
	 * profile callbacks are ignored.
	 */
	private class DolbyAudioProcessingEventListener 
		implements OnDolbyAudioProcessingEventListener {
	
		public void onDolbyAudioProcessingClientConnected() {
			Util.Trace("onDolbyAudioProcessingClientConnected");
			isDolbyAudioProcessingConnected = true;
		}
		
		public void onDolbyAudioProcessingClientDisconnected() {
			Util.Trace("onDolbyAudioProcessingClientDisconnected");
			isDolbyAudioProcessingConnected = false;
		}
		
		public void onDolbyAudioProcessingEnabled(boolean enabled) {
		}
		
		public void onDolbyAudioProcessingProfileSelected(DolbyAudioProcessing.PROFILE profile) {}
	}


	// Looks up this device's user agent in the blacklist file for the given type.
	private static boolean checkBlackList(String type) {
		// The default result depends on type: "2" starts true and "1" starts false. Any other
		// string starts false and can never change, because neither branch below matches it.
		boolean isBlack = false;
		Util.Trace("checkBlackListFromXML");
		Util.Trace("the type is==" + type);
		
		if (type.equals("1")) {
			isBlack = false;
		} else if (type.equals("2")) {
			isBlack = true;
		}
		
		Util.Trace("the init isBlack is==" + isBlack);

		FileInputStream is = null;
		try {
			String ua = Util.getUserAgent();
			Util.Trace("the us is===" + ua);

			// The file sits under the application's absolute path and is read fresh on every call.
			String fileName = MyApplication.appAbsPath + "module/dooblyblackList.xml";

			is = new FileInputStream(fileName);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("item")) {
						// Attributes are read by position: the first is the user agent and the
						// second is the type. An item with fewer than two attributes makes
						// getAttributeValue fail, which the catch turns into the default result.
						String phoneinfo = parser.getAttributeValue(0);
						String btype = parser.getAttributeValue(1);

						Util.Trace("the black list ua is" + phoneinfo
								+ "==the type is==" + btype);

						// A match flips the default. Example: type "2" with item (ua, "2") equal
						// to this device returns false, and type "1" with a match returns true.
						// Items whose type differs are skipped.
						if (type.equals("1") && type.equals(btype)) {
							if (phoneinfo.equals(ua)) {
								isBlack = true;
								// Returning inside the try still runs the finally block, so the
								// stream is closed.
								return isBlack;
							}
						} else if (type.equals("2") && type.equals(btype)) {
							if (phoneinfo.equals(ua)) {
								isBlack = false;
								return isBlack;
							}
						}
					}
					break;
				}
			}

		} catch (Exception e) {
			Util.Trace("doobly blacklist exception: "+e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Util.Trace("doobly blacklist close exception: " + e.getMessage());
				}
			}
		}

		return isBlack;
	}

	public void restartSession() {
		// Does nothing before the connected callback arrives or after release. Library exceptions
		// are logged and swallowed.
		if (null != mDolbyAudioProcessing && isDolbyAudioProcessingConnected) {
			try {
				mDolbyAudioProcessing.restartSession();
			} catch (Exception ex) {
				Util.Trace("restartSession ex: " + ex);
			}
		}
	}
	
	public void suspendSession() {
		if (null != mDolbyAudioProcessing && isDolbyAudioProcessingConnected) {
			try {
				mDolbyAudioProcessing.suspendSession();
			} catch (Exception ex) {
				Util.Trace("suspendSession ex: " + ex);
			}
		}
	}
	
	public void releaseDolbyAudioProcessing() {
		if (null != mDolbyAudioProcessing) {
			try {
				mDolbyAudioProcessing.release();
				// If release throws, the field keeps the old session, but the flag below is still
				// cleared. Every gated call then does nothing until a new connection.
				mDolbyAudioProcessing = null;
			} catch (Exception ex) {
				Util.Trace("releaseDolbyAudioProcessing ex: " + ex);
			}
		}
		isDolbyAudioProcessingConnected = false;
	}
	
	public static boolean isDolbyAudioProcessingEnabled() {
		boolean bRet = false;
		if (null != mDolbyAudioProcessing && isDolbyAudioProcessingConnected) {
			try {
				bRet = mDolbyAudioProcessing.isEnabled();
			} catch (Exception ex) {
				Util.Trace("isDolbyAudioProcessingEnabled ex: " + ex);
			}
		}
		return bRet;
	}

	public DolbyAudioProcessing.PROFILE getCurrentSelectedProfile() {
		// MOVIE is returned when no connected session exists or the query throws.
		DolbyAudioProcessing.PROFILE profile = DolbyAudioProcessing.PROFILE.MOVIE;
		if (null != mDolbyAudioProcessing && isDolbyAudioProcessingConnected) {
        	try {
        		profile = mDolbyAudioProcessing.getSelectedProfile();
        	} catch (Exception ex) {
        		Util.Trace("getCurrentSelectedProfile ex: " + ex);
        	}
        }
		return profile;
	}

	public static void setDolbyAudioProcessingEnabled(boolean enable) {
		if (null != mDolbyAudioProcessing && isDolbyAudioProcessingConnected) {
        	try {
        		mDolbyAudioProcessing.setEnabled(enable);
        	} catch (Exception ex) {
        		Util.Trace("setDolbyAudioProcessingEnabled ex: " + ex);
        	}
        }
	}

	public void setDolbyAudioProcessingProfile(String profile) {
		if (null != mDolbyAudioProcessing && isDolbyAudioProcessingConnected) {
        	try {
        		// valueOf needs the exact constant name. An unknown or null name throws, the
        		// exception is caught and logged, and the profile stays unchanged.
        		mDolbyAudioProcessing.setProfile(
        				DolbyAudioProcessing.PROFILE.valueOf(profile));
        	} catch (Exception ex) {
        		Util.Trace("setDolbyAudioProcessingProfile ex: " + ex);
        	}
        }
	}
}
