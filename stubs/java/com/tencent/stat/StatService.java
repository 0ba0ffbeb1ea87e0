// Stand-in for the Tencent analytics SDK: custom events go nowhere.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {
	public static void trackCustomKVEvent(Context context, String event, Properties properties) {
	}
}
