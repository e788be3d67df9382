package com.jaldavik.camguardian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.widget.EditText;

import com.jaldavik.camguardian.activity.LoginActivity;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.util.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cloudservice.CloudService;

/** What the tests share: the cloud service stand-in, waiting on the app's threads, and the demo login. */
public final class TestApp {

    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo123";

    private static CloudService service;

    private TestApp() {
    }

    /** The service stand-in, started once for the test run. */
    public static synchronized CloudService service() {
        if (service == null) {
            service = CloudService.start();
        }
        return service;
    }

    /** Runs the main looper until the condition holds; the app's AbTask work runs on other threads meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** A phone with OpenGL ES 2.0, which the video screens need to make their renderer (Utility.detectOpenGLES20). */
    public static void openGles20() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    /** Lets the next guarded tap through: CommonUtils.isFastDoubleClick ignores taps within 1 s of the last one (real time here). */
    public static void allowClick() {
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
    }

    /** Logs in through the login screen; returns the intent of the screen it opens, or null after an error toast. */
    public static Intent login(String email, String password) {
        service();
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        allowClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tokenStored();
        login.findViewById(R.id.button_in).performClick();
        ((EditText) login.findViewById(R.id.anvizid)).setText(email);
        ((EditText) login.findViewById(R.id.anvizpwd)).setText(password);
        login.findViewById(R.id.button4_login).performClick();
        waitFor("login to open the device list", () -> started(login) != null || ShadowToast.getLatestToast() != null);
        allowClick();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens the device list with the login's intent; waits until it holds this screen's rows, not an earlier test's. */
    public static MainActivity mainWithRows(Intent login) {
        AppConfig.list = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        waitFor("the device list", () -> AppConfig.list != null && !AppConfig.list.isEmpty());
        return main;
    }

    /** Waits, as a user typing would, until the login screen's own token request (LoginActivity.getToken) has stored its token. */
    public static void tokenStored() {
        SharedPreferences tokens = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        waitFor("the login screen's token", () -> !tokens.getString("token", "").isEmpty());
    }

    public static Intent login() {
        Intent main = login(EMAIL, PASSWORD);
        assertTrue(main != null && MainActivity.class.getName().equals(main.getComponent().getClassName()));
        return main;
    }
}
