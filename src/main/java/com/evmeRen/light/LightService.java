/*
 * Keeps the flashlight process in the foreground once started with an intent carrying a title,
 * icon, app name and callback action. The first such intent builds an ongoing notification whose
 * tap broadcasts the callback action with act=stop and this package name. It then calls
 * startForeground, or, where that is missing, the older setForeground plus a direct notify, each
 * looked up once by reflection. onDestroy undoes whichever path was taken, and the service cannot
 * be bound.
 */
package com.evmeRen.light;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.evmeRen.light.support.DeviceInfo;

import java.lang.reflect.Method;

/**
 * Service used to run flashlight in foreground.
 */
public class LightService extends Service {
	/**
	 * Parameter types for looking up setForeground(boolean), startForeground(int, Notification)
	 * and stopForeground(boolean).
	 */
	private static final Class[] setForegroundArgs = new Class[] { java.lang.Boolean.TYPE };
	private static final Class[] startForegroundArgs = new Class[] { java.lang.Integer.TYPE,
			android.app.Notification.class };
	private static final Class[] stopForegroundArgs = new Class[] { java.lang.Boolean.TYPE };
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private boolean reflectionResolved;
	private boolean foregroundStarted;
	/**
	 * These argument arrays are reused for every reflective call.
	 */
	private Object[] setForegroundArgValues = new Object[1];
	private Object[] startForegroundArgValues = new Object[2];
	private Object[] stopForegroundArgValues = new Object[1];

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Moves the service to foreground state, through startForeground or the
	 * older setForeground, both found by reflection.
	 */
	private void startNotification(Intent intent) {
		// All four extras must be present and the icon non-zero; otherwise, or after a first
		// success, the call does nothing.
		if (!foregroundStarted && intent != null && intent.getStringExtra("not_t") != null
				&& intent.getStringExtra("cb") != null && intent.getStringExtra("app_name") != null
				&& intent.getIntExtra("icon", 0) != 0) {
			String title = intent.getStringExtra("app_name");
			Notification notification = new Notification(intent.getIntExtra("icon", 0), title, System.currentTimeMillis());
			// stop flash light if the notification is clicked
			Intent completeIntent = new Intent(intent.getStringExtra("cb"));
			// include stopped packages on 3.1+
			if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				completeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			completeIntent.putExtra("act", "stop");
			completeIntent.putExtra("ip", getPackageName());
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0, so the
			// latest callback action is used.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, completeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// These flags keep the notification ongoing and not clearable by the user, while
			// letting it close when tapped.
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(this, title,
					intent.getStringExtra("not_t"), pendingIntent);
			if (!foregroundStarted) {
				foregroundStarted = true;
				if (!reflectionResolved) {
					reflectionResolved = true;
					try {
						startForegroundMethod = getClass().getMethod("startForeground", startForegroundArgs);
						// Both are looked up in one try, so if either is missing both are nulled
						// and the setForeground fallback is used.
						stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundArgs);
					} catch (NoSuchMethodException nsme) {
						// Running on an older platform.
						startForegroundMethod = stopForegroundMethod = null;
						try {
							setForegroundMethod = getClass().getMethod("setForeground", setForegroundArgs);
						} catch (NoSuchMethodException nsm) {
						}
					}
				}

				if (startForegroundMethod != null) {
					// Both paths use notification id 1, so onDestroy can cancel it with the same
					// id.
					startForegroundArgValues[0] = (1);
					startForegroundArgValues[1] = notification;
					invokeMethod(startForegroundMethod, startForegroundArgValues);
				} else {
					setForegroundArgValues[0] = true;
					invokeMethod(setForegroundMethod, setForegroundArgValues);
					// setForeground takes no notification, so it is posted here under id 1.
					getNotificationManager().notify(1, notification);
				}
			}
		}
	}

	/**
	 * Any failure is swallowed, including a null method when setForeground was not found either.
	 */
	private void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (foregroundStarted) {
			foregroundStarted = false;
			// Stop foreground using whatever means available.
			if (stopForegroundMethod != null) {
				// Passing true also removes the notification.
				stopForegroundArgValues[0] = true;
				invokeMethod(stopForegroundMethod, stopForegroundArgValues);
			} else {
				// Fall back on the old API.
				getNotificationManager().cancel(1);
				setForegroundArgValues[0] = false;
				invokeMethod(setForegroundMethod, setForegroundArgValues);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int i) {
		startNotification(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int i, int j) {
		startNotification(intent);
		// A restart can pass a null intent, which startNotification ignores.
		return START_STICKY;
	}
}
