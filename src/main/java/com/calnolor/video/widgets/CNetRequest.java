/*
 * Passes the feed and picture downloads through to DataProcess and finds a picture's cached file
 * by the hash of its URL.
 */
package com.calnolor.video.widgets;

import com.calnolor.video.MyApplication;
import com.calnolor.video.msgpush.androidpn.DataProcess;

import java.io.File;

/**
 * 网络请求: the widget and notification feeds and their pictures, through DataProcess.
 */
public class CNetRequest {
	public static String GetNetData(String strReqUrl, boolean bIsWlan, boolean bIsNeedProxy) {
		return DataProcess.GetNetData(strReqUrl, bIsWlan, bIsNeedProxy);
	}

	public static String GetNetFile(String strReqUrl, boolean bIsWlan) {
		return DataProcess.GetNetFile(strReqUrl, bIsWlan);
	}

	// 图片的缓存文件(与DataProcess.GetNetFile同名), 没有时返回null
	public static String GetCacheFile(String strReqUrl) {
		if (strReqUrl == null) {
			return null;
		}
		// The mask clears the sign bit so the name is never negative; a hash of -5 gives
		// 2147483643.png.
		File file = new File(MyApplication.appAbsPath + "files/" + (strReqUrl.hashCode() & 0x7FFFFFFF) + ".png");
		return file.exists() ? file.getPath() : null;
	}
}
