// Stand-in for the Baidu map SDK's initializer: the map and search stand-ins need no setting up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context ctx) {
	}
}
