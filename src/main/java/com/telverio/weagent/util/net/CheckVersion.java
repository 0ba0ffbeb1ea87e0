/*
 * Runs a version check in the background and, when the server answers with the new-version code,
 * shows a dialog with three choices: open the download address, stop future checks, or postpone.
 * When the stored preference says no check is needed, the request is skipped entirely, so
 * onPostExecute receives null and does nothing.
 */
package com.telverio.weagent.util.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;

import org.json.JSONObject;

/**
 * 版本检测: 向服务器提交当前版本号, 有新版本时提示下载.
 */
public class CheckVersion extends AsyncTask<String, Void, JSONObject> {
	/** 有新版本 */
	public static final String NEW_VERSION = "110100";
	private Activity activity;

	public CheckVersion(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		if (!SharedPreferenceUtil.getInstance().getIsNeedCheckVersion()) {
			return null;
		}
		// params[0] must be passed to execute; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		return RequestServer.CheckVersion(activity, params[0]);
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		// The dialog is also skipped while the activity is finishing, because it has to be
		// attached to that activity's window.
		if (response == null || !NEW_VERSION.equals(response.optString("code")) || activity.isFinishing()) {
			return;
		}
		JSONObject result = response.optJSONObject("result");
		// A missing result becomes an empty object, so optString yields "" for the version,
		// description and url instead of throwing.
		if (result == null) {
			result = new JSONObject();
		}
		final String url = result.optString("url");
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + result.optString("version"))
				.setMessage(result.optString("description"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This turns off the flag read in doInBackground, so later runs return
						// null at once.
						SharedPreferenceUtil.getInstance().setIsNeedCheckVersion("isNeedCheckVision", false);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
