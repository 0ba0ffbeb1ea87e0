package com.telverio.weagent;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests against the backend stand-in: one stand-in for each test class, with fresh state. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.startAsProxy();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}
}
