// Replacement for the missing ServiceMessageHandler class of the interstitial ad SDK (com.jalvatia): answers the clients of JalvaTiaService.
package com.jalvatia.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Answers the clients of JalvaTiaService on the main looper: MSG_CHECK_PACKAGE (the package name in
 * the data under "package") gets REPLY_INSTALLED or REPLY_NOT_INSTALLED, MSG_STOP gets 1000 and
 * stops the service.
 */
public class ServiceMessageHandler extends Handler {
	public static final int MSG_CHECK_PACKAGE = 1;
	public static final int MSG_STOP = 2;
	public static final int REPLY_INSTALLED = 1001;
	public static final int REPLY_NOT_INSTALLED = 1002;
	private final JalvaTiaService service;

	public ServiceMessageHandler(JalvaTiaService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CHECK_PACKAGE:
			boolean installed = service.isPackageInstalled(msg.getData().getString("package"));
			service.replyMessage(msg, installed ? REPLY_INSTALLED : REPLY_NOT_INSTALLED);
			break;
		case MSG_STOP:
			service.replyAndStop(msg);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
