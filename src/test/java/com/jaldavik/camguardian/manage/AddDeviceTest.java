/*
 * Tests the ways of adding a camera, driving each screen under Robolectric: a QR code made with
 * ZXing for Manage.FREE is handed to the scan screen through a system property, the manual add
 * screen binds a typed or passed UID, and the LAN search lists cameras whose tap opens manual add.
 * The screens pass the UID on as the "code" extra, and ManualActivity started with one binds on
 * its own and returns to MainActivity. The bind errors are checked through the toast each refusal
 * shows. Manage and TestApp hold the shared login, service and tap state, so every test ends by
 * allowing taps again and unbinding Manage.FREE.
 */
package com.jaldavik.camguardian.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.Localsearch;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.ManualActivity;
import com.jaldavik.camguardian.activity.MipcaActivityCapture;
import com.jaldavik.camguardian.app.AppConfig;
import com.tutk.IOTC.ThreadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** Jobs 1-3 of the device management issue: QR scan, manual add, LAN search; and the bind rules. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @After
    public void takeFreeCameraOff() {
        Manage.allowTap(); // a tap of this test must not swallow the next test's login tap
        // Two of the tests bind Manage.FREE, so it is unbound after every test and the next bind
        // of it starts fresh.
        Manage.unbind(Manage.FREE);
    }

    @Test
    public void scannedCodeBindsCameraAndListShowsIt() throws Exception {
        File png = File.createTempFile("scan", ".png");
        png.deleteOnExit();
        // Encodes the UID itself as a 240 by 240 QR code.
        BitMatrix m = new QRCodeWriter().encode(Manage.FREE, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Dark modules become black pixels and the rest white.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(img, "png", png);
        // Set to the picture's path before the scan screen is built; it is cleared at the end of
        // the test.
        System.setProperty("camapp.camera.image", png.getPath());
        // silent ringer: the scan screen only vibrates
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);

        MainActivity main = Manage.mainWithCameras();
        // The add control sits in the last row of the device list.
        Manage.tap(Manage.rowView(main, AppConfig.list.size() - 1).findViewById(R.id.dev_add_list));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // The scan only starts once its preview surface is reported as created.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        TestApp.waitFor("a decoded code", () -> TestApp.started(capture) != null);
        Intent manual = shadowOf(capture).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals(Manage.FREE, manual.getStringExtra("code"));
        // The scan screen closes after handing on the code.
        assertTrue(capture.isFinishing());

        // Taps are allowed again before manual add, which binds by itself when it gets a code.
        Manage.allowTap();
        ManualActivity add = Robolectric.buildActivity(ManualActivity.class, manual).setup().get();
        TestApp.waitFor("the bind", () -> TestApp.started(add) != null);
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        Manage.main(back);
        assertEquals("IPC", Manage.row(Manage.FREE, 0).getName());
        // The new row carries the default name "IPC".
        assertEquals(1, Manage.row(Manage.FREE, 0).getConnecting());
        System.clearProperty("camapp.camera.image");
    }

    @Test
    public void scanScreenSaysWhenTheCameraIsBusy() {
        System.setProperty("camapp.camera.busy", "true");
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        try {
            MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
            capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
            // A busy camera is reported with the scan_failed toast.
            assertEquals(capture.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Cleared in finally so the busy flag never leaks into another test.
            System.clearProperty("camapp.camera.busy");
        }
    }

    @Test
    public void manualAddRefusesEmptyUidAndBindsTypedOne() throws Exception {
        TestApp.login();
        ManualActivity add = Robolectric.buildActivity(ManualActivity.class).setup().get();
        EditText uid = (EditText) add.findViewById(R.id.uuid);
        EditText name = (EditText) add.findViewById(R.id.name);
        assertEquals("IPC", name.getText().toString());
        // Blank space alone counts as an empty UID.
        uid.setText("  ");
        // Taps are allowed again before each save.
        Manage.allowTap();
        add.save(null);
        assertEquals(add.getString(R.string.uuidNotEmpty), ShadowToast.getTextOfLatestToast());
        // A refused save starts nothing.
        assertNull(TestApp.started(add));

        uid.setText(Manage.FREE);
        name.setText("Porch");
        Manage.allowTap();
        add.save(null);
        TestApp.waitFor("the bind", () -> TestApp.started(add) != null);
        assertEquals(add.getString(R.string.Binding_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), TestApp.started(add).getComponent().getClassName());
        // The name typed on the screen is the one the service keeps for the camera.
        assertEquals("Porch", Manage.serviceName(Manage.FREE, 0));
    }

    @Test
    public void lanSearchListsCamerasAndTapOpensManualAdd() {
        // The IOTC layer is initialised before the search screen needs it.
        new ThreadManager().iotcInit();
        Localsearch search = Robolectric.buildActivity(Localsearch.class).setup().get();
        ListView lv = (ListView) search.findViewById(R.id.lv_localsearch);
        TestApp.waitFor("search results", () -> lv.getAdapter().getCount() > 0);
        Set<String> found = new HashSet<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            found.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.localsearch_item_id_two)).getText().toString());
        }
        // Four distinct UIDs are expected, Manage.FREE and Manage.FRONT among them; the set is
        // printed if the check fails.
        assertTrue(found.toString(), found.contains(Manage.FREE) && found.contains(Manage.FRONT) && found.size() == 4);
        int at = 0;
        while (!Manage.FREE.equals(((Map<?, ?>) lv.getAdapter().getItem(at)).get("uuid_search"))) at++;
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
        Intent manual = shadowOf(search).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), manual.getComponent().getClassName());
        // The tapped camera's UID reaches manual add as its "code" extra.
        assertEquals(Manage.FREE, manual.getStringExtra("code"));
    }

    /**
     * The service refuses an unknown UID (400) and a camera already on this account (401), or answers with an empty
     * body; the screen shows why.
     */
    @Test
    public void bindRefusesUnknownAndDuplicateUid() {
        TestApp.login();
        // Each case pairs a UID with the name of the string resource for its refusal; FRONT is
        // already on the account, so the service answers 401.
        String[][] cases = {{"ZZZZ0000ZZZZ0000ZZZZ", "e400"}, {Manage.FRONT, "e401"}};
        for (String[] c : cases) {
            Manage.allowTap();
            ManualActivity add = Robolectric.buildActivity(ManualActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ManualActivity.class).putExtra("code", c[0])).setup().get();
            // The refusal text is looked up by its resource name, so each case compares against
            // the text the screen would show.
            String want = add.getString(add.getResources().getIdentifier(c[1], "string", add.getPackageName()));
            TestApp.waitFor(c[1], () -> want.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(TestApp.started(add));
        }
        // From here the service answers the bind with an empty body.
        TestApp.service().answerBlank("device/bind");
        Manage.allowTap();
        ManualActivity add = Robolectric.buildActivity(ManualActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManualActivity.class).putExtra("code", Manage.FREE)).setup().get();
        // An empty answer shows the server_Response_failure toast, and no screen is started.
        TestApp.waitFor("an empty answer", () -> add.getString(R.string.server_Response_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestApp.started(add));
    }
}
