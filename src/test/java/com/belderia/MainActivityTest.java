/*
 * Runs under Robolectric to check that the app's launch intent names MainActivity, and that the
 * created activity shows a root TextView reading BeldeRia.
 */
package com.belderia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensMainActivityShowingItsComponent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // The class is loaded from the intent's component name, so the test starts what the
        // launcher would start.
        Class<? extends Activity> named = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(named, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This relies on the stub ReactActivity making a TextView the only child of the content
        // frame; any other root view would fail this cast.
        TextView root = (TextView) content.getChildAt(0);
        System.out.println("MainActivity shows: " + root.getText());
        assertEquals("BeldeRia", root.getText().toString());
    }
}
