/*
 * Stand-in for android.test.AndroidTestCase, which android-all lacks (the served
 * com.google.android:android-test jar only throws "Stub!"): a JUnit 3 TestCase holding the Context
 * that a runner hands in with setContext(), so com.daltaza.test's checks compile and can run.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
