package com.pelrivik.reminder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each test runs as one process of the app on a phone (see Host). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startProcess() throws Exception {
		Host.androidRetrofit();
	}

	@After
	public void endProcess() throws Exception {
		Host.endProcess();
	}
}
