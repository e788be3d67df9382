/*
 * Drives the motion-alarm screens against the simulated cameras and checks each screen against
 * what the camera then reports through Manage.motion. Each test starts from
 * Manage.mainWithCameras. It opens Alarm_Setting from a list row's more button or from an intent
 * carrying avindex, cid and position, or it builds event_setting, and then compares the shown rows
 * with the camera's enable and sensitivity. Camera state lasts the whole run, so restoreCamera
 * puts NVR channels 2-4 back after every test. Tests that slow a camera raise its answerMs inside
 * a try and set it back to 0 in finally. Background work is awaited with TestApp.waitFor, and
 * running() tells whether event_setting's threads are still on some thread's stack.
 */
package com.jaldavik.camguardian.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.Alarm_Setting;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.event_setting;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.view.SlideSwitchView;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IotcManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

/** Jobs 7-8: motion alarm of one channel (Alarm_Setting), motion settings of all cameras (event_setting). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * The three chosen-row markers from low to high sensitivity; shownRow reports them as 1, 2 and
     * 3.
     */
    private static final int[] ROWS = {R.id.img_event1, R.id.img_event2, R.id.img_event3};

    /** The NVR's channels 2-4 as the camera data file has them. */
    @After
    public void restoreCamera() {
        Manage.allowTap(); // a tap of this test must not swallow the next test's login tap
        // Camera channels are 1-based while DeviceModel cids start at 0, so row(NVR, 2) is camera
        // channel 3 and row(NVR, 1) is channel 2.
        Manage.setMotion(Manage.NVR, 2, 0, 50);
        Manage.setMotion(Manage.NVR, 3, 1, 90);
        Manage.setMotion(Manage.NVR, 4, 0, 10);
    }

    @Test
    public void alarmSettingReadsWritesAndReturnsState() {
        // Channel 3 starts enabled at 90 (see restoreCamera), which the list row reflects as an
        // open alarm.
        MainActivity main = Manage.mainWithCameras();
        DeviceModel yard = Manage.row(Manage.NVR, 2);
        int position = AppConfig.list.indexOf(yard);
        assertTrue(yard.getis_open_alarm());
        // The tap goes through Manage.tap so the one-second click guard does not drop it; the more
        // button starts Alarm_Setting for a result.
        Manage.tap(Manage.rowView(main, position).findViewById(R.id.lv_more));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Alarm_Setting.class.getName(), started.intent.getComponent().getClassName());

        Alarm_Setting alarm = open(started.intent);
        SlideSwitchView on = (SlideSwitchView) alarm.findViewById(R.id.mSlideSwitchView);
        assertTrue(on.getChecked());
        // Level 90 is above 66, so the high row (3) is the one marked.
        assertEquals(3, shownRow(alarm));
        // Choosing the low row writes 20 and leaves the alarm enabled.
        alarm.findViewById(R.id.lv_show1).performClick();
        assertArrayEquals(new int[] {1, 20}, Manage.motion(Manage.NVR, 3));
        // Turning the switch off keeps the last sensitivity, so the camera reports {0, 20}.
        on.performClick();
        assertArrayEquals(new int[] {0, 20}, Manage.motion(Manage.NVR, 3));

        // liveback sets result code 500, and handing that result to main must clear the row's
        // open-alarm flag to match the switch.
        alarm.liveback(null);
        assertEquals(500, shadowOf(alarm).getResultCode());
        shadowOf(main).receiveResult(started.intent, 500, shadowOf(alarm).getResultIntent());
        assertFalse(yard.getis_open_alarm());
    }

    /** Camera level -> row: 1-33 low, 34-66 middle, anything else high; row -> camera level: 20, 50, 90. */
    @Test
    public void sensitivityLevelsMapBothWays() {
        Manage.mainWithCameras();
        int av = IotcManager.getAvindex(Manage.row(Manage.NVR, 3), RuntimeEnvironment.getApplication());
        // The screen is opened directly on NVR channel 4; the intent's cid is the same 1-based
        // channel that motion(NVR, 4) reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Alarm_Setting.class)
                .putExtra("avindex", av).putExtra("cid", 4).putExtra("position", -1);
        // Pairs of {camera level, expected row}: 33 and 34 sit on the low/middle edge, 66 and 67
        // on the middle/high edge, and 0 falls outside 1-66, so it shows high.
        int[][] levels = {{1, 1}, {33, 1}, {34, 2}, {66, 2}, {67, 3}, {0, 3}};
        for (int[] level : levels) {
            Manage.setMotion(Manage.NVR, 4, 1, level[0]);
            // A fresh screen is opened on each pass because the level is read only when the screen
            // opens.
            assertEquals("level " + level[0], level[1], shownRow(open(intent)));
        }
        Alarm_Setting alarm = open(intent);
        for (int i = 0; i < 3; i++) {
            // Row i writes 20, 50 or 90 and keeps enable at 1, which the last loop pass left set.
            alarm.findViewById(new int[] {R.id.lv_show1, R.id.lv_show2, R.id.lv_show3}[i]).performClick();
            assertArrayEquals(new int[] {1, new int[] {20, 50, 90}[i]}, Manage.motion(Manage.NVR, 4));
        }
    }

    /** A tap on a row does not hold the screen while a slow camera (4 s) answers the change. */
    @Test
    public void alarmSettingTapDoesNotWaitForASlowCamera() {
        Manage.mainWithCameras();
        int av = IotcManager.getAvindex(Manage.row(Manage.NVR, 3), RuntimeEnvironment.getApplication());
        Alarm_Setting alarm = open(new Intent(RuntimeEnvironment.getApplication(), Alarm_Setting.class)
                .putExtra("avindex", av).putExtra("cid", 4).putExtra("position", -1));
        // Reaches IOTCAPIs' static cams map by reflection and makes the NVR take 4000 ms to
        // answer; the finally block restores 0 even if the click throws.
        Object cam = ((Map<?, ?>) Manage.get(IOTCAPIs.class, null, "cams")).get(Manage.NVR);
        Manage.set(cam.getClass(), cam, "answerMs", 4000);
        long start = System.currentTimeMillis();
        try {
            alarm.findViewById(R.id.lv_show2).performClick();
        } finally {
            Manage.set(cam.getClass(), cam, "answerMs", 0);
        }
        // Returning within 2000 ms shows that the click did not wait out the 4 s answer.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // Channel 4 keeps enable 0 from restoreCamera and now holds the middle level, 50.
        assertArrayEquals(new int[] {0, 50}, Manage.motion(Manage.NVR, 4));
    }

    @Test
    public void eventSettingReadsConnectedCamerasAndWritesOnLeaving() {
        Manage.mainWithCameras();
        // front is FRONT channel 1, garage is NVR channel 2 (off, 50) and office is NVR channel 4
        // (off, 10).
        DeviceModel front = Manage.row(Manage.FRONT, 0), garage = Manage.row(Manage.NVR, 1), office = Manage.row(Manage.NVR, 3);
        ActivityController<event_setting> screen = Robolectric.buildActivity(event_setting.class).setup();
        // The screen reads the cameras on background threads, so the test waits for two values it
        // knows.
        TestApp.waitFor("the cameras' settings", () -> front.getSensitivity() == 50 && office.getSensitivity() == 10);
        assertEquals(1, front.getEnable());
        assertEquals(0, garage.getEnable());
        assertEquals(50, garage.getSensitivity());

        ListView lv = (ListView) screen.get().findViewById(R.id.listView1_setting);
        int at = AppConfig.list.indexOf(garage);
        View row = lv.getAdapter().getView(at, null, lv);
        // button3 is disabled while garage's alarm is off; button2_ turns the alarm on, and one
        // click on button3 then moves 50 to 90.
        assertFalse(row.findViewById(R.id.button3).isEnabled());
        row.findViewById(R.id.button2_).performClick();
        row.findViewById(R.id.button3).performClick();
        // The view is fetched again because the adapter rebuilds a row from its model.
        assertTrue(lv.getAdapter().getView(at, null, lv).findViewById(R.id.button3).isEnabled());

        screen.get().back(null);
        // Settings are written only on leaving, so the test waits for garage's {1, 90}; front and
        // office come back unchanged.
        screen.pause().stop();
        TestApp.waitFor("the write", () -> Arrays.equals(new int[] {1, 90}, Manage.motion(Manage.NVR, 2)));
        assertArrayEquals(new int[] {1, 50}, Manage.motion(Manage.FRONT, 1));
        assertArrayEquals(new int[] {0, 10}, Manage.motion(Manage.NVR, 4));
    }

    /** Leaving while a slow NVR (3 s) is still being read writes back what was read, not the unread rows' zeros. */
    @Test
    public void eventSettingLeftWhileReadingKeepsTheCamerasSettings() {
        Manage.mainWithCameras();
        DeviceModel front = Manage.row(Manage.FRONT, 0);
        Object cam = ((Map<?, ?>) Manage.get(IOTCAPIs.class, null, "cams")).get(Manage.NVR);
        Manage.set(cam.getClass(), cam, "answerMs", 3000);
        try {
            ActivityController<event_setting> screen = Robolectric.buildActivity(event_setting.class).setup();
            // Three groups means the list is known while the slow NVR (3 s) is still answering, so
            // the screen is left mid-read.
            TestApp.waitFor("the cameras grouped", () -> screen.get().grouping.size() == 3);
            screen.pause().stop();
            // Done means front's value has arrived and no stack holds either reader or writer
            // thread class.
            TestApp.waitFor("the read and the write", () -> front.getSensitivity() == 50 && !running(event_setting.GstThread.class)
                    && !running(event_setting.GstThread_1.class));
        } finally {
            Manage.set(cam.getClass(), cam, "answerMs", 0);
        }
        // NVR channels 1 and 3 keep {1, 20} and {1, 90}; writing unread rows as zeros would fail
        // here.
        assertArrayEquals(new int[] {1, 20}, Manage.motion(Manage.NVR, 1));
        assertArrayEquals(new int[] {1, 90}, Manage.motion(Manage.NVR, 3));
    }

    /** Front Door goes offline after the list connected it; it is read after the NVR (the screen's uuid order). */
    @Test
    public void eventSettingReadsNothingForACameraThatWentOffline() {
        Manage.mainWithCameras();
        DeviceModel front = Manage.row(Manage.FRONT, 0);
        @SuppressWarnings("unchecked")
        Map<String, Object> cams = (Map<String, Object>) Manage.get(IOTCAPIs.class, null, "cams");
        // Taking FRONT out of the cams map makes it unreachable; closing the list's session for it
        // from sidMap drops the live connection.
        Object cam = cams.remove(Manage.FRONT);
        try {
            IOTCAPIs.IOTC_Session_Close(IotcManager.sidMap.get(Manage.FRONT));
            Robolectric.buildActivity(event_setting.class).setup();
            // Front is read after the NVR, so once the reader is gone and office shows 10, Front's
            // turn has passed.
            TestApp.waitFor("the settings to be read", () -> !running(event_setting.GstThread.class) && Manage.row(Manage.NVR, 3).getSensitivity() == 10);
            assertEquals(0, front.getSensitivity());
        } finally {
            cams.put(Manage.FRONT, cam);
        }
    }

    /**
     * Scans every live thread's stack for a frame of class c; for nested classes getName gives the
     * Outer$Inner form that stack frames carry.
     */
    private static boolean running(Class<?> c) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) if (e.getClassName().equals(c.getName())) return true;
        }
        return false;
    }

    private static Alarm_Setting open(Intent intent) {
        // setup() runs create, start and resume, which starts the screen's read of the camera.
        Alarm_Setting alarm = Robolectric.buildActivity(Alarm_Setting.class, intent).setup().get();
        // The loading view goes away once the reply is shown; the data layout must then be
        // visible.
        TestApp.waitFor("the camera's setting", () -> alarm.findViewById(R.id.re_loadview).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.all_data_layout).getVisibility());
        return alarm;
    }

    /** 1, 2 or 3: the sensitivity row marked as chosen (0 if none). */
    private static int shownRow(Alarm_Setting alarm) {
        int shown = 0;
        // Visible markers are joined as decimal digits, so rows 1 and 3 both shown gives 13, and
        // no assertEquals against a single row 1, 2 or 3 passes.
        for (int i = 0; i < 3; i++) if (alarm.findViewById(ROWS[i]).getVisibility() == View.VISIBLE) shown = shown * 10 + i + 1;
        return shown;
    }
}
