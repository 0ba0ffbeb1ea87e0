// Replacement for the missing EnvironmentUtil class of the interstitial ad SDK (com.jalvatia): where the SDK keeps its files: the given folder, or the app's own files folder when none is given.
package com.jalvatia.util;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files: the given folder, or the app's own files folder when none is given.
 */
public class EnvironmentUtil {
	static File dataDir;

	public static void init(Context context, File dir) {
		dataDir = dir != null ? dir : context.getFilesDir();
	}
}
