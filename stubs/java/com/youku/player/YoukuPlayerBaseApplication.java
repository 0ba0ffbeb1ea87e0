// Stand-in for the Youku player SDK's base Application: the app's Application extends it.
package com.youku.player;

import android.app.Application;

public abstract class YoukuPlayerBaseApplication extends Application {
	public abstract String configDownloadPath();
}
