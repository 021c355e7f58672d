/*
 * Shows and cancels status-bar notifications through one lazily made instance, building each one
 * from the application context. A click on a notification fires a PendingIntent broadcast limited
 * to this package. On Android 8 and later the notification is posted on the "venus" channel, which
 * is created again before each post.
 */
package com.calnolor.video.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.calnolor.video.MyApplication;

/**
 * 状态栏通知. A click sends the broadcast clickBroadcastAction with the extra "param".
 */
public class CNotificationCustom {
	private static final String CHANNEL = "venus";
	private static CNotificationCustom instance = null;

	public static synchronized CNotificationCustom getInstance() {
		if (instance == null) {
			instance = new CNotificationCustom();
		}
		return instance;
	}

	private NotificationManager manager() {
		return (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void DeleteNotification(int id) {
		manager().cancel(id);
	}

	/**
	 * @param ticker 状态栏提示, title/contentText 展开后的标题和内容, iconFilePath 大图标文件,
	 *        sound/vibrate 1 开, hide 1 点击后清除
	 */
	public void ShowNotificationStandardText(int id, String ticker, String title, String param, String iconFilePath,
			int sound, int vibrate, int hide, String contentText, String clickBroadcastAction) {
		Context context = MyApplication.getInstance();
		Intent click = new Intent(clickBroadcastAction).setPackage(context.getPackageName()).putExtra("param", param);
		// The notification id is also the request code, so different ids keep separate
		// PendingIntents. For a reused id, FLAG_UPDATE_CURRENT replaces its param extra, and
		// FLAG_IMMUTABLE stops receivers from changing the intent.
		PendingIntent pending = PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager().createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The small icon is looked up by the drawable name "icon". Sound and vibration are turned
		// on only for the value 1, so sound 1 with vibrate 0 gives DEFAULT_SOUND alone.
		builder.setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
				.setTicker(ticker).setContentTitle(title).setContentText(contentText).setContentIntent(pending)
				.setAutoCancel(hide == 1)
				.setDefaults((sound == 1 ? Notification.DEFAULT_SOUND : 0) | (vibrate == 1 ? Notification.DEFAULT_VIBRATE : 0));
		// The large icon is set only when the file decodes to a bitmap, so a missing or unreadable
		// file leaves it out.
		if (iconFilePath != null && BitmapFactory.decodeFile(iconFilePath) != null) {
			builder.setLargeIcon(BitmapFactory.decodeFile(iconFilePath));
		}
		manager().notify(id, builder.build());
	}
}
