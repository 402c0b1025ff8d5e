/*
 * Launches the activity once as a plain run. It asserts nothing, so it passes unless creation
 * throws.
 */
package com.sellerio.dmbj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app's start: launches DMKapaiAndroid under Robolectric (mvn test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Sends Android log output, such as Lua's lines, to standard output so that the run shows
		// it.
		ShadowLog.stream = System.out;
		DMKapaiAndroid activity = Robolectric.setupActivity(DMKapaiAndroid.class);
		System.out.println("Started " + activity.getComponentName().flattenToShortString());
	}
}
