/*
 * Drives the local media screens end to end against real files: each test writes small PNGs and
 * short non-image files into day folders under AppConfig.LOCALMEDIA (photos) and AppConfig.LOCALAV
 * (recordings), opens LocalActivity and then checks what its two tabs, the ViewPage viewer and the
 * video player show or delete. The tabs live in a pager whose fragments are fetched by tag, and
 * each tab lists one row per day with a grid of that day's files, so most checks go tab, then day
 * row, then grid item. Every file made is tracked in made so that cleanUp removes it after each
 * test.
 */
package com.jaldavik.camguardian.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.Bigimage_one;
import com.jaldavik.camguardian.activity.Bitmap_Activity;
import com.jaldavik.camguardian.activity.LocalActivity;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.PlayeventVideoActivity;
import com.jaldavik.camguardian.activity.ViewPage;
import com.jaldavik.camguardian.adapter.MyFragmentPagerAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.view.My_ViewPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Local media: the snapshots and recordings that live view keeps under LOCALMEDIA and LOCALAV. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    /**
     * The user name that loggedIn stores; put uses it so the files land in the folder the screens
     * list.
     */
    private static final String ME = "local@example.com";
    private static final String DAY1 = "2020.01.01", DAY2 = "2020.01.02";
    /**
     * Opaque ARGB colours. Each test picture is filled with one of them, so the pixel read back
     * shows which file a view shows.
     */
    private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;
    /**
     * Each day folder that put created, recorded once, for cleanUp.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void loggedIn() {
        // as login does: the user's e-mail under "name" names the user's folders
        RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", 0).edit().putString("name", ME).commit();
        // A static field, so it is set back to 0 before every test rather than keeping what an
        // earlier test left there.
        AppConfig.houtai_kaishi_shijian = 0;
        // as on a phone, a missing or unreadable picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void cleanUp() {
        // File.delete does not remove a folder that still holds anything, so the files go first,
        // then the day folder, then its parent.
        for (File day : made) {
            File[] fs = day.listFiles();
            for (int i = 0; fs != null && i < fs.length; i++) fs[i].delete();
            day.delete();
            day.getParentFile().delete(); // the user folder, when nothing else is in it
        }
    }

    @Test
    public void sideMenuListsPhotosAndRecordingsPerDay() throws Exception {
        // The user is read back from the preferences that TestApp.login stored, so the files go
        // where this screen will look.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.login()).setup().get();
        String user = main.getSharedPreferences("login.txt", 0).getString("name", "");
        put(AppConfig.LOCALMEDIA, user, DAY1, "a.png", RED);
        put(AppConfig.LOCALMEDIA, user, DAY1, "b.png", GREEN);
        put(AppConfig.LOCALMEDIA, user, DAY2, "c.png", BLUE);
        put(AppConfig.LOCALAV, user, DAY1, "v.mp4", 0);
        put(AppConfig.LOCALAV, user, DAY1, "v.png", YELLOW);
        put(AppConfig.LOCALAV, user, DAY2, "w.mp4", 0);
        // The side menu is opened first; the local media entry is then clicked and must start
        // LocalActivity.
        main.findViewById(R.id.left_btn).performClick();
        main.findViewById(R.id.localav).performClick();
        Intent intent = TestApp.started(main);
        assertEquals(LocalActivity.class.getName(), intent.getComponent().getClassName());
        // Waits until the photo tab lists both days and the recording tab lists both days before
        // anything is looked up.
        ActivityController<LocalActivity> c = open(intent, 2, 2);
        LocalActivity a = c.get();

        assertEquals(RED, pixel(item(a, 0, DAY1, "a.png")));
        assertEquals(GREEN, pixel(item(a, 0, DAY1, "b.png")));
        assertEquals(BLUE, pixel(item(a, 0, DAY2, "c.png")));
        assertEquals(2, grid(a, 0, DAY1).getCount());
        // A recording's tile shows the PNG with the same base name in its day folder, here yellow
        // from v.png.
        assertEquals(YELLOW, pixel(item(a, 1, DAY1, "v.mp4")));
        // a recording without its PNG shows the placeholder
        int placeholder = BitmapFactory.decodeResource(a.getResources(), R.drawable.video_background).getPixel(0, 0);
        assertEquals(placeholder, pixel(item(a, 1, DAY2, "w.mp4")));
        // DAY1 holds v.mp4 and v.png, yet its recording grid counts 1, so the thumbnail PNG is not
        // listed as an item of its own.
        assertEquals(1, grid(a, 1, DAY1).getCount());

        // turned to landscape the screen keeps its lists
        c.configurationChange(landscape(a));
        // The lists are still read through the same activity instance after the change.
        assertEquals(RED, pixel(item(a, 0, DAY1, "a.png")));
    }

    @Test
    public void photoOpensFullScreenAndPagesThroughTheDay() throws Exception {
        put(AppConfig.LOCALMEDIA, ME, DAY1, "a.png", RED);
        put(AppConfig.LOCALMEDIA, ME, DAY1, "b.png", GREEN);
        // Only the photo tab has to list a day here; the recording tab is not waited for.
        LocalActivity a = open(new Intent(), 1, 0).get();
        item(a, 0, DAY1, "b.png").performClick();
        Intent intent = TestApp.started(a);
        // The viewer is told the picture as a path relative to the user's folder, day then file
        // name.
        assertEquals(DAY1 + "/b.png", intent.getStringExtra("device_bigimage"));

        ActivityController<ViewPage> c = Robolectric.buildActivity(ViewPage.class, intent).setup();
        ViewPage v = c.get();
        My_ViewPage pager = (My_ViewPage) v.findViewById(R.id.my_viewpager1);
        idle();
        // One page per picture, here the two of DAY1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(GREEN, pixel(big(v, pager.getCurrentItem())));
        // With two pages, 1 minus the current index gives the other one: current 1 gives 0,
        // current 0 gives 1.
        int other = 1 - pager.getCurrentItem();
        pager.setCurrentItem(other);
        idle();
        ImageView big = big(v, other);
        assertEquals(RED, pixel(big));

        // two fingers zoom the picture, and the pager then leaves the drags to it
        touch(big, MotionEvent.ACTION_DOWN, 100, 200);
        // The second finger goes down as pointer index 1, its index shifted into the action bits.
        touch(big, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // The fingers move from 100 apart (100 and 200) to 200 apart (50 and 250), spreading the
        // pinch to twice its width.
        touch(big, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        idle();
        // A fresh drag that the pager does not consume shows it now leaves the touch to the zoomed
        // picture.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // turned to landscape the page drops its title and shows the picture enlarged
        c.configurationChange(landscape(v));
        assertEquals(View.GONE, page(v, R.id.my_viewpager1, other).findViewById(R.id.big_layout_title).getVisibility());
        // put makes every PNG 8 wide, so a bitmap wider than 8 proves the picture was scaled up.
        assertTrue(((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() > 8);
    }

    @Test
    public void viewerShowsEveryPictureAndTurnsWithOneGone() throws Exception {
        put(AppConfig.LOCALMEDIA, ME, DAY1, "a.png", RED);
        put(AppConfig.LOCALMEDIA, ME, DAY1, "b.png", GREEN);
        put(AppConfig.LOCALMEDIA, ME, DAY1, "c.png", YELLOW);
        // An empty day puts the file straight into the user's folder, not in a day folder.
        put(AppConfig.LOCALMEDIA, ME, "", "top.png", BLUE); // straight in the user's folder
        LocalActivity a = open(new Intent(), 1, 0).get();
        item(a, 0, DAY1, "b.png").performClick();
        ActivityController<ViewPage> c = Robolectric.buildActivity(ViewPage.class, TestApp.started(a)).setup();
        ViewPage v = c.get();
        My_ViewPage pager = (My_ViewPage) v.findViewById(R.id.my_viewpager1);
        idle();
        // Four pages: the three DAY1 pictures and top.png from the user's folder, so the viewer
        // pages through every picture of the user.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(GREEN, pixel(big(v, pager.getCurrentItem())));

        // a picture removed before its page was first shown, then the phone turns
        int far = pager.getCurrentItem() < 2 ? 3 : 0;
        // getItem is asked for the page's fragment only to read its absolute file name; the delete
        // has to succeed for the test to mean anything.
        assertTrue(new File(((Bigimage_one) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(far)).getFilename()).delete());
        pager.setCurrentItem(far);
        idle();
        c.configurationChange(landscape(v));
        // The page of the missing picture must still come up and turn to landscape like any other.
        assertEquals(View.GONE, page(v, R.id.my_viewpager1, far).findViewById(R.id.big_layout_title).getVisibility());
    }

    @Test
    public void recordingOpensInThePlayer() throws Exception {
        put(AppConfig.LOCALAV, ME, DAY1, "v.mp4", 0);
        put(AppConfig.LOCALAV, ME, DAY1, "v.png", YELLOW);
        // Only the recording tab has to list a day before the recording is tapped.
        LocalActivity a = open(new Intent(), 0, 1).get();
        a.findViewById(R.id.btn_privacy_protect).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        item(a, 1, DAY1, "v.mp4").performClick();
        Intent intent = TestApp.started(a);
        assertEquals(PlayeventVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the recording as day and file name, under the extra key spelled
        // "lcoal_video".
        assertEquals(DAY1 + "/v.mp4", intent.getStringExtra("lcoal_video"));

        PlayeventVideoActivity p = Robolectric.buildActivity(PlayeventVideoActivity.class, intent).setup().get();
        // A surface of 64 by 48 is reported to the player before it plays.
        p.surfaceChanged(((SurfaceView) p.findViewById(R.id.surface_video)).getHolder(), 0, 64, 48);
        // Real time passes so playback can advance before the pause.
        Thread.sleep(200);
        // paused, the player shows how far the recording it read has played
        p.findViewById(R.id.img).performClick();
        assertTrue(((SeekBar) p.findViewById(R.id.seek_bar)).getProgress() > 0);
    }

    @Test
    public void multiSelectDeletesFilesAndThumbnails() throws Exception {
        File fa = put(AppConfig.LOCALMEDIA, ME, DAY1, "a.png", RED);
        File fb = put(AppConfig.LOCALMEDIA, ME, DAY1, "b.png", GREEN);
        File fc = put(AppConfig.LOCALMEDIA, ME, DAY2, "c.png", BLUE);
        File v = put(AppConfig.LOCALAV, ME, DAY1, "v.mp4", 0);
        File vPng = put(AppConfig.LOCALAV, ME, DAY1, "v.png", YELLOW);
        File w = put(AppConfig.LOCALAV, ME, DAY1, "w.mp4", 0);
        // Waits for two photo days and one recording day; both recordings are in DAY1.
        LocalActivity a = open(new Intent(), 2, 1).get();

        // Turns the photo tab into select mode, which brings up the shared delete button.
        tab(a, 0).findViewById(R.id.select_or_cancel).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_delete).getVisibility());
        item(a, 0, DAY1, "a.png").performClick();
        // The selection spans two day rows.
        item(a, 0, DAY2, "c.png").performClick();
        // a rebound row keeps its mark, and a tap then takes the selection back
        rebindTapTwice(a, 0, DAY1, "a.png");
        a.findViewById(R.id.button_delete).performClick();
        confirm();
        assertFalse(fa.exists() || fc.exists());
        assertTrue(fb.exists());
        assertEquals(1, grid(a, 0, DAY1).getCount());
        // The DAY2 row is still found after its only file went, so an emptied day keeps its row
        // with an empty grid.
        assertEquals(0, grid(a, 0, DAY2).getCount());

        // Leaves select mode on the photo tab before the recording tab enters it.
        tab(a, 0).findViewById(R.id.select_or_cancel).performClick();
        a.findViewById(R.id.btn_privacy_protect).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab(a, 1).findViewById(R.id.select_or_cancel).performClick();
        item(a, 1, DAY1, "v.mp4").performClick();
        rebindTapTwice(a, 1, DAY1, "v.mp4");
        a.findViewById(R.id.button_delete).performClick();
        confirm();
        // Deleting a recording also removes its thumbnail PNG.
        assertFalse(v.exists() || vPng.exists());
        assertTrue(w.exists());
        assertEquals(1, grid(a, 1, DAY1).getCount());
    }

    @Test
    public void longPressDeletesOneAfterConfirming() throws Exception {
        File fa = put(AppConfig.LOCALMEDIA, ME, DAY1, "a.png", RED);
        put(AppConfig.LOCALMEDIA, ME, DAY1, "b.png", GREEN);
        File v = put(AppConfig.LOCALAV, ME, DAY1, "v.mp4", 0);
        File vPng = put(AppConfig.LOCALAV, ME, DAY1, "v.png", YELLOW);
        LocalActivity a = open(new Intent(), 1, 1).get();

        longPress(item(a, 0, DAY1, "a.png"));
        // The lift that ends the long press must not start the viewer as a tap would.
        assertNull("the long press opened the viewer too", TestApp.started(a));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing is removed until the dialog is answered.
        assertTrue(fa.exists());
        confirm();
        assertFalse(fa.exists());
        assertEquals(1, grid(a, 0, DAY1).getCount());
        // The item left is b.png, so the grid was rebuilt from what remains rather than just
        // shortened.
        assertEquals("b.png", ((Bitmap_Activity) grid(a, 0, DAY1).getAdapter().getItem(0)).getBit_text());

        longPress(item(a, 1, DAY1, "v.mp4"));
        assertNull("the long press opened the player too", TestApp.started(a));
        confirm();
        assertFalse(v.exists() || vPng.exists());
        // DAY1 held only v.mp4 (v.png is its thumbnail), so its recording grid is now empty.
        assertEquals(0, grid(a, 1, DAY1).getCount());
    }

    @Test
    public void onlyTheUsersFilesAreListedUnderTheirDay() throws Exception {
        put(AppConfig.LOCALMEDIA, ME, DAY1, "a.png", RED);
        put(AppConfig.LOCALMEDIA, ME, DAY2, "c.png", BLUE);
        put(AppConfig.LOCALMEDIA, "other@example.com", DAY1, "x.png", GREEN);
        put(AppConfig.LOCALAV, "other@example.com", DAY1, "y.mp4", 0);
        put(AppConfig.LOCALAV, ME, DAY2, "w.mp4", 0);
        LocalActivity a = open(new Intent(), 2, 1).get();
        // Two day rows for the user's photos; the other user's DAY1 photo adds none.
        assertEquals(2, tab(a, 0).<ListView>findViewById(R.id.local_image_lv).getCount());
        // Only DAY2 appears for recordings, as the other user's DAY1 recording is not listed.
        assertEquals(1, tab(a, 1).<ListView>findViewById(R.id.local_image_lv).getCount());
        assertEquals(1, grid(a, 1, DAY2).getCount());
        assertEquals(1, grid(a, 0, DAY1).getCount());
        assertEquals("a.png", ((Bitmap_Activity) grid(a, 0, DAY1).getAdapter().getItem(0)).getBit_text());
        assertEquals(1, grid(a, 0, DAY2).getCount());
        assertEquals("c.png", ((Bitmap_Activity) grid(a, 0, DAY2).getAdapter().getItem(0)).getBit_text());
    }

    /** Opens local media and waits until the photo and recording tabs list at least that many days. */
    private static ActivityController<LocalActivity> open(Intent intent, int photoDays, int recordingDays) {
        ActivityController<LocalActivity> c = Robolectric.buildActivity(LocalActivity.class, intent).setup();
        LocalActivity a = c.get();
        // A tab is null until the pager has made its fragment, so that is checked before its list
        // is read; the counts are lower bounds, not exact.
        TestApp.waitFor("both tabs to list their days", () -> tab(a, 0) != null && tab(a, 1) != null
                && tab(a, 0).<ListView>findViewById(R.id.local_image_lv).getCount() >= photoDays
                && tab(a, 1).<ListView>findViewById(R.id.local_image_lv).getCount() >= recordingDays);
        // Lets anything the lists posted after filling run before the test goes on.
        idle();
        return c;
    }

    private static Configuration landscape(Activity a) {
        // Starts from a copy of the current configuration, so only the orientation differs.
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return land;
    }

    private static View tab(LocalActivity a, int i) {
        return page(a, R.id.viewpager1, i);
    }

    /** The view of page i of the pager, once the pager made it. */
    private static View page(FragmentActivity a, int pager, int i) {
        // The support FragmentPagerAdapter tags each page's fragment "android:switcher:" plus the
        // pager's id and the page index.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i);
        return f == null ? null : f.getView();
    }

    /** The grid under the day's header in tab 0 (photos) or 1 (recordings). */
    private static GridView grid(LocalActivity a, int tab, String day) {
        idle();
        ListView lv = (ListView) tab(a, tab).findViewById(R.id.local_image_lv);
        // Only rows that are laid out are searched, so a day row scrolled out of view is reported
        // as missing.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.gridview_textView1);
            if (day.equals(t.getText().toString())) return (GridView) lv.getChildAt(i).findViewById(R.id.gridview111);
        }
        throw new AssertionError("no row for " + day);
    }

    /** Rebinds the day's grid (as a scroll does) while name is selected, then taps it off and on again. */
    private static void rebindTapTwice(LocalActivity a, int tab, String day, String name) {
        ((BaseAdapter) grid(a, tab, day).getAdapter()).notifyDataSetChanged();
        assertEquals(View.VISIBLE, mark(a, tab, day, name));
        item(a, tab, day, name).performClick();
        assertEquals(View.GONE, mark(a, tab, day, name));
        item(a, tab, day, name).performClick();
        assertEquals(View.VISIBLE, mark(a, tab, day, name));
    }

    private static int mark(LocalActivity a, int tab, String day, String name) {
        // The mark is the delete_photos view beside the picture in the same cell.
        return ((View) item(a, tab, day, name).getParent()).findViewById(R.id.delete_photos).getVisibility();
    }

    /** The picture of the named file in the day's grid. */
    private static ImageView item(LocalActivity a, int tab, String day, String name) {
        GridView g = grid(a, tab, day);
        // Child i of the grid holds adapter position getFirstVisiblePosition() + i, which is how
        // the file name of each visible cell is found.
        for (int i = 0; i < g.getChildCount(); i++) {
            if (name.equals(((Bitmap_Activity) g.getAdapter().getItem(g.getFirstVisiblePosition() + i)).getBit_text()))
                return (ImageView) g.getChildAt(i).findViewById(tab == 0 ? R.id.local_imageView111 : R.id.lcaol_videoimg);
        }
        throw new AssertionError("no item " + name + " under " + day);
    }

    private static ImageView big(ViewPage v, int i) {
        return (ImageView) page(v, R.id.my_viewpager1, i).findViewById(R.id.big_image);
    }

    private static int pixel(ImageView iv) {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // put fills every pixel with one colour, so the centre holds it even after scaling.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void touch(View view, int action, float... xy) {
        // The floats come in x, y pairs: four floats give two pointers, with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; pointer count, properties and coordinates come
        // from the pairs above.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger held down past the long-press time, then lifted. */
    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        // Runs the main looper past the long-press timeout, with 200 ms to spare, so the pending
        // long-press action fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    /** Answers OK in the delete confirmation. */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The positive button is clicked only after the dialog is checked to be showing.
        d.findViewById(R.id.positiveButton).performClick();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private File put(String root, String user, String day, String name, int argb) throws IOException {
        // An empty day gives the user's own folder.
        File dir = new File(root + "/" + user + "/" + day);
        // A folder is listed once even when several files go into it.
        if (!made.contains(dir)) made.add(dir);
        dir.mkdirs();
        File f = new File(dir, name);
        if (name.endsWith(".png")) {
            // An 8 by 6 picture of one colour. TYPE_INT_RGB has no alpha, so the PNG decodes
            // opaque and matches the ff alpha of the colour constants.
            BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 6; y++) img.setRGB(x, y, argb);
            ImageIO.write(img, "png", f);
        } else {
            // Any name that does not end in .png gets a short fixed run of bytes, not a picture.
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            }
        }
        return f;
    }
}
