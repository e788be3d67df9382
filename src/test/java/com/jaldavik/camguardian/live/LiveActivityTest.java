/*
 * These Robolectric tests drive the live-view screen and its swiping fragment against the test
 * app's cameras. Each test fetches a device row from the service, opens the screen with it, and
 * waits on the GL renderer's frame counter. It then clicks buttons and checks pictures, files
 * under the media folders, dialogs, decoder engine indexes or toasts. setUp resets the shared
 * static state before every test. tearDown destroys the screen held in controller, then waits
 * until no thread runs code of a class nested in LiveActivity, so one test's stream threads cannot
 * reach the next test.
 */
package com.jaldavik.camguardian.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.LiveActivity;
import com.jaldavik.camguardian.activity.Live_Activity1;
import com.jaldavik.camguardian.adapter.DeviceAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.jnidecoder.Decoder;
import com.opengles.GLFrameRenderer;
import com.opengles.GLFrameSurface;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IotcManager;

import org.freedesktop.gstreamer.GStreamer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Live view (issue 6): LiveActivity opened as a device row opens it, against the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Matched against each row's uuid, used as the key into IotcManager.sidMap, and expected as
     * the prefix of the snapshot and recording file names.
     */
    private static final String FRONT_DOOR = "AAAA1111BBBB2222CCCC";
    /** One sub-stream frame of the stand-in camera as the decoder keeps it: "I420", w, h, 64x48 I420. */
    private static final int SUB_FRAME = 8 + 64 * 48 * 3 / 2;

    /**
     * Set by open(Intent) and read by tearDown; a test that destroys the screen itself sets it
     * back to null so tearDown skips it.
     */
    private ActivityController<LiveActivity> controller;

    @Before
    public void setUp() {
        TestApp.service();
        IotcManager.IOTCInit();
        // A static flag that outlives a test, so it is set again here each time; the P-frame test
        // turns it off before opening the screen.
        AppConfig.AUTOPLAY = true;
        TestApp.openGles20();
        // What login stores for the user: LiveActivity files media under the "name" key.
        RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", 0).edit()
                .putInt("userid", 10001).putString("name", TestApp.EMAIL).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Going through pause and stop down to destroy is what ends the stream threads the
            // next line waits for.
            controller.pause().stop().destroy();
        }
        TestApp.waitFor("the live view's threads to end", () -> !liveThreadsRunning());
    }

    /** The demo user's row for a camera, fetched and parsed as MainActivity does (service data: Front Door has both streams and audio). */
    private static DeviceModel row(String uuid) {
        DeviceController devices = new DeviceController(RuntimeEnvironment.getApplication());
        // The userid in the request is read back from the prefs setUp wrote (10001), so setUp must
        // run before any row is fetched.
        String reply = devices.getDevice_cid_List("{\"params\":{\"userid\":"
                + AppConfig.getUserID(RuntimeEnvironment.getApplication()) + "}}");
        for (DeviceModel m : devices.getData(reply)) {
            if (m.getUuid().equals(uuid)) return m;
        }
        // The message carries the whole reply, so a missing camera shows what the service did
        // send.
        throw new AssertionError("no row for " + uuid + " in " + reply);
    }

    private static DeviceModel frontDoor() {
        return row(FRONT_DOOR);
    }

    /** Opens the live view with the extras DeviceAdapter.Liveclick puts in. */
    private LiveActivity open(DeviceModel m) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", m);
        bundle.putInt("position_live", 0);
        intent.putExtras(bundle);
        return open(intent);
    }

    private LiveActivity open(Intent intent) {
        // setup() runs create, start and resume, so with autoplay on the stream has already
        // started when this returns.
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return controller.get();
    }

    private static GLFrameRenderer renderer(Activity a) {
        return (GLFrameRenderer) ((GLFrameSurface) a.findViewById(R.id.gl_surface_video)).getRenderer();
    }

    private static void waitPictures(GLFrameRenderer r, int more) {
        // The count is taken before waiting, so only new pictures count: at 7 with more = 10 the
        // wait ends once the count reaches 17.
        int n = r.getFrameCount();
        TestApp.waitFor(more + " more pictures at the renderer", () -> r.getFrameCount() >= n + more);
    }

    /** A click on one of the screen's buttons, past the app's one-second double-click guard. */
    private static void click(Activity a, int id) {
        TestApp.allowClick();
        assertTrue(a.findViewById(id).performClick());
    }

    private static boolean liveThreadsRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // Only nested or anonymous classes (names with "$") match, so a thread inside
                // LiveActivity's own methods is not counted.
                if (e.getClassName().startsWith(LiveActivity.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }

    /** Files in dir that were not in before. */
    private static List<File> added(File dir, List<File> before) {
        List<File> list = new ArrayList<File>(files(dir));
        // removeAll compares File objects by path, so what is left are paths that did not exist
        // before.
        list.removeAll(before);
        return list;
    }

    private static List<File> files(File dir) {
        File[] now = dir.listFiles();
        // listFiles gives null when the day folder does not exist yet, which counts here as an
        // empty folder.
        return now == null ? Arrays.<File>asList() : Arrays.asList(now);
    }

    private static void assertPicture(File png, int w, int h) throws Exception {
        // ImageIO.read returns null for a file it cannot read as an image, which the next assert
        // reports.
        BufferedImage img = ImageIO.read(png);
        assertNotNull(png + " is a PNG", img);
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
    }

    @Test
    public void openFromRowShowsTheCameraPictures() {
        LiveActivity a = open(frontDoor());
        GLFrameRenderer r = renderer(a);
        waitPictures(r, 10);
        // Idling the main looper lets UI updates the stream posted, such as hiding the loading
        // view, run before the checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, a.findViewById(R.id.video_load).getVisibility());
        // Connected on the camera's live channel (IOTC channel cid*3+0).
        assertTrue(IotcManager.avIndexMap.containsKey(IotcManager.sidMap.get(FRONT_DOOR) + "-0-0"));
        // Front Door's sub stream: 64x48, U = 64 (channel 0), V = 96 (sub).
        assertEquals(64, r.getFrameWidth());
        assertEquals(48, r.getFrameHeight());
        byte[] p = r.getPicture();
        assertEquals(64 * 48 * 3 / 2, p.length);
        // In I420 the 3072 luma bytes come first, so index 3072 is the first U byte; then come 768
        // U and 768 V bytes, 4608 in all, and the last byte is V.
        assertEquals(64, p[64 * 48] & 0xff);
        assertEquals(96, p[p.length - 1] & 0xff);
    }

    @Test
    public void stopAndPlayAgainRestartsThePictures() {
        LiveActivity a = open(frontDoor());
        GLFrameRenderer r = renderer(a);
        waitPictures(r, 3);
        // The first press stops the stream; the test waits for its threads to end so the second
        // press starts playback from a stopped state.
        click(a, R.id.lv_play);
        TestApp.waitFor("the stream to stop", () -> !liveThreadsRunning());
        click(a, R.id.lv_play);
        waitPictures(r, 5);
    }

    @Test
    public void snapshotWritesThePictureInLocalMedia() throws Exception {
        LiveActivity a = open(frontDoor());
        waitPictures(renderer(a), 3);
        File dir = new File(AppConfig.LOCALMEDIA + "/" + TestApp.EMAIL + "/" + today());
        List<File> before = files(dir);
        click(a, R.id.lv_pic);
        // The folder is listed straight after the click, so the snapshot must already be on disk
        // when performClick returns.
        List<File> made = added(dir, before);
        assertEquals(1, made.size());
        // The dots in the date are escaped so they match only literal dots; after the date come
        // only digits and ".png".
        assertTrue(made.get(0).getName().matches(FRONT_DOOR + "_" + today().replace(".", "\\.") + "\\d+\\.png"));
        assertPicture(made.get(0), 64, 48);
    }

    @Test
    public void recordWritesTheRecordingAndItsThumbnailInLocalAv() throws Exception {
        LiveActivity a = open(frontDoor());
        GLFrameRenderer r = renderer(a);
        waitPictures(r, 3);
        File dir = new File(AppConfig.LOCALAV + "/" + TestApp.EMAIL + "/" + today());
        List<File> before = files(dir);
        click(a, R.id.lv_record);
        waitPictures(r, 5);
        click(a, R.id.lv_record);
        List<File> made = added(dir, before);
        // One recording gives exactly two new files: the .mp4 and a .png thumbnail with the same
        // base name.
        assertEquals(2, made.size());
        File rec = null, thumb = null;
        for (File f : made) {
            if (f.getName().endsWith(".mp4")) rec = f;
            if (f.getName().endsWith(".png")) thumb = f;
        }
        assertNotNull(rec);
        assertTrue(rec.getName().matches(FRONT_DOOR + "_0\\d+\\.mp4"));
        assertEquals(rec.getPath().replace(".mp4", ".png"), thumb.getPath());
        // The file must hold whole frames of SUB_FRAME bytes (8 + 4608 = 4616), for example 5
        // frames give 23080 bytes, with at least one frame.
        assertTrue(rec.length() >= SUB_FRAME && rec.length() % SUB_FRAME == 0);
        assertPicture(thumb, 64, 48);
    }

    @Test
    public void streamSwitchAsksFirstWhileRecording() {
        LiveActivity a = open(frontDoor());
        GLFrameRenderer r = renderer(a);
        waitPictures(r, 3);
        File dir = new File(AppConfig.LOCALAV + "/" + TestApp.EMAIL + "/" + today());
        List<File> before = files(dir);
        click(a, R.id.lv_record);
        waitPictures(r, 3);

        // Cancel: the sub stream plays on, into the same recording.
        click(a, R.id.lv_hd);
        // getLatestDialog returns the dialog shown most recently, here the one the HD click
        // opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.negativeButton).performClick();
        waitPictures(r, 5);
        // A width still at 64 shows the cancel left the sub stream running.
        assertEquals(64, r.getFrameWidth());

        // OK: the recording is closed and the main stream (128x96, V = 160) reaches the renderer.
        click(a, R.id.lv_hd);
        Dialog again = ShadowDialog.getLatestDialog();
        // Each HD click shows a new dialog rather than showing the first one again.
        assertNotSame(ask, again);
        again.findViewById(R.id.positiveButton).performClick();
        TestApp.waitFor("the main stream", () -> r.getFrameWidth() == 128);
        assertEquals(96, r.getFrameHeight());
        byte[] p = r.getPicture();
        assertEquals(160, p[p.length - 1] & 0xff);
        File rec = null;
        for (File f : added(dir, before)) {
            if (f.getName().endsWith(".mp4")) rec = f;
        }
        assertNotNull(rec);
        // A main-stream frame would take 8 + 18432 = 18440 bytes, so a size made of whole sub
        // frames shows none of them were written.
        long size = rec.length();
        assertTrue(size >= SUB_FRAME && size % SUB_FRAME == 0);
        waitPictures(r, 3);
        // The size does not change after three more pictures, so the OK closed the recording.
        assertEquals(size, rec.length());
    }

    @Test
    public void menuKeyEndsTheRecordingAndBackAsksFirst() {
        LiveActivity a = open(frontDoor());
        GLFrameRenderer r = renderer(a);
        waitPictures(r, 3);
        File dir = new File(AppConfig.LOCALAV + "/" + TestApp.EMAIL + "/" + today());
        List<File> before = files(dir);
        click(a, R.id.lv_record);
        waitPictures(r, 3);
        // The folder is read right after the key event, so the recording must be closed before
        // dispatchKeyEvent returns.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        File rec = null;
        for (File f : added(dir, before)) {
            if (f.getName().endsWith(".mp4")) rec = f;
        }
        long size = rec.length();
        waitPictures(r, 3);
        assertEquals(size, rec.length());

        // Back while recording asks as a stop does; its OK ends the recording and closes the page.
        click(a, R.id.lv_record);
        waitPictures(r, 3);
        click(a, R.id.live_back);
        // While recording, back only opens the dialog; the screen finishes only after the OK.
        assertFalse(a.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.positiveButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void streamSwitchAndClosingFreeTheDecoderEngines() throws Exception {
        LiveActivity a = open(frontDoor());
        GLFrameRenderer r = renderer(a);
        waitPictures(r, 3);
        // decodeIndex is private and read by reflection; per the asserts below, Decoder.snapshot
        // gives -1 on a freed engine and 0 on a live one.
        int sub = ReflectionHelpers.getField(a, "decodeIndex");
        click(a, R.id.lv_hd);
        TestApp.waitFor("the main stream", () -> r.getFrameWidth() == 128);
        int main = ReflectionHelpers.getField(a, "decodeIndex");
        String png = File.createTempFile("engine", ".png").getPath();
        assertEquals(-1, Decoder.snapshot(sub, png));
        assertEquals(0, Decoder.snapshot(main, png));
        // The test destroys the screen itself and clears controller so tearDown does not destroy
        // it a second time.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(-1, Decoder.snapshot(main, png));
    }

    /** The swiping live fragment (Live_Activity1) on Front Door, then the NVR, then a camera with no session. */
    @Test
    public void liveFragmentStopsTheOldStreamAndSwipesOnPastADeadCamera() throws Exception {
        // The extra device has a uuid no service row has, and a userchid one past Front Door's.
        DeviceModel front = frontDoor(), nvr = row("GGGG5555HHHH6666JJJJ"), dead = new DeviceModel("Gone");
        dead.setUuid("ZZZZ9999ZZZZ9999ZZZZ");
        dead.setUserchid(front.getUserchid() + 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // GStreamer is set up with the host's context before the fragment is added.
        GStreamer.init(host);
        Live_Activity1 live = new Live_Activity1();
        live.setContext(host);
        // The list handed in is Front Door then the dead camera, which are the two places the
        // swipes move between.
        live.setdevice_item(front, new ArrayList<DeviceModel>(Arrays.asList(front, dead)));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        live.setdevice(front);
        int frontAv = ReflectionHelpers.getField(live, "avIndex");
        // The fragment's private dat field turns to 1 once its first frame has arrived.
        TestApp.waitFor("Front Door's first frame", () -> (int) ReflectionHelpers.getField(live, "dat") == 1);

        // A swipe to the camera with no session, and one back again.
        View surface = host.findViewById(R.id.surface_video);
        // A drag from x 300 to 100 moves to the next device in the list; the reverse drag moves
        // back.
        swipe(surface, 300, 100);
        assertEquals(dead, ReflectionHelpers.getField(live, "device"));
        swipe(surface, 100, 300);
        assertEquals(front, ReflectionHelpers.getField(live, "device"));

        // A new device handed in, once Front Door streams again, stops Front Door's stream.
        TestApp.waitFor("Front Door's stream", () -> frame(frontAv));
        live.setdevice(nvr);
        // After the new device is set and 200 ms pass, no data on Front Door's channel shows its
        // stream was stopped.
        Thread.sleep(200);
        assertFalse(frame(frontAv));
        // No controller owns the fragment's stream, so it is stopped here by hand.
        live.player_stop();
    }

    private static boolean frame(int av) {
        byte[] buf = new byte[512000];
        // The result is above zero only when a frame's bytes were read into buf.
        return AVAPIs.avRecvFrameData2(av, buf, buf.length, new int[1], new int[1], new byte[16], 16, new int[1], new int[1]) > 0;
    }

    private static void swipe(View v, float from, float to) {
        TestApp.allowClick();
        long t = SystemClock.uptimeMillis();
        // Only a down and an up event, 100 ms apart on y = 50, are sent, with no move events
        // between them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 50, 0));
        // Idling runs whatever the gesture posted to the main looper, so the device field has
        // changed before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void leavingWritesTheThumbnailTheDeviceListShows() throws Exception {
        DeviceModel row = frontDoor();
        // The file is deleted first, so the final check proves leaving the screen wrote it in this
        // run.
        File thumb = new File(AppConfig.LOCALMEDIA + "/cache/" + row.getSid() + "_" + FRONT_DOOR + "_0.png");
        thumb.delete();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceAdapter adapter = new DeviceAdapter(list, new ArrayList<DeviceModel>(Arrays.asList(row)), new Handler());
        // Clicking the row's play button is what starts LiveActivity, so the screen gets the
        // intent the adapter builds.
        adapter.getView(0, null, null).findViewById(R.id.img_play).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        LiveActivity a = open(started.intent);
        waitPictures(renderer(a), 3);
        click(a, R.id.live_back);
        assertTrue(a.isFinishing());
        // Result code 0 is Activity.RESULT_CANCELED, which a finished screen reports when no
        // result was set.
        assertEquals(0, shadowOf(a).getResultCode());
        assertPicture(thumb, 64, 48);
        // The row's picture is read from that file (legacy graphics: the bitmap names its file).
        ImageView shown = (ImageView) adapter.getView(0, null, null).findViewById(R.id.videoimg);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The bitmap's description names the file it was read from, which ties the row's picture
        // to the thumbnail path.
        assertTrue(shadowOf(bitmap).getDescription().startsWith("Bitmap for file:" + thumb.getPath() + " "));
    }

    @Test
    public void pFrameBeforeTheFirstIFrameIsNotShown() {
        // Opened stopped (autoplay off); the camera is already streaming and its frame 1 (the
        // I-frame) is gone when the screen starts, so the first frame the screen reads is P-frame 2.
        AppConfig.AUTOPLAY = false;
        LiveActivity a = open(frontDoor());
        int avIndex = ReflectionHelpers.getField(a, "avIndex");
        // The call must return 0; the 8-byte payload goes to Front Door's channel before any frame
        // is read.
        assertEquals(0, AVAPIs.avSendIOCtrl(avIndex, 0x2001, new byte[]{1, 0, 0, 0, 0, 0, 0, 0}, 8));
        byte[] buf = new byte[512000];
        byte[] info = new byte[16];
        TestApp.waitFor("the camera's first frame", () -> AVAPIs.avRecvFrameData2(avIndex, buf, buf.length,
                new int[1], new int[1], info, 16, new int[1], new int[1]) > 0);
        assertEquals(1, info[2]);
        assertEquals(1, info[5]);
        click(a, R.id.lv_play);
        GLFrameRenderer r = renderer(a);
        TestApp.waitFor("a picture", () -> r.getFrameCount() > 0);
        // The stand-in's luma at (0,0) is 5 * (frames sent), so 205 * luma gives that count mod 256:
        // the first picture shown is the next I-frame, frame 26.
        int first = (buf[8] & 0xff) * 205 & 0xff;
        int shown = (r.getPicture()[0] & 0xff) * 205 & 0xff;
        // The difference is taken mod 256 so the counts can wrap: first 250 and shown 20 give (20
        // - 250) & 0xff = 26.
        assertTrue("shown frame " + (((shown - first) & 0xff) + 1), ((shown - first) & 0xff) >= 25);
    }

    @Test
    public void unreachableCameraEndsInTheErrorToast() {
        // Garden's AV server does not answer (busy): no channel after the retries.
        LiveActivity a = open(row("DDDD3333EEEE4444FFFF"));
        // The toast is compared with the string resource, and the next line checks that no
        // live-view thread was left running after the failure.
        assertEquals(a.getString(R.string.Connect_d_f), ShadowToast.getTextOfLatestToast());
        assertFalse(liveThreadsRunning());
    }
}
