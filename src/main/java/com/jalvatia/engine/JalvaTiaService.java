/*
 * Bound Android service that hands clients a Messenger whose messages go to a
 * ServiceMessageHandler. onCreate starts the device, storage, ad engine, report, environment,
 * config and tracking components in a fixed order, then configures Analytics. onDestroy stops them
 * again, releases the work thread and Analytics. replyMessage and replyAndStop answer a client's
 * message through its replyTo Messenger.
 */
package com.jalvatia.engine;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalvatia.util.EnvironmentUtil;
import com.jalvatia.util.PBLog;
import com.jalvatia.v4.analytics.Analytics;
import com.jalvatia.v4.analytics.PropertyKey;
import com.jalvatia.v4.analytics.ReportPolicy;

public class JalvaTiaService extends Service {
	/**
	 * Shared by the bound Messenger and the EngineManager, so both client requests and engine
	 * events arrive on this one handler.
	 */
	Handler messageHandler = new ServiceMessageHandler(this);
	private final Messenger messenger = new Messenger(messageHandler);
	EngineManager adManager;
	com.jalvatia.report.ReportManager reportManager;
	private com.jalvatia.v4.config.ConfigManager configManager;
	private com.jalvatia.v4.device.DeviceManager deviceManager;
	private com.jalvatia.v4.storage.Persistence persistence;
	PackageManager packageManager;
	Handler workHandler;
	HandlerThread handlerThread;
	private com.jalvatia.v4.track.TrackManager trackManager;
	private com.jalvatia.v4.track.TrackListener trackListener;
	private boolean trackingStarted = false;

	private void initSdk() {
		Analytics.init(this, "YOUR_APP_KEY", ReportPolicy.REALTIME, true);
		Analytics.setProperty(EngineConstants.ANALYTICS_TAG, PropertyKey.appIdentifier, "com.jalvatia.punchboxservice");
		Analytics.setProperty(EngineConstants.ANALYTICS_TAG, PropertyKey.appVersion, String.valueOf(16));
		Analytics.setSendInterval(7200000);
		Analytics.setCallback(EngineConstants.ANALYTICS_TAG, new AnalyticsCallback(this));
		startTrackingIfEnabled();
	}
	
	void replyAndStop(Message msg) {
		// Replies with code 1000 and broadcasts the stop before stopSelf, so clients hear of the
		// stop before the service goes away.
		replyMessage(msg, 1000);
		sendBroadcast(new Intent(EngineConstants.ACTION_SERVICE_STOPPED));
		stopSelf();
	}
	
	final void replyMessage(Message msg, int what) {
		Message rmsg = Message.obtain(null, what);					
		try {
			// msg.replyTo must be set by the client; a RemoteException, such as from a client that
			// has died, is only printed.
			msg.replyTo.send(rmsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // leaves installed false.
            packageManager.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

	final void startTrackingIfEnabled() {
		// trackingStarted records whether the track listener was registered, so onDestroy unregisters
		// it only then.
		trackingStarted = Analytics.getBoolean(EngineConstants.ANALYTICS_TAG, EngineConstants.KEY_TRACK_ENABLED, false);
		if (trackingStarted) {
			trackManager.register(trackListener);
		}
	}

	final void releaseWorkHandler() {
		if (workHandler != null) {
			// A null token removes every pending callback and message before the thread quits.
			// Nulling both fields makes a repeated call do nothing.
			workHandler.removeCallbacksAndMessages(null);
			workHandler = null;
		}
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		PBLog.d("CoCoAdSDK-JalvaTiaService", "onBind");
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		PBLog.d("CoCoAdSDK-JalvaTiaService", "onCreate, service package name:"
				+ getPackageName());
		super.onCreate();
		deviceManager = com.jalvatia.v4.device.DeviceManager.getInstance();
		deviceManager.init(this);
		persistence = com.jalvatia.v4.storage.Persistence.getInstance(this);
		// The store is opened before it is handed to the ad engine, and it is closed in onDestroy.
		persistence.open();
		adManager = EngineManager.getInstance(this, messageHandler);
		adManager.start();
		adManager.setPersistence(persistence);
		reportManager = com.jalvatia.report.ReportManager.getInstance(this);
		EnvironmentUtil.init(this, null);
		configManager = com.jalvatia.v4.config.ConfigManager.getInstance(this);
		configManager.start();
		trackManager = new com.jalvatia.v4.track.TrackManager(this);
		trackListener = new com.jalvatia.v4.track.ServiceTrackListener(this);
		packageManager = getPackageManager();
		// This must come last, because starting tracking uses the trackManager and trackListener
		// created just above.
		initSdk();
	}

	@Override
	public void onDestroy() {
		PBLog.d("CoCoAdSDK-JalvaTiaService", "onDestroy");
		super.onDestroy();
		reportManager.release();
		adManager.stop();
		persistence.close();
		deviceManager.release();
		configManager.stop();
		// The listener is unregistered only if startTrackingIfEnabled registered it.
		if (trackingStarted) {
			trackManager.unregister(trackListener);
		}
		releaseWorkHandler();
		Analytics.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PBLog.d("CoCoAdSDK-JalvaTiaService",
				"onStartCommand, service package name:" + getPackageName());
		// With START_STICKY, the system may restart the service with a null intent, so the extra
		// is read only when an intent is present.
		if (intent != null && intent.getBooleanExtra("restart_by_me", false)) {
			sendBroadcast(new Intent(EngineConstants.ACTION_SERVICE_RESTARTED));
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PBLog.d("CoCoAdSDK-JalvaTiaService", "onUnbind");
		// Returning true makes the system call onRebind, not onBind, when clients bind again.
		return true;
	}
}
