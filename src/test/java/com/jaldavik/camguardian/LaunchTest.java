/*
 * Starts the app the way a launcher would. It asks the package manager for the launch intent,
 * loads the activity class that intent names, and runs it through Robolectric's full lifecycle. It
 * then checks for the login screen's two text fields and visible login button, and prints every
 * shown text and hint in the view tree.
 */
package com.jaldavik.camguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavik.camguardian.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the launcher that the manifest names, opened as Android would open it. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        // Starts the shared CloudService before any screen is built.
        TestApp.service();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        // Null here means the manifest names no launcher activity for the package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains posted main-thread work before the screen is inspected.
        ShadowLooper.idleMainLooper();
        assertEquals("com.jaldavik.camguardian.activity.LoginActivity", activity.getClass().getName());
        assertTrue(activity.findViewById(R.id.anvizid) instanceof EditText);
        assertTrue(activity.findViewById(R.id.anvizpwd) instanceof EditText);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button4_login).getVisibility());
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            String hint = text.getHint() == null ? "" : text.getHint().toString();
            if (shown.length() > 0 || hint.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown + (hint.length() > 0 ? " [" + hint + "]" : ""));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
