/*
 * Tests the alarm event list (EventsActivity with its EventAdapter) and the event details screen
 * under Robolectric against the demo account's 25 events. Helpers build the intents that the
 * device list sends, open the activity and wait until its loading view is gone, and reach the
 * adapter's backing list and rows. Other helpers drive the filter panels, the load-more footer and
 * the pull-down refresh. Read flags and stars live in the service and persist between tests, so
 * tests that change them put them back: setRead restores unread Front Door events, and stars are
 * toggled twice. refusedFromNowOn changes the stored user id, so every later service call in that
 * test is refused with the e300 message.
 */
package com.jaldavik.camguardian.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.EventDetailsActivity;
import com.jaldavik.camguardian.activity.EventsActivity;
import com.jaldavik.camguardian.activity.EventsPlaybackActivity;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.PlayeventVideoActivity;
import com.jaldavik.camguardian.adapter.EventAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.bll.EventController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.EventListModel;
import com.jaldavik.camguardian.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Issue 8: the alarm event list against the service stand-in (demo account, 25 events on 4 channels). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    static final String FRONT = "AAAA1111BBBB2222CCCC";

    /** The device rows as MainActivity.getDevice fetches them (this also fills AppConfig.filter). */
    static ArrayList<DeviceModel> rows() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceController dc = new DeviceController(app);
        // getDevice_cid_List returns the raw reply for the stored user, and getData parses it into
        // rows.
        return dc.getData(dc.getDevice_cid_List("{\"params\":{\"userid\":" + AppConfig.getUserID(app) + "}}"));
    }

    static DeviceModel row(List<DeviceModel> rows, String name) {
        // Returns the first row whose name matches.
        for (DeviceModel m : rows) if (m.getName().equals(name)) return m;
        throw new AssertionError("no row " + name);
    }

    /** Extras as MainActivity.event_skip_to sends them (all devices). */
    static Intent allEvents(ArrayList<DeviceModel> rows) {
        return new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class).putExtra("device_atty", rows);
    }

    /** Extras as DeviceAdapter.Eventclick sends them (one row). */
    static Intent rowEvents(ArrayList<DeviceModel> rows, String name) {
        DeviceModel m = row(rows, name);
        // The position is this row's index in rows, the same index the device list would send.
        return allEvents(rows).putExtra("uuid", m.getUuid()).putExtra("channelid", m.getChannelid())
                .putExtra("position", rows.indexOf(m));
    }

    static EventsActivity open(Intent intent) {
        // setup runs the activity through create, start and resume. The first page then loads
        // asynchronously.
        EventsActivity a = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        loaded(a);
        return a;
    }

    static void loaded(Activity a) {
        // Loading is over when the loading view is GONE. The same check works for
        // EventDetailsActivity, which has a view with the same id.
        TestApp.waitFor("loading to end", () -> a.findViewById(R.id.re_loadview).getVisibility() == View.GONE);
    }

    static EventAdapter adapter(EventsActivity a) {
        ListView l = a.findViewById(R.id.event_list);
        // The list has header and footer views, so the event adapter sits inside a
        // HeaderViewListAdapter. Its positions exclude the header.
        return (EventAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    static List<EventListModel> events(EventsActivity a) {
        // Returns the adapter's own list field. Callers that keep it see later pages only while
        // the adapter adds to this same list object.
        return adapter(a).list;
    }

    static View rowView(EventsActivity a, int i) {
        // A null convertView binds a freshly built row from the event's current state.
        return adapter(a).getView(i, null, a.findViewById(R.id.event_list));
    }

    static boolean all(EventsActivity a, Predicate<EventListModel> p) {
        // An empty list passes, so callers pair it with a size check when a match must exist.
        for (EventListModel e : events(a)) if (!p.test(e)) return false;
        return true;
    }

    static long etime(EventListModel e) {
        // etime is a numeric string of seconds. The tests compare it with currentTimeMillis /
        // 1000. A non-numeric value throws NumberFormatException.
        return Long.parseLong(e.getEtime());
    }

    /** A click that CommonUtils.isFastDoubleClick lets through (it drops taps within 1 s of the last). */
    static void tap(View v) throws Exception {
        TestApp.allowClick();
        // performClick returns true only when a click listener is set, so the assertion also
        // checks that the view is wired.
        assertTrue(v.performClick());
    }

    /** Opens a filter panel and taps the choice with this label. */
    static void filter(EventsActivity a, int header, String label) throws Exception {
        tap(a.findViewById(header));
        LinearLayout panel = a.findViewById(R.id.lv_show);
        View choice = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Choices without a tv_name child are skipped. If several labels match, the last one
            // wins, because the loop does not stop.
            TextView t = panel.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && t.getText().toString().equals(label)) choice = panel.getChildAt(i);
        }
        assertTrue("filter choice " + label, choice != null);
        choice.performClick();
        // A choice reloads the list, so the helper waits for loading to end before callers read
        // events.
        loaded(a);
    }

    static int toasts() {
        return ShadowToast.shownToastCount();
    }

    /** Taps the list footer and waits for the load-more toast. */
    static String loadMore(EventsActivity a) {
        ListView l = a.findViewById(R.id.event_list);
        // The footer is the wrapping adapter's last item. Its first child is the load-more button,
        // which is hidden when there is nothing more to load.
        ViewGroup holder = (ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l);
        int n = toasts();
        holder.getChildAt(0).performClick();
        // Each load-more ends with a toast. Counting toasts tells when it finished and what it
        // reported.
        TestApp.waitFor("load more", () -> toasts() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    static void pullDown(ListView l) {
        // A 390-pixel drag down at one timestamp, for the event list's own pull handling.
        long t = SystemClock.uptimeMillis();
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Sets the read flag of every event of a device through the service (test set-up and restore). */
    static void setRead(String uuid, int status) {
        Context app = RuntimeEnvironment.getApplication();
        // Applies status to every event of the device. The tests use 0 to make events unread
        // again.
        new EventController(app).update_status_all("{\"params\":{\"userid\":" + AppConfig.getUserID(app)
                + ",\"uuid\":\"" + uuid + "\",\"status\":" + status + "}}");
    }

    @Test
    public void eventButtonListsFirstPage() {
        Intent login = TestApp.login();
        // Marks Front Door unread before the device list loads, so both the counts and the first
        // page include unread events.
        setRead(FRONT, 0);
        MainActivity main = TestApp.mainWithRows(login);
        // The add_device button opens EventsActivity with all devices.
        main.findViewById(R.id.add_device).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());
        EventsActivity a = open(intent);

        List<EventListModel> list = events(a);
        assertEquals(10, list.size());
        Set<String> names = new HashSet<String>();
        for (DeviceModel m : AppConfig.list) names.add(m.getName());
        List<String> labels = Arrays.asList("Motion detection", "Sound detection", "Alarm input");
        boolean unread = false;
        for (int i = 0; i < list.size(); i++) {
            EventListModel e = list.get(i);
            View v = rowView(a, i);
            assertTrue(labels.contains(((TextView) v.findViewById(R.id.event_type)).getText().toString()));
            String from = ((TextView) v.findViewById(R.id.device_type)).getText().toString();
            // The device label is "From " followed by a row name. substring(5) removes that prefix
            // before the lookup.
            assertTrue(from, from.startsWith("From ") && names.contains(from.substring(5)));
            assertTrue(((TextView) v.findViewById(R.id.device_date)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
            assertEquals(e.isStatus() ? View.GONE : View.VISIBLE, v.findViewById(R.id.imageView_event_state).getVisibility());
            unread |= !e.isStatus() && e.getUuid().equals(FRONT);
            // Events run newest first: each etime is at most the previous one.
            if (i > 0) assertTrue(etime(e) <= etime(list.get(i - 1)));
        }
        assertTrue("Front Door events unread", unread);
        // bound from the last row up, as when the list scrolls back, a date header shows where the date changes
        for (int i = list.size() - 1; i >= 0; i--) {
            // The date is the part of the event time before the first space. A row shows the date
            // header when it is first or when its date differs from the row above.
            boolean first = i == 0 || !list.get(i - 1).getEvnetTime().split(" ")[0].equals(list.get(i).getEvnetTime().split(" ")[0]);
            assertEquals(first ? View.VISIBLE : View.GONE, rowView(a, i).findViewById(R.id.event_time_year_main).getVisibility());
        }

        // the row picture comes from the media server in place of the placeholder
        ImageView img = rowView(a, 0).findViewById(R.id.videoimg);
        Object placeholder = adapter(a).bitmap;
        // Waits until the row shows a bitmap that is not the adapter's shared placeholder, which
        // means the server's picture replaced it.
        TestApp.waitFor("event picture", () -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap() != placeholder);
    }

    @Test
    public void refreshAndLoadMoreOlderUntilShortPage() throws Exception {
        TestApp.login();
        ArrayList<DeviceModel> rows = rows();

        // a first page under 10 turns load-more off
        EventsActivity front = open(rowEvents(rows, "Front Door"));
        // Front Door has between 1 and 9 events, so its first page is short and the footer hides
        // the load-more button.
        assertTrue(events(front).size() > 0 && events(front).size() < 10);
        assertTrue(all(front, e -> e.getUuid().equals(FRONT)));
        ListView fl = front.findViewById(R.id.event_list);
        ViewGroup footer = (ViewGroup) fl.getAdapter().getView(fl.getCount() - 1, null, fl);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());

        // load-more keeps the chosen filters when no type is chosen
        EventsActivity a = open(allEvents(rows));
        List<EventListModel> list = events(a);
        // The filter bar is hidden at first. This button shows it.
        tap(a.findViewById(R.id.imageButton_filter_off));
        filter(a, R.id.re_date, "Last 3 days");
        // The cutoff is taken after the filter, so it is no earlier than the one the app used, and
        // every kept event must be newer.
        long from = System.currentTimeMillis() / 1000 - 3 * 24 * 3600;
        assertEquals(10, list.size());
        loadMore(a);
        assertTrue(list.size() > 10);
        assertTrue(all(a, e -> etime(e) > from));

        // unfiltered: each page is older by etime, until an empty one
        filter(a, R.id.re_date, a.getString(R.string.all));
        assertEquals(10, list.size());
        String result = null;
        // Six loads are enough for 25 events at 10 per page. The loop stops when the toast reads
        // the "all" text, which marks the end.
        for (int page = 0; page < 6 && !a.getString(R.string.all).equals(result); page++) {
            int before = list.size();
            long last = etime(list.get(before - 1));
            result = loadMore(a);
            // Each new page must be strictly older than the last row before it and hold at most 10
            // events.
            for (int i = before; i < list.size(); i++) assertTrue(etime(list.get(i)) < last);
            assertTrue(list.size() - before <= 10);
        }
        assertEquals(a.getString(R.string.all), result);
        assertTrue(list.size() > 20);

        pullDown(a.findViewById(R.id.event_list));
        // Refresh replaces the loaded pages with the first page of 10.
        TestApp.waitFor("refresh to the first page", () -> list.size() == 10);
    }

    @Test
    public void filtersNarrowAndAllClears() throws Exception {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        tap(a.findViewById(R.id.imageButton_filter_off));

        filter(a, R.id.re_device, "Garage");
        // A choice narrows the list to matching rows. Choosing "all" afterwards must bring back at
        // least one row that does not match.
        assertTrue(events(a).size() > 0 && all(a, e -> e.getName().equals("Garage")));
        filter(a, R.id.re_device, a.getString(R.string.all));
        assertFalse(all(a, e -> e.getName().equals("Garage")));

        filter(a, R.id.re_event, "Sound detection");
        // Sound detection events have the type code "100002".
        assertTrue(events(a).size() > 0 && all(a, e -> e.getEventType().equals("100002")));
        filter(a, R.id.re_event, a.getString(R.string.all));
        assertFalse(all(a, e -> e.getEventType().equals("100002")));

        // The "Today" filter is checked against the last 24 hours.
        long day = System.currentTimeMillis() / 1000 - 24 * 3600;
        filter(a, R.id.re_date, "Today");
        assertTrue(events(a).size() > 0 && all(a, e -> etime(e) > day));
        filter(a, R.id.re_date, a.getString(R.string.all));
        assertFalse(all(a, e -> etime(e) > day));

        filter(a, R.id.remember_device, "Favorites");
        // The Favorites choice keeps only starred events.
        assertTrue(events(a).size() > 0 && all(a, EventListModel::isIskeep));
        filter(a, R.id.remember_device, a.getString(R.string.all));
        assertFalse(all(a, EventListModel::isIskeep));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void allDevicesIsMarkedInAnotherLanguage() throws Exception {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        tap(a.findViewById(R.id.imageButton_filter_off));
        tap(a.findViewById(R.id.re_device));
        View all = ((LinearLayout) a.findViewById(R.id.lv_show)).getChildAt(0);
        assertEquals("全部", ((TextView) all.findViewById(R.id.tv_name)).getText().toString());
        // In this locale the first device choice reads "全部" and shows its check mark, so the "all"
        // entry is still recognised and marked as selected.
        assertEquals(View.VISIBLE, all.findViewById(R.id.img_event).getVisibility());
    }

    @Test
    public void starIsKeptByTheService() {
        TestApp.login();
        ArrayList<DeviceModel> rows = rows();
        EventsActivity a = open(allEvents(rows));
        EventListModel e = events(a).get(1);
        boolean kept = e.isIskeep();
        // Toggles the star twice, to the opposite value and then back, so the service ends as it
        // started.
        for (boolean want : new boolean[] {!kept, kept}) {
            rowView(a, 1).findViewById(R.id.event_keep).performClick();
            loaded(a);
            assertEquals(want, e.isIskeep());
            ImageView star = rowView(a, 1).findViewById(R.id.event_keep);
            // The star's drawable follows the new state after the service has answered.
            assertEquals(want ? R.drawable.star_on : R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
            // A freshly opened list reads the star from the service. The same eid at position 1
            // shows that the change was stored, not only drawn.
            EventListModel again = events(open(allEvents(rows))).get(1);
            assertEquals(e.getEid(), again.getEid());
            assertEquals(want, again.isIskeep());
        }
    }

    @Test
    public void leavingMarksShownEventsRead() throws Exception {
        Intent login = TestApp.login();
        setRead(FRONT, 0);
        MainActivity main = TestApp.mainWithRows(login);
        // Front Door's row index in the device list, used for both its view and its count.
        int frontRow = AppConfig.list.indexOf(row(AppConfig.list, "Front Door"));
        assertTrue(AppConfig.list.get(frontRow).getEventcount() > 0);

        // a row's event count opens that channel's events; leaving marks only them read
        int others = 0;
        // Unread counts of the other devices, to prove that leaving Front Door's list does not
        // touch them.
        for (DeviceModel m : rows()) if (!m.getUuid().equals(FRONT)) others += m.getEventcount();
        ListView devices = main.findViewById(R.id.device_list);
        // Here the wrapping adapter is used, so the list's header count is added to the row index.
        View deviceRow = devices.getAdapter().getView(frontRow + devices.getHeaderViewsCount(), null, devices);
        deviceRow.findViewById(R.id.lv_event).performClick();
        EventsActivity a = open(shadowOf(main).getNextStartedActivity());
        assertTrue(all(a, e -> e.getUuid().equals(FRONT)));
        a.findViewById(R.id.envent_back).performClick();
        assertTrue(a.isFinishing());
        // Leaving marks the shown events read in the service. The count is read from a fresh
        // fetch, not from the cached list.
        TestApp.waitFor("Front Door read", () -> row(rows(), "Front Door").getEventcount() == 0);
        int othersAfter = 0;
        for (DeviceModel m : rows()) if (!m.getUuid().equals(FRONT)) othersAfter += m.getEventcount();
        assertEquals(others, othersAfter);

        // the device list shows the count the service now has
        DeviceModel shown = AppConfig.list.get(frontRow);
        // The device list still shows the old count until a pull fetches the rows again.
        pullDown(devices);
        TestApp.waitFor("device list reloaded", () -> AppConfig.list.get(frontRow) != shown);
        assertEquals(0, AppConfig.list.get(frontRow).getEventcount());

        // the event button opens all devices' events; leaving marks them all read
        setRead(FRONT, 0);
        tap(main.findViewById(R.id.add_device));
        a = open(shadowOf(main).getNextStartedActivity());
        a.findViewById(R.id.envent_back).performClick();
        TestApp.waitFor("all read", () -> {
            for (DeviceModel m : rows()) if (m.getEventcount() != 0) return false;
            return true;
        });
        EventsActivity b = open(allEvents(rows()));
        for (int i = 0; i < events(b).size(); i++) {
            // After leaving the all-devices list, no row of a new list shows the unread dot.
            assertEquals(View.GONE, rowView(b, i).findViewById(R.id.imageView_event_state).getVisibility());
        }
        // Leaves Front Door unread at the end, as the test found it.
        setRead(FRONT, 0); // leaves unread events for other tests
    }

    @Test
    public void pictureOpensPlaybackOfTheEventsDevice() {
        TestApp.login();
        ArrayList<DeviceModel> rows = rows();
        EventsActivity a = open(allEvents(rows));
        List<EventListModel> list = events(a);
        int i = 0;
        while (!list.get(i).getName().equals("Garage")) i++; // the NVR's second channel, not row 0
        EventListModel e = list.get(i);
        rowView(a, i).findViewById(R.id.relativeLayout2).performClick();
        // The playback screen is started on the application's context, so the intent is taken from
        // the application's shadow.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventsPlaybackActivity.class.getName(), play.getComponent().getClassName());
        DeviceModel d = (DeviceModel) play.getSerializableExtra("device");
        assertEquals(e.getUuid(), d.getUuid());
        assertEquals("Garage", d.getName());
        // The playback device is the event's own channel, cid 1 with the name Garage, and not the
        // first row of that UID.
        assertEquals(1, d.getCid());
        assertEquals(e.getEvnetTime(), play.getStringExtra("startTime"));
    }

    @Test
    public void removalModeMarksAndSelectsRows() throws Exception {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        // Passing this earlier view to getView below checks that a recycled row gets the
        // removal-mode layout.
        View row = rowView(a, 0); // bound before removal mode, then recycled in it
        // This button toggles removal mode. The finally block taps it again, so the activity
        // leaves the mode even if an assertion fails.
        tap(a.findViewById(R.id.goto_event_setting));
        try {
            adapter(a).getView(0, row, a.findViewById(R.id.event_list));
            ImageView mark = row.findViewById(R.id.videoimg_select);
            assertEquals(View.VISIBLE, mark.getVisibility());
            // The recycled row's width must equal a freshly built row's width in removal mode.
            assertEquals(rowView(a, 0).findViewById(R.id.relativeLayout).getLayoutParams().width,
                    row.findViewById(R.id.relativeLayout).getLayoutParams().width);
            // Clears earlier starts, so the null check below sees only what this tap started.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            row.findViewById(R.id.relativeLayout2).performClick();
            // In removal mode a picture tap selects the row, and its mark shows the selected
            // drawable.
            assertEquals(R.drawable.selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
            assertNull("the tap opened playback", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            tap(a.findViewById(R.id.goto_event_setting));
        }
    }

    @Test
    public void detailShowsPicturesStarsAndDeletes() {
        TestApp.login();
        List<EventListModel> front = events(open(rowEvents(rows(), "Front Door")));
        EventListModel e = front.get(front.size() - 1); // the oldest Front Door event: three pictures
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("event", e)).setup().get();
        loaded(d);
        assertEquals("Front Door", ((TextView) d.findViewById(R.id.event_toptitle)).getText().toString());
        Gallery gallery = d.findViewById(R.id.gallery);
        ViewPager pager = d.findViewById(R.id.viewer);
        // The gallery of thumbnails and the pager of full pictures hold the same three pictures.
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(3, pager.getAdapter().getCount());
        // the thumbnails start as one shared placeholder and each gets its own picture
        Set<Bitmap> thumbs = new HashSet<Bitmap>();
        // Three distinct bitmaps means each thumbnail replaced the shared placeholder. While any
        // still shows it, the set holds fewer than three.
        TestApp.waitFor("thumbnails", () -> {
            thumbs.clear();
            for (int i = 0; i < 3; i++) {
                ImageView t = gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.item_gallery_image);
                thumbs.add(((BitmapDrawable) t.getDrawable()).getBitmap());
            }
            return thumbs.size() == 3;
        });
        TestApp.waitFor("pager page", () -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // Tapping the third thumbnail moves the pager to page 2. Moving the pager to page 1
        // selects the second thumbnail, so each follows the other.
        gallery.performItemClick(null, 2, 2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, gallery.getSelectedItemPosition());

        ImageView star = d.findViewById(R.id.imgbtn_play);
        // Two toggles, so the event ends with its original star.
        for (boolean want : new boolean[] {!e.isIskeep(), e.isIskeep()}) {
            star.performClick();
            loaded(d);
            assertEquals(want ? R.drawable.keep_true : R.drawable.keep_false, shadowOf(star.getDrawable()).getCreatedFromResId());
            // Every Front Door event with this eid in a fresh list must carry the star the service
            // was just told to keep.
            for (EventListModel x : events(open(rowEvents(rows(), "Front Door")))) {
                if (x.getEid() == e.getEid()) assertEquals(want, x.isIskeep());
            }
        }

        ((ViewGroup) star.getParent()).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        TestApp.waitFor("deleted", d::isFinishing);
        // A deletion finishes the screen with result 200. After that, a fresh list is one event
        // shorter and lacks this eid.
        assertEquals(200, shadowOf(d).getResultCode());
        List<EventListModel> after = events(open(rowEvents(rows(), "Front Door")));
        assertEquals(front.size() - 1, after.size());
        for (EventListModel x : after) assertTrue(x.getEid() != e.getEid());
    }

    /** The service stops knowing the session's user (code 300 in a normal reply, as for a login elsewhere). */
    static void refusedFromNowOn() {
        // User id 1 is stored, so the service no longer recognises the session's user.
        RuntimeEnvironment.getApplication().getSharedPreferences("login.txt", 0).edit().putInt("userid", 1).commit();
    }

    @Test
    public void refusedStarAndDeleteChangeNothing() {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        EventListModel e = events(a).get(0);
        boolean kept = e.isIskeep();
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("event", e)).setup().get();
        // The details are loaded before the refusal starts, so only the actions below meet it.
        loaded(d);
        refusedFromNowOn();
        String refused = a.getString(R.string.e300);

        ImageView star = d.findViewById(R.id.imgbtn_play);
        // Each refused action adds one toast. The waits expect the count to pass n, n + 1 and n +
        // 2 in turn.
        int n = toasts();
        star.performClick();
        TestApp.waitFor("the refusal", () -> toasts() > n);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A refused star leaves the drawable as the saved state shows it.
        assertEquals(kept ? R.drawable.keep_true : R.drawable.keep_false, shadowOf(star.getDrawable()).getCreatedFromResId());

        ((ViewGroup) star.getParent()).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        TestApp.waitFor("the refusal", () -> toasts() > n + 1);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A refused deletion keeps the details screen open.
        assertFalse(d.isFinishing());

        rowView(a, 0).findViewById(R.id.event_keep).performClick();
        TestApp.waitFor("the refusal", () -> toasts() > n + 2);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A refused star in the list leaves the event's kept flag unchanged.
        assertEquals(kept, e.isIskeep());
    }

    @Test
    public void refusedRefreshAndLoadMoreStopSpinning() {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        refusedFromNowOn();
        ListView l = a.findViewById(R.id.event_list);
        pullDown(l);
        // Child 1 of the pull header is its status text. It reads "refreshing" while the request
        // runs.
        TextView header = (TextView) ((ViewGroup) l.getAdapter().getView(0, null, l)).getChildAt(1);
        assertEquals(a.getString(R.string.refreshing), header.getText().toString());
        int n = toasts();
        TestApp.waitFor("the refusal", () -> toasts() > n);
        // After the refusal's toast, the header goes back to the pull-down text instead of
        // spinning on.
        assertEquals(a.getString(R.string.down_refresh), header.getText().toString());

        assertEquals(a.getString(R.string.e300), loadMore(a));
        ViewGroup footer = (ViewGroup) ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
        // A refused load-more restores the footer's "read more" text.
        assertEquals(a.getString(R.string.read_more), ((TextView) footer.getChildAt(1)).getText().toString());
    }

    @Test
    public void rowOpensDetailsOfAKeptEventAndLeavingReloads() {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        List<EventListModel> list = events(a);
        int i = 0;
        while (!list.get(i).isIskeep()) i++;
        EventListModel e = list.get(i);
        rowView(a, i).findViewById(R.id.relatotal).performClick();
        // The details screen starts for a result. The same intent builds the details activity
        // below.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        loaded(d);
        assertEquals(e.getName(), ((TextView) d.findViewById(R.id.event_toptitle)).getText().toString());
        assertEquals(e.getEvnetTime(), ((TextView) d.findViewById(R.id.event_time)).getText().toString());
        assertTrue(((Gallery) d.findViewById(R.id.gallery)).getAdapter().getCount() > 0);
        ImageView star = d.findViewById(R.id.imgbtn_play);
        // The details star shows keep_true, the saved state of a starred event.
        assertEquals(R.drawable.keep_true, shadowOf(star.getDrawable()).getCreatedFromResId());

        d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
        EventListModel first = list.get(0);
        // The details screen's result is passed back to the list, which then reloads its first
        // page.
        shadowOf(a).receiveResult(intent, shadowOf(d).getResultCode(), null);
        // A reload replaces the row objects, so a different first object with 10 rows shows that
        // the list was fetched again.
        TestApp.waitFor("list reloaded", () -> list.size() == 10 && list.get(0) != first);
    }

    @Test
    public void videoButtonPlaysTheEventsVideo() {
        TestApp.login();
        EventsActivity a = open(allEvents(rows()));
        List<EventListModel> list = events(a);
        int i = 0;
        while (list.get(i).getVideo().equals("")) i++;
        Button play = rowView(a, i).findViewById(R.id.video_Play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayeventVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the media server's video path followed by the event's video name.
        assertEquals("http://media.example/eventfile/video/" + list.get(i).getVideo(), intent.getStringExtra("url"));
        int none = 0;
        while (!list.get(none).getVideo().equals("")) none++;
        assertEquals(View.GONE, rowView(a, none).findViewById(R.id.video_Play).getVisibility());
    }
}
