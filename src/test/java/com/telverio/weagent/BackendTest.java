package com.telverio.weagent;

import backend.Backend;

import com.telverio.weagent.app.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base of the tests against the backend stand-in: one stand-in for each test class, with fresh state, and each
 * test starts with MyApplication's static flags as a freshly started app has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.startAsProxy();
	}

	@Before
	public void freshApp() throws Exception {
		MyApplication.setLocationPointChange(false);
		MyApplication.isDiplomaValid("");
		MyApplication.setIsFirstRun(false);
		MyApplication.setIsSearchAfterSettingChange(false);
		MyApplication.setRadarSearchFlag(true);
		MyApplication.setPath("");
		MyApplication.locateMode = MyApplication.MODE_SELF_LOCATE;
		MyApplication.setSwitchButtonState(false);
		MyApplication.setPasswordChange(false);
		Field activities = MyApplication.class.getDeclaredField("activityList");
		activities.setAccessible(true);
		((List<?>) activities.get(null)).clear();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}
}
