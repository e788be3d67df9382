package com.jaldavik.camguardian.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.My_device;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.view.RoundProgressBar;
import com.tutk.IOTC.IOTCAPIs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeSet;

import cloudservice.CloudService;

/** Job 5's firmware upgrade on My devices, and what the screen makes of each failure the camera reports. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    @After
    public void restore() {
        Manage.allowTap(); // a tap of this test must not swallow the next test's login tap
        Manage.resetFirmware();
    }

    @Test
    public void upgradeShowsProgressAndEndsOnNewVersion() throws Exception {
        Manage.mainWithCameras();
        My_device my = Robolectric.buildActivity(My_device.class).setup().get();
        View row = frontRow(my);
        assertEquals(View.VISIBLE, row.findViewById(R.id.update).getVisibility());
        RoundProgressBar ring = (RoundProgressBar) row.findViewById(R.id.roundProgressBar5);
        Object state = Manage.get(CloudService.class, TestApp.service(), "state");
        JSONObject ipc = ((JSONObject) Manage.get(state.getClass(), state, "firmware")).getJSONObject("IPC100");
        String version = ipc.getString("version");
        ipc.put("version", "V1.0.3"); // the service has nothing newer than the camera
        try {
            Manage.tap(row.findViewById(R.id.update));
            TestApp.waitFor("the answer", () -> ring.getVisibility() == View.GONE);
            assertEquals(my.getString(R.string.atest_version), ShadowToast.getTextOfLatestToast());
        } finally {
            ipc.put("version", version);
        }
        Manage.tap(row.findViewById(R.id.update));
        assertEquals(View.VISIBLE, ring.getVisibility());
        TreeSet<Integer> shown = new TreeSet<Integer>();
        TestApp.waitFor("the upgrade", () -> {
            shown.add((Integer) Manage.get(RoundProgressBar.class, ring, "progress"));
            return ring.getVisibility() == View.GONE;
        });
        assertEquals(my.getString(R.string.upgrade_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(my.getString(R.string.Equipment_is_upgrading)));
        assertEquals("[0, 25, 50, 100]", shown.toString());
        assertEquals("V1.0.5", Manage.cameraVersion(Manage.FRONT));
    }

    /** A two-digit minor version is newer than a one-digit one with more parts: V2.10 after V2.1.0. */
    @Test
    public void updateOfferedForTwoDigitMinorVersion() throws Exception {
        Object state = Manage.get(CloudService.class, TestApp.service(), "state");
        JSONObject nvr = ((JSONObject) Manage.get(state.getClass(), state, "firmware")).getJSONObject("NVR400");
        String version = nvr.getString("version");
        try {
            nvr.put("version", "V2.10");
            Manage.mainWithCameras();
            My_device my = Robolectric.buildActivity(My_device.class).setup().get();
            assertEquals(View.VISIBLE, row(my, Manage.NVR).findViewById(R.id.update).getVisibility());
        } finally {
            nvr.put("version", version);
        }
    }

    /**
     * The camera fetches the firmware the service names and checks its size: a file the server does not serve is
     * "download failed" (-1), a file of another size than announced "check failed" (-2), each its only message;
     * a camera that reports another version is sent no update; a camera already upgrading refuses (FFFFFFFF);
     * with no network the camera cannot be reached. Each leaves the row ready, and the next upgrade succeeds.
     */
    @Test
    public void failuresShowTheirMessages() throws Exception {
        Manage.mainWithCameras();
        My_device my = Robolectric.buildActivity(My_device.class).setup().get();
        View row = frontRow(my);
        Object state = Manage.get(CloudService.class, TestApp.service(), "state");
        JSONObject ipc = ((JSONObject) Manage.get(state.getClass(), state, "firmware")).getJSONObject("IPC100");
        String file = ipc.getString("file");
        int size = ipc.getInt("size");
        try {
            ipc.put("file", "missing/" + file); // a path the server does not serve
            upgrade(my, row, R.string.download_failed);
            String apk = ((JSONObject) Manage.get(state.getClass(), state, "app")).getString("file");
            ipc.put("file", "wrong/" + apk); // serves the app package, not the announced firmware size
            upgrade(my, row, R.string.Check_failure);
        } finally {
            ipc.put("file", file);
        }
        Object cam = ((Map<?, ?>) Manage.get(IOTCAPIs.class, null, "cams")).get(Manage.FRONT);
        Manage.set(cam.getClass(), cam, "version", "V1.0.4");
        upgrade(my, row, R.string.Equipment_upgrade);
        assertTrue(ShadowToast.showedToast(my.getString(R.string.transformation_fails)));
        assertFalse(ShadowToast.showedToast(my.getString(R.string.download_failed)));
        Manage.resetFirmware();
        // another upgrade is already running on the camera
        byte[] req = new byte[260];
        byte[] url = ("http://app.service.camapp.example/download/" + file).getBytes();
        System.arraycopy(url, 0, req, 0, url.length);
        req[256] = (byte) size;
        req[257] = (byte) (size >> 8);
        req[258] = (byte) (size >> 16);
        assertArrayEquals(new byte[4], Manage.ioctl(Manage.FRONT, 0x2402, req));
        ShadowToast.reset();
        Manage.tap(row.findViewById(R.id.update));
        TestApp.waitFor("the refusal", () -> ShadowToast.showedToast(my.getString(R.string.Equipment_upgrade)));
        TestApp.waitFor("the row reset", () -> row.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        ConnectivityManager cm = (ConnectivityManager) my.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        ShadowToast.reset();
        Manage.tap(row.findViewById(R.id.update));
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            TestApp.waitFor("no connection", () -> ShadowToast.showedToast(my.getString(R.string.Connect_d_f)));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        TestApp.waitFor("the row reset", () -> row.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        Manage.resetFirmware();
        ShadowToast.reset();
        Manage.tap(row.findViewById(R.id.update));
        TestApp.waitFor("the upgrade", () -> row.findViewById(R.id.roundProgressBar5).getVisibility() == View.GONE);
        assertEquals(my.getString(R.string.upgrade_successful), ShadowToast.getTextOfLatestToast());
    }

    private static void upgrade(My_device my, View row, int message) {
        ShadowToast.reset();
        Manage.tap(row.findViewById(R.id.update));
        TestApp.waitFor(my.getString(message), () -> row.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals(my.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.roundProgressBar5).getVisibility());
    }

    /** Row AAAA as the list shows it (the upgrade thread updates the shown row). */
    private static View frontRow(My_device my) {
        return row(my, Manage.FRONT);
    }

    private static View row(My_device my, String uuid) {
        ListView lv = (ListView) my.findViewById(R.id.listView1);
        TestApp.waitFor("my devices", () -> lv.getAdapter().getCount() >= 3 && lv.getChildCount() >= 3);
        for (int i = 0; i < lv.getChildCount(); i++) {
            DeviceModel m = (DeviceModel) lv.getAdapter().getItem(lv.getFirstVisiblePosition() + i);
            if (m.getUuid().equals(uuid)) return lv.getChildAt(i);
        }
        assertNotNull(null);
        return null;
    }
}
