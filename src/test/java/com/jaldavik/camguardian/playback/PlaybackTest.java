/*
 * Drives the SD-card playback screen and the event playback screen through Robolectric against
 * cameras chosen by UID. The tests check the timeline bars and axis, the date dialog's record
 * list, the clock label and the pictures the GL renderer receives. Screens are opened through
 * screen(), which records each controller so the @After method can close any a failed test left
 * open. close() finishes a screen through its back arrow and waits until no thread runs code of
 * that screen's nested classes, so one test's threads never feed the next. idle() advances the
 * main looper and real time together, because the screens' own threads run in real time while
 * posted UI work waits on the paused main looper.
 */
package com.jaldavik.camguardian.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.EventsPlaybackActivity;
import com.jaldavik.camguardian.activity.PlayBackActivity;
import com.jaldavik.camguardian.adapter.DeviceAdapter;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.RecordModel;
import com.jaldavik.camguardian.view.MyHorizontalScrollView;
import com.opengles.GLFrameRenderer;
import com.opengles.GLFrameSurface;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IotcManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** SD-card playback (PlayBackActivity) and event playback (EventsPlaybackActivity) against the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * UIDs that pick the camera each test reaches: BUSY's camera is the one expected to fail to
     * connect, and SPARE's holds the long record history and the clip list edited below.
     */
    static final String FRONT_DOOR = "AAAA1111BBBB2222CCCC", SPARE = "KKKK7777LLLL8888MMMM", BUSY = "DDDD3333EEEE4444FFFF";

    /** The screens a test opened; a failed test leaves them open, so they are closed after it. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Runs after every test, passed or failed. The back key goes first so the screen runs its own
     * close path before the lifecycle tears it down. The list is cleared because it is static and
     * would otherwise carry destroyed controllers into later tests.
     */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : screens) {
            // Screens already destroyed by close() or by the test itself are skipped, so each is
            // taken down only once.
            if (!c.get().isDestroyed()) {
                c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                c.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /**
     * Runs before every test, ahead of any screen the test builds.
     */
    @Before
    public void sdk() {
        TestApp.openGles20();
        IotcManager.IOTCInit();
        // the debounce shared by all taps and timeline stops: no tap of an earlier test counts
        TestApp.allowClick();
    }

    /**
     * Goes the way a user does: a plain host activity inflates the first device row, and that
     * row's playback button starts PlayBackActivity. The captured intent then opens the screen, so
     * the title must show the row's device name.
     */
    @Test
    public void rowButtonPlaysYesterdaysFirstClip() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceModel frontDoor = camera(FRONT_DOOR, "Front Door");
        frontDoor.setConnecting(1); // the row is online
        View row = new DeviceAdapter(list, new ArrayList<>(Arrays.asList(frontDoor)), new Handler(Looper.getMainLooper()))
                .getView(0, null, null);
        row.findViewById(R.id.lv_playback).performClick();
        // getNextStartedActivity returns the intent the click sent, and screen() builds the
        // playback screen from it.
        ActivityController<PlayBackActivity> c = screen(PlayBackActivity.class, shadowOf(list).getNextStartedActivity());
        PlayBackActivity a = c.get();
        assertEquals("Front Door", ((TextView) a.findViewById(R.id.live_title)).getText().toString());
        FrameLayout bars = a.findViewById(R.id.lv_fill_info);
        GLFrameRenderer r = renderer(a);
        // Both counts are polled because the bars come from the record list while the frames come
        // from the stream, and either may arrive first.
        TestApp.waitFor("first frames", () -> bars.getChildCount() > 0 && r.getFrameCount() > 3);
        long midnight = day(-1);
        // Yesterday on FRONT_DOOR yields 144 bars; elsewhere in this class the bar count likewise
        // equals the day's list_size.
        assertEquals(144, bars.getChildCount());
        LinearLayout axis = a.findViewById(R.id.lv_showtime);
        // 49 axis labels mark the 48 steps of the day from 00:00 to 24:00. These are the same 48
        // cells, each a fifth of the display width, that drag() uses to map seconds to pixels.
        assertEquals(49, axis.getChildCount());
        assertEquals("24:00", ((TextView) axis.getChildAt(48).findViewById(R.id.tv)).getText().toString());
        // the first clip starts at 00:00:00; its bar sits under the centre line, where the timeline was scrolled to
        MyHorizontalScrollView scroll = a.findViewById(R.id.scroll);
        // The 2-pixel tolerance covers rounding when a second is turned into a pixel position.
        assertEquals(scroll.getScrollX() + scroll.getWidth() / 2, bars.getChildAt(0).getX(), 2);
        assertPlaysFrom(midnight, r);
        assertEquals(128, r.getFrameWidth());
        // The frame is planar: at width 128 the luma plane fills width × height bytes, so index
        // 128 × 96 is the first U byte and the last byte belongs to V.
        byte[] picture = r.getPicture();
        assertEquals(64, picture[128 * 96] & 0xff);   // U: channel 0
        assertEquals(160, picture[picture.length - 1] & 0xff); // V: main stream
        // The label reads "MM/dd/yyyy  HH:mm:ss", and the last seconds digit is left open because
        // a few frames may already have played.
        assertTrue(label(a).startsWith(date(midnight) + "  00:00:0"));
        int frames = r.getFrameCount();
        // The extra 50 frames let the clock move past its first second before it is compared with
        // the picture.
        TestApp.waitFor("two seconds of frames", () -> r.getFrameCount() > frames + 50);
        assertTrue(seconds(a) >= 1);
        // The clock label must match the second shown in the latest picture, within one second.
        assertEquals("clock follows the frames", shownSecond(r) - midnight, seconds(a), 1);
        close(c, PlayBackActivity.class);
    }

    /**
     * The date dialog lists days oldest first: entry 0 is day -8 with one clip, and entry 5 is day
     * -3 with 144. Clicking entry 5 must move the label to that date and restart the pictures from
     * its midnight.
     */
    @Test
    public void pickedDayLoadsAndPlays() {
        ActivityController<PlayBackActivity> c = open(FRONT_DOOR);
        PlayBackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        ListView days = dates(a);
        assertEquals(date(day(-8)), record(days, 0).getRectime());
        assertEquals(1, (int) record(days, 0).getList_size());
        assertEquals(date(day(-3)), record(days, 5).getRectime());
        assertEquals(144, (int) record(days, 5).getList_size());
        // The frame baseline is taken before the click; together with the label check, the wait
        // only ends once the new day has drawn frames.
        int frames = r.getFrameCount();
        days.performItemClick(null, 5, 5);
        TestApp.waitFor("day -3 playing", () -> label(a).startsWith(date(day(-3))) && r.getFrameCount() > frames + 3);
        assertPlaysFrom(day(-3), r);
        assertEquals(144, ((FrameLayout) a.findViewById(R.id.lv_fill_info)).getChildCount());
        close(c, PlayBackActivity.class);
    }

    /**
     * Day -7 is listed with zero clips. After picking it the timeline empties and no frame arrives
     * during 400 ms, yet the label still moves to that date.
     */
    @Test
    public void dayWithNoClipsPlaysNothing() {
        ActivityController<PlayBackActivity> c = open(FRONT_DOOR);
        PlayBackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        ListView days = dates(a);
        assertEquals(date(day(-7)), record(days, 1).getRectime());
        assertEquals(0, (int) record(days, 1).getList_size());
        FrameLayout bars = a.findViewById(R.id.lv_fill_info);
        days.performItemClick(null, 1, 1);
        TestApp.waitFor("empty day loaded", () -> bars.getChildCount() == 0);
        // The baseline is read only after the bars clear, so frames from before the switch are not
        // counted.
        int frames = r.getFrameCount();
        idle(400);
        assertEquals(frames, r.getFrameCount());
        assertTrue(label(a).startsWith(date(day(-7))));
        close(c, PlayBackActivity.class);
    }

    /**
     * drag() returns the second the timeline actually stopped on, which can fall a few seconds
     * before 12:03 through pixel rounding. The checks below therefore use that value, not the
     * requested time.
     */
    @Test
    public void dragRestartsInsideClip() {
        ActivityController<PlayBackActivity> c = open(FRONT_DOOR);
        PlayBackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        int frames = r.getFrameCount();
        int second = drag(a, 12 * 3600 + 3 * 60); // 12:03, in the clip 12:00:00-12:09:00
        TestApp.waitFor("frames from the new point", () -> r.getFrameCount() > frames + 3);
        // The picture must show a second from the dragged point up to five seconds later, and the
        // clock must agree within one second.
        assertPlaysFrom(day(-1) + second, r);
        assertEquals(second, seconds(a), 1);
        close(c, PlayBackActivity.class);
    }

    /**
     * Stopping in the gap between two clips must leave playback stopped. Frames stay still for 400
     * ms, and the clock shows exactly the dropped second without advancing.
     */
    @Test
    public void dragIntoGapStaysStopped() {
        ActivityController<PlayBackActivity> c = open(FRONT_DOOR);
        PlayBackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        int second = drag(a, 12 * 3600 + 9 * 60 + 30); // 12:09:30, between 12:09:00 and 12:10:00
        // The baseline is read after the drag, so only frames arriving while stopped would count.
        int frames = r.getFrameCount();
        idle(400);
        assertEquals(frames, r.getFrameCount());
        assertEquals(second, seconds(a));
        close(c, PlayBackActivity.class);
    }

    /**
     * Tapping the video pauses playback and shows the play overlay while staying in portrait.
     * Tapping the overlay hides it again, and frames resume.
     */
    @Test
    public void tapPausesOverlayResumes() {
        ActivityController<PlayBackActivity> c = open(FRONT_DOOR);
        PlayBackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        View overlay = a.findViewById(R.id.playback_img);
        a.findViewById(R.id.surface_video).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Lets frames already on their way land before the baseline is read, so the 400 ms check
        // sees only what arrives after the pause.
        idle(100);
        int frames = r.getFrameCount();
        String shown = label(a);
        idle(400);
        assertEquals(frames, r.getFrameCount());
        // The clock label must also hold still while paused.
        assertEquals(shown, label(a));
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        TestApp.waitFor("frames again", () -> r.getFrameCount() > frames + 3);
        close(c, PlayBackActivity.class);
    }

    /**
     * An event at 10:00:30 plays from 10:00:15, so the picture must show yesterday's second 10 ×
     * 3600 + 15 = 36015, or up to five seconds after it.
     */
    @Test
    public void eventPlaysFromFifteenSecondsBefore() {
        // the SD-card screen played on the camera's playback channel before (its frame clock runs on)
        ActivityController<PlayBackActivity> before = open(FRONT_DOOR);
        GLFrameRenderer played = renderer(before.get());
        // Waiting for over 60 frames puts the earlier session's frame clock clearly past zero
        // before the event screen opens.
        TestApp.waitFor("some seconds of frames", () -> played.getFrameCount() > 60);
        close(before, PlayBackActivity.class);
        Intent i = new Intent().putExtra("device", camera(FRONT_DOOR, "Front Door"))
                .putExtra("startTime", date(day(-1)) + " 10:00:30"); // as EventAdapter sends the event time
        ActivityController<EventsPlaybackActivity> c = screen(EventsPlaybackActivity.class, i);
        EventsPlaybackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        TestApp.waitFor("frames", () -> r.getFrameCount() > 3);
        assertPlaysFrom(day(-1) + 10 * 3600 + 15, r);
        int late = seconds(a) - (10 * 3600 + 15); // the clock starts at the clip point, not at the channel's frame clock
        // late may only be 0 or 1: the clock started at 36015 and at most a second has passed. The
        // label is passed as the failure message.
        assertTrue(label(a), late >= 0 && late <= 1 && label(a).startsWith(date(day(-1))));
        close(c, EventsPlaybackActivity.class);
    }

    @Test
    public void screensDestroyedWithoutClosingEndTheirThreads() {
        // as when the system destroys a screen: neither its back key nor its close button ran
        ActivityController<PlayBackActivity> c = open(FRONT_DOOR);
        // Only the lifecycle runs here, so the wait shows that destroy alone stops the screen's
        // threads.
        c.pause().stop().destroy();
        TestApp.waitFor("the playback threads to end", () -> screenThreads(PlayBackActivity.class) == null);
        // This event screen gets no startTime extra and still plays frames; its threads too must
        // end on destroy alone.
        ActivityController<EventsPlaybackActivity> e = screen(EventsPlaybackActivity.class,
                new Intent().putExtra("device", camera(FRONT_DOOR, "Front Door")));
        GLFrameRenderer r = renderer(e.get());
        TestApp.waitFor("frames", () -> r.getFrameCount() > 3);
        e.pause().stop().destroy();
        TestApp.waitFor("the event playback threads to end", () -> screenThreads(EventsPlaybackActivity.class) == null);
    }

    /**
     * 183 entries means another request followed the 180-day first reply. Entries 0 to 179 run day
     * by day from day -400, and entries 180 and 182 are day -3 and day -1.
     */
    @Test
    public void recordListsPageAcrossReplies() {
        // 0x2102 answers 180 days at most (the spare camera spans 400), 0x2100 50 clips (day -3 has 60, back to back)
        ActivityController<PlayBackActivity> c = screen(PlayBackActivity.class,
                new Intent().putExtra("device", camera(SPARE, "Spare")));
        PlayBackActivity a = c.get();
        GLFrameRenderer r = renderer(a);
        TestApp.waitFor("yesterday playing", () -> r.getFrameCount() > 3);
        ListView days = dates(a);
        assertEquals(183, days.getAdapter().getCount());
        assertEquals(date(day(-400)), record(days, 0).getRectime());
        assertEquals(date(day(-400) + 179 * 86400L), record(days, 179).getRectime());
        assertEquals(date(day(-3)), record(days, 180).getRectime());
        assertEquals(60, (int) record(days, 180).getList_size());
        assertEquals(date(day(-1)), record(days, 182).getRectime());
        FrameLayout bars = a.findViewById(R.id.lv_fill_info);
        days.performItemClick(null, 180, 180);
        // Yesterday drew 2 bars for this camera, so any other count means day -3 has loaded.
        // Exactly 60 then shows that clips beyond the first 50-clip reply were fetched too.
        TestApp.waitFor("day -3 loaded", () -> bars.getChildCount() != 2);
        assertEquals(60, bars.getChildCount());
        close(c, PlayBackActivity.class);
    }

    /**
     * Reaches the static camera table in IOTCAPIs by reflection and adds one clip to SPARE's
     * recordings, so yesterday's list holds a clip that runs past midnight.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void clipPastMidnightFillsTheDaysEnd() throws Exception {
        Field cams = IOTCAPIs.class.getDeclaredField("cams");
        cams.setAccessible(true);
        Object spare = ((Map<?, ?>) cams.get(null)).get(SPARE);
        Field recordings = spare.getClass().getDeclaredField("recordings");
        recordings.setAccessible(true);
        List<int[]> clips = (List<int[]>) recordings.get(spare);
        int[] late = {0, -1, 86100, 600, 0}; // yesterday 23:55 to today 00:05
        clips.add(late);
        try {
            ActivityController<PlayBackActivity> c = open(SPARE);
            FrameLayout bars = c.get().findViewById(R.id.lv_fill_info);
            // SPARE shows two bars for yesterday, so a third one means the added clip is drawn.
            TestApp.waitFor("yesterday's bars", () -> bars.getChildCount() == 3);
            // its five minutes before midnight are as long as the five-minute clip at 01:00
            assertEquals(bars.getChildAt(0).getLayoutParams().width, bars.getChildAt(2).getLayoutParams().width, 1);
            close(c, PlayBackActivity.class);
        } finally {
            // Removed in finally so that later tests, which share the same static table, see the
            // original clips even when an assertion fails.
            clips.remove(late);
        }
    }

    /**
     * Opening BUSY's camera must toast the connect failure right after setup, yet still build the
     * empty 49-label axis and survive a drag. The date button then toasts that there is no data.
     */
    @Test
    public void unreachableCameraFailsQuietly() {
        ActivityController<PlayBackActivity> c = screen(PlayBackActivity.class,
                new Intent().putExtra("device", camera(BUSY, "Garden")));
        PlayBackActivity a = c.get();
        assertEquals(a.getString(R.string.Connect_d_f), ShadowToast.getTextOfLatestToast());
        TestApp.waitFor("empty timeline", () -> ((LinearLayout) a.findViewById(R.id.lv_showtime)).getChildCount() == 49);
        // The drag only has to run without error; its returned second is not checked.
        drag(a, 3600);
        dateButton(a).performClick();
        assertEquals(a.getString(R.string.Temporarily_no_data), ShadowToast.getTextOfLatestToast());
        close(c, PlayBackActivity.class);
    }

    // ---- helpers

    static DeviceModel camera(String uid, String name) {
        // A fresh DeviceModel is built on each call; only the UID and name vary, while the channel
        // and login are the same for every camera here.
        DeviceModel d = new DeviceModel(name);
        d.setUuid(uid);
        d.setCid(0);
        d.setUser("admin");
        d.setPwd("123456");
        return d;
    }

    /** PlayBackActivity on a camera, once yesterday's first clip plays. */
    static ActivityController<PlayBackActivity> open(String uid) {
        ActivityController<PlayBackActivity> c = screen(PlayBackActivity.class,
                new Intent().putExtra("device", camera(uid, "Cam")));
        GLFrameRenderer r = renderer(c.get());
        TestApp.waitFor("playing", () -> r.getFrameCount() > 3);
        return c;
    }

    /**
     * setup() takes the screen through create, start and resume. Registering the controller lets
     * closeScreens take it down if the test fails before close().
     */
    static <T extends Activity> ActivityController<T> screen(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        screens.add(c);
        return c;
    }

    static GLFrameRenderer renderer(Activity a) {
        return (GLFrameRenderer) ((GLFrameSurface) a.findViewById(R.id.gl_surface_video)).getRenderer();
    }

    /** Closes the screen with its back arrow and waits until its threads have ended. */
    static void close(ActivityController<? extends Activity> c, Class<?> screen) {
        ((ViewGroup) c.get().findViewById(R.id.layout_title)).getChildAt(0).performClick();
        // The back arrow, first child of the title bar, must finish the screen on its own; the
        // lifecycle calls after it then destroy it.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Allows five seconds of polling, and the failure message names the thread still running
        // and the frame it is in.
        long end = System.currentTimeMillis() + 5000;
        while (screenThreads(screen) != null) {
            assertTrue("threads of " + screen.getSimpleName() + " end: " + screenThreads(screen), System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /**
     * Returns a description of the first live thread whose stack has a frame in a nested or
     * anonymous class of the screen (a class name starting with the screen's name and "$"). It
     * returns null when no thread does, which callers take to mean the threads have ended.
     */
    static String screenThreads(Class<?> screen) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(screen.getName() + "$")) return t + " in " + e;
            }
        }
        return null;
    }

    /** Opens the date dialog with the Date button and returns its list. */
    static ListView dates(Activity a) {
        dateButton(a).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.date_list);
        // Gives the dialog's list a moment to fill before tests read its adapter.
        idle(50);
        return list;
    }

    /**
     * The date button is the last child of the title bar; the back arrow is the first.
     */
    static View dateButton(Activity a) {
        ViewGroup title = a.findViewById(R.id.layout_title);
        return title.getChildAt(title.getChildCount() - 1);
    }

    static RecordModel record(ListView days, int i) {
        return (RecordModel) days.getAdapter().getItem(i);
    }

    /** Drags the timeline with a finger until the centre line is on the given second of the day. */
    static int drag(Activity a, int secondOfDay) {
        MyHorizontalScrollView s = a.findViewById(R.id.scroll);
        idle(50);
        // The day spans 48 cells, each a fifth of the display width, so a second maps to
        // secondOfDay × widthPort × 48 / 86400 pixels. With a 480-pixel display widthPort is 96,
        // and 12:03 (43380 s) gives 2313 pixels.
        int widthPort = a.getWindowManager().getDefaultDisplay().getWidth() / 5;
        // The product is taken in long, since 86400 × 96 × 48 already nears 400 million and wider
        // displays would pass the int range.
        int target = (int) ((long) secondOfDay * widthPort * 48 / 86400);
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        // A first 50-pixel move starts the drag. The next move is placed relative to wherever that
        // move left the scroll, so it lands exactly on target.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 10, 0));
        float x = 150 - (target - s.getScrollX());
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 10, 0));
        assertEquals(target, s.getScrollX());
        // The finger lifts at the same x, 360 ms after the last move.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 10, 0));
        idle(200);
        // Converts the final scroll back to a second, truncating. In the example above, 2313
        // pixels give 2313 × 86400 / 4608 = 43368, i.e. 12:02:48, which is why callers use this
        // value rather than the time they asked for.
        return s.getScrollX() * 86400 / (widthPort * 48);
    }

    static void idle(long ms) {
        // Advances the paused main looper in 20 ms steps while sleeping the same 20 ms of real
        // time, so posted UI work and the screens' own threads move on together. A zero or
        // negative ms does nothing.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The recording second a playback picture shows (the stand-in camera's time overlay, in its second luma row). */
    static long shownSecond(GLFrameRenderer r) {
        byte[] p = r.getPicture();
        int w = r.getFrameWidth();
        // Reads the four bytes starting at index w, the first pixel of the second luma row, as a
        // little-endian unsigned number; for example, bytes 0x10 0x27 0x00 0x00 read as 10000. The
        // top byte is widened to long so a value with its high bit set stays positive.
        return (p[w] & 0xff) | (p[w + 1] & 0xff) << 8 | (p[w + 2] & 0xff) << 16 | (long) (p[w + 3] & 0xff) << 24;
    }

    static void assertPlaysFrom(long epochSecond, GLFrameRenderer r) {
        long shown = shownSecond(r);
        // Allows up to five seconds after the wanted start, covering frames played between the
        // start and this check.
        assertTrue("picture of second " + shown + ", wanted " + epochSecond, shown >= epochSecond && shown <= epochSecond + 5);
    }

    static String label(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_showtime)).getText().toString();
    }

    /** The clock label's time of day in seconds. */
    static int seconds(Activity a) {
        // Takes the label's last eight characters as HH:mm:ss; for example, "...12:03:05" gives 12
        // × 3600 + 3 × 60 + 5 = 43385.
        String[] t = label(a).substring(label(a).length() - 8).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** Local midnight of today + days, in epoch seconds. */
    static long day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Days are added on the calendar after midnight is set, so the result stays at local
        // midnight even across a daylight-saving change.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    static String date(long epochSecond) {
        // Formats in the default time zone, the same zone day() uses, so day(n) maps to its own
        // calendar date.
        return new SimpleDateFormat("MM/dd/yyyy").format(epochSecond * 1000);
    }
}
