/*
 * Not a test but a runner: it resolves the launcher activity through the package manager and
 * starts it under Robolectric. It then idles the main looper so posted work runs, and prints the
 * visible view tree with ids and texts.
 */
package com.welverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: plays the device. It asks the package manager for the launcher intent,
 * starts that activity and prints each shown view. Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context cx = RuntimeEnvironment.getApplication();
		Intent launcher = cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity act = Robolectric.buildActivity(cls, launcher).setup().get();
		// Runs the tasks posted during setup, so the printed tree is what the screen shows after
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + cls.getSimpleName());
		print(act.getWindow().getDecorView(), "");
	}

	private void print(View v, String indent) {
		// Hidden or gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Views without an id print "-"; ids above zero are turned into their resource entry
		// names.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + id + " " + v.getClass().getSimpleName() + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
