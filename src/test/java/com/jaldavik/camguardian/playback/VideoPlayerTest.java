/*
 * Drives PlayeventVideoActivity through Robolectric from two sources: a recording file found
 * through LocalActivity's recordings tab, and an event URL answered after TestApp.service(). A
 * third test sets a system property under which the player cannot start. Robolectric never calls
 * surfaceChanged, so the tests that play pass through surface(), which hands the activity a 320 ×
 * 240 surface and runs the main looper briefly. Playback is checked by pausing after 300 ms of
 * real time, then reading the seek bar's progress, the play overlay and the time label.
 */
package com.jaldavik.camguardian.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.LocalActivity;
import com.jaldavik.camguardian.activity.PlayeventVideoActivity;
import com.jaldavik.camguardian.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The video player (PlayeventVideoActivity) against the GStreamer player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Stores a login name in the "login.txt" preferences and writes a small recording into a day
     * folder under AppConfig.LOCALAV built from that same name. The local media screen must list
     * the file, and its cell must open the player.
     */
    @Test
    public void playsLocalRecordingFromLocalMedia() throws Exception {
        String user = "player@example.com";
        RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", 0).edit().putString("name", user).commit();
        File day = new File(AppConfig.LOCALAV + "/" + user + "/2020.01.01");
        File rec = new File(day, "rec.mp4");
        day.mkdirs();
        try (FileOutputStream out = new FileOutputStream(rec)) {
            out.write(new byte[]{'I', '4', '2', '0', 8, 0, 8, 0}); // a recording holds the camera's frames
        }
        // The file, its day folder and the user folder are removed in finally. File.delete removes
        // a folder only when it is empty, so a user folder holding anything else stays.
        try {
            ActivityController<LocalActivity> lc = Robolectric.buildActivity(LocalActivity.class).setup();
            // recording() returns null until the tab's list and grid have a cell, so the wait
            // polls until the file is listed.
            TestApp.waitFor("the recordings tab lists it", () -> recording(lc.get()) != null);
            recording(lc.get()).performClick();
            ActivityController<PlayeventVideoActivity> c = Robolectric.buildActivity(PlayeventVideoActivity.class,
                    shadowOf(lc.get()).getNextStartedActivity()).setup();
            PlayeventVideoActivity p = surface(c.get());
            // Real sleep: after 300 ms of play the bar must have reached at least 250.
            Thread.sleep(300);
            p.findViewById(R.id.img).performClick(); // pause
            assertEquals(View.VISIBLE, p.findViewById(R.id.img_play).getVisibility());
            assertTrue(seekBar(p).getProgress() >= 250);
            c.pause().stop().destroy();
            lc.pause().stop().destroy();
        } finally {
            rec.delete();
            day.delete();
            day.getParentFile().delete();
        }
    }

    /**
     * The bar's range is 10000 for the whole 10-second video, so 300 ms of play moves it about 300
     * units; the test asks for only 250 to allow for start-up.
     */
    @Test
    public void eventVideoFollowsPlayPauseAndSeek() throws Exception {
        TestApp.service();
        // as EventAdapter's play button sends it; the service serves ev002.mp4 (Garden's motion event)
        Intent i = new Intent().putExtra("url", "http://media.example/eventfile/video/ev002.mp4");
        ActivityController<PlayeventVideoActivity> c = Robolectric.buildActivity(PlayeventVideoActivity.class, i).setup();
        PlayeventVideoActivity p = surface(c.get());
        SeekBar bar = seekBar(p);
        View overlay = p.findViewById(R.id.img_play);
        assertEquals(10000, bar.getMax());
        Thread.sleep(300);
        p.findViewById(R.id.img).performClick(); // pause: the PAUSED callback shows the overlay, the position the bar
        assertEquals(View.VISIBLE, overlay.getVisibility());
        int paused = bar.getProgress();
        assertTrue(paused >= 250);
        // With under one second played, the elapsed part still reads 00:00.
        assertEquals("00:00 / 00:10", ((TextView) p.findViewById(R.id.tv_time)).getText().toString());
        overlay.performClick(); // play
        assertEquals(View.GONE, overlay.getVisibility());
        // drag the bar to 60 %: the player pauses while the finger is down, seeks and plays on release
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 30, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        int target = bar.getProgress();
        // 60 % of 10000 is 6000, and the 300-unit slack covers pixel rounding on the track.
        assertEquals(6000, target, 300);
        assertEquals(View.GONE, overlay.getVisibility());
        Thread.sleep(300);
        p.findViewById(R.id.img).performClick(); // pause again
        // After another 300 ms the bar must have passed target + 250, and the elapsed time of
        // 00:06 shows that playback went on from the sought point.
        assertTrue(bar.getProgress() >= target + 250);
        assertEquals("00:06 / 00:10", ((TextView) p.findViewById(R.id.tv_time)).getText().toString());
        c.pause().stop().destroy();
    }

    @Test
    public void gstreamerThatCannotStartClosesThePlayer() {
        // The expected toast shows this property makes the player fail to start. It is cleared in
        // finally so later tests in the same JVM start normally.
        System.setProperty("camapp.gstreamer.fail", "true");
        try {
            ActivityController<PlayeventVideoActivity> c = Robolectric.buildActivity(PlayeventVideoActivity.class,
                    new Intent().putExtra("url", "http://media.example/eventfile/video/ev002.mp4")).setup();
            assertEquals("GStreamer could not start", ShadowToast.getTextOfLatestToast());
            // A player that cannot start must finish the activity rather than stay open.
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
        } finally {
            System.clearProperty("camapp.gstreamer.fail");
        }
    }

    /** Robolectric never reports the surface; the player is initialised once it has one. */
    static PlayeventVideoActivity surface(PlayeventVideoActivity p) {
        SurfaceView view = p.findViewById(R.id.surface_video);
        // surfaceChanged is called directly with a 320 × 240 size, and the 50 ms of looper time
        // lets the main looper run anything it posted.
        p.surfaceChanged(view.getHolder(), 0, 320, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return p;
    }

    static SeekBar seekBar(PlayeventVideoActivity p) {
        return p.findViewById(R.id.seek_bar);
    }

    /** The recording's cell on the local media screen's second tab, once listed. */
    static View recording(LocalActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Looks up the second tab's fragment by the "android:switcher:<pager id>:<position>" tag
        // that FragmentPagerAdapter gives its pages.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager1 + ":1");
        // Each stage that is not ready yet returns null, so the caller's wait keeps polling.
        if (f == null || f.getView() == null) return null;
        ListView days = f.getView().findViewById(R.id.local_image_lv);
        if (days.getChildCount() == 0) return null;
        ViewGroup grid = days.getChildAt(0).findViewById(R.id.gridview111);
        // Takes the first day row and the first cell in its grid, which holds the only recording
        // the test wrote.
        return grid.getChildCount() == 0 ? null : grid.getChildAt(0).findViewById(R.id.lcaol_videoimg);
    }
}
