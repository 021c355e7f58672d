/*
 * Checks CallObserver's dialling and the phone-state events it sends the engine. initCall with a
 * last argument of 0 opens the dialler and with 1 places the call. Phone-state broadcasts read the
 * telephony shadow's state: ringing sends event 17 with 1 and 0, idle sends 1 and 1, an outgoing
 * call sends 1 and 0 again, and off-hook sends nothing.
 */
package com.calnolor.video.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calnolor.Venus;
import com.calnolor.activity.AppActivity;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.call.CallObserver;
import com.calnolor.video.engine.VenusEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest
{
	@Test
	public void dialsCallsAndTellsTheEngineOfCalls()
	{
		AppActivity app = Venus.start(Venus.launcher());
		CallObserver.getInstance(VenusActivity.getInstance()).initCall("10086", 0, 0);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		CallObserver.getInstance(VenusActivity.getInstance()).initCall("10086", 0, 1);
		assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Runs queued work so the broadcast is handled before the event is read.
		Venus.idle();
		assertArrayEquals(new String[] {"nativesendevent", "17", "1", "0"}, VenusEngine.last("nativesendevent"));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Venus.idle();
		assertArrayEquals(new String[] {"nativesendevent", "17", "1", "1"}, VenusEngine.last("nativesendevent"));

		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		Venus.idle();
		assertArrayEquals(new String[] {"nativesendevent", "17", "1", "0"}, VenusEngine.last("nativesendevent"));

		// The whole call count is compared because last() would still show the earlier event even
		// if off-hook sent nothing.
		int events = VenusEngine.calls().size();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Venus.idle();
		assertEquals(events, VenusEngine.calls().size());
	}
}
