/*
 * Drives MainActivity's device list end to end under Robolectric: a login through TestApp, the
 * fetch of channel rows into the static AppConfig.list, the camera connections through the IOTC
 * SDK, and then rows, side menu, update dialog and UpdateService, back-to-exit, push and row
 * buttons. AppConfig.list and AppConfig.filter are shared static state, so each test that needs
 * rows starts with open() and waits until every row has a connection result. Fetches, connections
 * and service replies arrive asynchronously, so checks poll through TestApp.waitFor instead of
 * asserting at once. Clicks that pass CommonUtils.isFastDoubleClick are preceded by later(), which
 * clears the last-tap time.
 */
package com.jaldavik.camguardian.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.jaldavik.camguardian.GCMIntentService;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.Alarm_Setting;
import com.jaldavik.camguardian.activity.EventsActivity;
import com.jaldavik.camguardian.activity.LiveActivity;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.MipcaActivityCapture;
import com.jaldavik.camguardian.activity.PlayBackActivity;
import com.jaldavik.camguardian.activity.RenameActivity;
import com.jaldavik.camguardian.adapter.DeviceAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.service.UpdateService;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MD5;
import com.jaldavik.camguardian.view.AbPullListView;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IotcManager;
import com.tutk.IOTC.St_SInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The device list (issue 4): MainActivity against the service stand-in and the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Camera UIDs that the tests use to find rows by UID and channel. NVR has rows for at least
     * cid 0 and cid 1, and the BUSY camera's row is expected to end in state 2.
     */
    private static final String FRONT = "AAAA1111BBBB2222CCCC", BUSY = "DDDD3333EEEE4444FFFF", NVR = "GGGG5555HHHH6666JJJJ";

    /** Logs the demo user in and opens the device list; waits until every row left "connecting". */
    private static MainActivity open() {
        // TestApp.login gives the intent that TestApp.mainWithRows starts the activity with. Rows
        // can exist before their connections finish, hence the separate wait.
        MainActivity main = TestApp.mainWithRows(TestApp.login());
        waitConnected();
        return main;
    }

    private static void waitConnected() {
        // A row's connecting value is 0 while its connection is pending. The tests expect 1 for
        // connected, 2 for busy and -1 for offline.
        TestApp.waitFor("every row connected, busy or offline", () -> {
            // A null or empty list means the fetch has not landed, so the wait keeps going instead
            // of passing on zero rows.
            if (AppConfig.list == null || AppConfig.list.isEmpty()) return false;
            for (DeviceModel m : AppConfig.list) if (m.getConnecting() == 0) return false;
            return true;
        });
    }

    /** The row of a camera channel. */
    private static int row(String uuid, int cid) {
        // A linear scan over the shared list that returns the first row matching both UID and cid.
        // Its index is also the adapter position.
        for (int i = 0; i < AppConfig.list.size(); i++) {
            if (AppConfig.list.get(i).getUuid().equals(uuid) && AppConfig.list.get(i).getCid() == cid) return i;
        }
        // Fails the test with the missing UID and channel named, instead of returning -1 into
        // later get calls.
        throw new AssertionError("no row " + uuid + " " + cid);
    }

    /** The row as the list's adapter draws it. */
    private static View rowView(MainActivity main, int position) {
        AbPullListView list = (AbPullListView) main.findViewById(R.id.device_list);
        // AbPullListView wraps its adapter in a HeaderViewListAdapter for its pull header and
        // footer. Unwrapping gives DeviceAdapter, whose positions equal AppConfig.list indexes
        // without the header offset.
        DeviceAdapter adapter = (DeviceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A null convertView makes the adapter build a fresh row from the model's current state,
        // so each call reflects changes made since the last one.
        return adapter.getView(position, null, list);
    }

    private static boolean shown(View row, int id) {
        // If the id is absent from the row layout, findViewById returns null and this throws
        // NullPointerException instead of returning false.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A finger drags the list down and lets go. */
    private static void pull(MainActivity main) {
        View list = main.findViewById(R.id.device_list);
        // All three events share one timestamp and drag 490 pixels down, from y 10 to y 500. The
        // list's own touch handling decides whether that triggers a refresh, and callers wait for
        // new rows to see that it did.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
    }

    /** Forgets the last tap, as if a second had passed, so CommonUtils.isFastDoubleClick lets the next one through. */
    private static void later() {
        TestApp.allowClick();
    }

    /** Sets a camera channel's motion detection through the SDK, as the alarm screen does (0x2020). */
    private static void setMotion(String uid, String pwd, int channel, int enable, int sensitivity) {
        // The SDK is initialised first, because a test can run after
        // backTwiceClosesSessionsAndExits has shut it down.
        IotcManager.IOTCInit();
        // Opens an AV client on the camera's cached session as "admin" with the given password,
        // with a timeout argument of 5. The returned index addresses the following IO control
        // calls.
        int av = AVAPIs.avClientStart2(IotcManager.getSid(uid), "admin", pwd, 5, new int[1], 0, new int[8]);
        byte[] req = AvManager.getbyt_configuration((short) channel, (byte) enable, (byte) sensitivity);
        // A send result of 0 counts as success. Any other value fails the setup before the app is
        // involved.
        assertEquals(0, AVAPIs.avSendIOCtrl(av, 0x2020, req, req.length));
        // The camera must answer with exactly 4 bytes within the 2000 ms timeout, so the setting
        // is known to be stored before the test reads it back.
        assertEquals(4, AVAPIs.avRecvIOCtrl(av, new int[1], new byte[4], 4, 2000));
        // Stops this client so the app's own connection to the channel is not left competing with
        // it.
        AVAPIs.avClientStop(av);
    }

    private static Dialog updateDialogAfter(Dialog before) {
        // The update dialog is recognised by its title text, not only by being the newest dialog.
        String title = RuntimeEnvironment.getApplication().getString(R.string.update_check);
        // Waits for a dialog that is a different object from before and is showing. Passing null
        // accepts any showing dialog, including the one from the check at start.
        TestApp.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Guards against another dialog, such as an error prompt, being taken for the update
        // dialog.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog;
    }

    // Job 1: the channels come from the service and each camera is connected (commands 3 and 4).
    @Test
    public void listFetchesChannelsAndConnectsCameras() {
        MainActivity main = open();
        // Connected rows hold 1, including the NVR's second channel. The busy camera holds 2,
        // because it is not connected.
        assertEquals(1, AppConfig.list.get(row(FRONT, 0)).getConnecting());
        assertEquals(1, AppConfig.list.get(row(NVR, 1)).getConnecting());
        assertEquals(2, AppConfig.list.get(row(BUSY, 0)).getConnecting());
        View front = rowView(main, row(FRONT, 0));
        assertTrue(shown(front, R.id.img_play));
        // The drawn name must equal the model's name, so the adapter binds the row text from the
        // list entry at that position.
        assertEquals(AppConfig.list.get(row(FRONT, 0)).getName(), ((TextView) front.findViewById(R.id.nameText)).getText().toString());
        // The event screen's device filter: one entry per row, from the same rows.
        assertEquals(AppConfig.list.size(), AppConfig.filter.size());
        for (int i = 0; i < AppConfig.list.size(); i++) {
            assertEquals(AppConfig.list.get(i).getUuid(), AppConfig.filter.get(i).getUuid());
            assertEquals(AppConfig.list.get(i).getName(), AppConfig.filter.get(i).getName());
            // The filter keeps channel ids as strings and the row keeps them as numbers, so the
            // comparison goes through String.valueOf.
            assertEquals(String.valueOf(AppConfig.list.get(i).getChannelid()), AppConfig.filter.get(i).getChannelid());
        }
    }

    // Job 2: pull to refresh fetches and connects again; the badge and row counts come from the service
    // and are polled again until the list is finished; the reload view of an empty list offers adding a device or, after a failed
    // refresh, fetches again.
    @Test
    public void pullAndReloadFetchAgainAndCountsRefresh() throws Exception {
        MainActivity main = open();
        int sum = 0;
        // The badge total is the sum of every row's event count from the service.
        for (DeviceModel m : AppConfig.list) sum += m.getEventcount();
        View badge = main.findViewById(R.id.showmsg);
        TextView total = (TextView) main.findViewById(R.id.textView1_event_number);
        // A final copy of sum for the lambda below, since sum is changed by the loop and so cannot
        // be captured.
        int unreadAll = sum;
        TestApp.waitFor("the unread badge", () -> (badge.getVisibility() == View.VISIBLE) == (unreadAll > 0));
        // The number text is only checked when there is something unread. With a zero sum only the
        // badge's visibility is tested.
        if (sum > 0) assertEquals(String.valueOf(sum), total.getText().toString());
        int front = row(FRONT, 0);
        int unread = AppConfig.list.get(front).getEventcount();
        // Overwrites the count locally with 77. Only a new poll from the service can bring back
        // the real value.
        AppConfig.list.get(front).setEventcount(77);
        // Advances the main looper by three seconds of fake time so that the periodic poll posted
        // on the activity's handler comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.waitFor("the counts polled again", () -> AppConfig.list.get(front).getEventcount() == unread);

        // A fetch replaces the row objects, so a different object at the same index shows that the
        // list was fetched again.
        DeviceModel before = AppConfig.list.get(front);
        pull(main);
        TestApp.waitFor("the list fetched again", () -> AppConfig.list.get(front) != before);
        waitConnected();
        assertEquals(1, AppConfig.list.get(front).getConnecting());
        // The handler and the changeTime runnable are read by reflection, so the test can later
        // ask whether the poll is still scheduled.
        Handler handler = ReflectionHelpers.getField(main, "handler");
        Runnable poll = ReflectionHelpers.getField(main, "changeTime");
        main.finish();
        // After finish, one poll that was already posted still runs and restores the count. The
        // assertion below then shows that it does not post itself again.
        AppConfig.list.get(front).setEventcount(77);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestApp.waitFor("the last poll", () -> AppConfig.list.get(front).getEventcount() == unread);
        assertFalse("a finished list polls no more", handler.hasCallbacks(poll));

        // An account without devices: a new user, made through the service as registration does.
        Context app = RuntimeEnvironment.getApplication();
        UserController users = new UserController(app);
        // The email is made unique with nanoTime, so repeated runs never register an address the
        // service already knows.
        String email = "empty" + System.nanoTime() + "@example.com";
        users.get_emailcode(new JSONObject().put("params", new JSONObject().put("email", email)).toString());
        // The verification code is read back from the service under test, and the password is sent
        // as its MD5 hash, as the registration request expects.
        String reply = users.register(new JSONObject().put("params", new JSONObject().put("email", email)
                .put("vcode", TestApp.service().lastEmailCode(email)).put("pwd", MD5.Md5("secret1"))).toString());
        // The reply's data field is decrypted with the app's access token. The JSON inside carries
        // the new user's id.
        int userid = new JSONObject(SecretHelper.decrypt(new JSONObject(reply).getString("data"),
                new AccessToken(app).getToken())).getInt("userid");
        // MainActivity reads the user id from these preferences, so the next activity fetches the
        // empty account's devices.
        app.getSharedPreferences("login.txt", Context.MODE_PRIVATE).edit().putInt("userid", userid).commit();
        // Clearing the list lets the wait below tell when the new fetch has finished, because the
        // list becomes non-null.
        AppConfig.list = null;
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reload = empty.findViewById(R.id.reloadview);
        TextView text = (TextView) empty.findViewById(R.id.tv_reload);
        TestApp.waitFor("the empty list", () -> AppConfig.list != null && reload.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.reload_add), text.getText().toString());
        // The reload view is behind the double-tap guard, so the last tap is cleared first.
        later();
        reload.performClick();
        assertEquals(MipcaActivityCapture.class.getName(), TestApp.started(empty).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a pull cannot fetch and the reload view switches to the network
        // message at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(empty);
        assertEquals(app.getString(R.string.reload_network), text.getText().toString());
        // Restores a connected Wi-Fi network so the reload click below can reach the service.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        later();
        reload.performClick();
        // The loading view is visible while the fetch runs and hidden again after it, once the
        // empty result brings back the add-device text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.re_loadview).getVisibility());
        TestApp.waitFor("fetched again", () -> app.getString(R.string.reload_add).equals(text.getText().toString()));
        assertEquals(View.GONE, empty.findViewById(R.id.re_loadview).getVisibility());
    }

    // Job 3: the side menu opens and each row opens its screen.
    @Test
    public void sideMenuRowsOpenTheirScreens() throws Exception {
        MainActivity main = open();
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                ((TextView) main.findViewById(R.id.Edition)).getText().toString());
        main.findViewById(R.id.left_btn).performClick();
        // MainActivity.menu is static, so this reads the menu of the most recently created
        // activity.
        assertTrue(MainActivity.menu.isMenuShowing());
        ShadowActivity shadow = shadowOf(main);
        // rows and screens are parallel arrays. Entry i of screens is the activity class name that
        // the tap on entry i of rows must start.
        int[] rows = {R.id.usercenter, R.id.my_device, R.id.localav, R.id.language, R.id.cloud_activity,
                R.id.store, R.id.Motion_Detect, R.id.intelisight, R.id.feedback_help};
        String[] screens = {"UserCenterActivity", "My_device", "LocalActivity", "LanguageActivity", "Cloud_activity",
                "Web_help_appears", "event_setting", "AboutCam", "Web_page_appears"};
        for (int i = 0; i < rows.length; i++) {
            // Each menu row is guarded against fast taps, so the guard is cleared before every
            // click.
            later();
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // activity started by its own click.
            Intent started = shadow.getNextStartedActivity();
            assertNotNull(screens[i], started);
            assertEquals("com.jaldavik.camguardian.activity." + screens[i], started.getComponent().getClassName());
        }
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.update).performClick();
        // The manual check opens a new update dialog even after the one offered at start.
        assertNotSame(before, updateDialogAfter(before));
    }

    // Job 4: the check at start offers the service's version; "update" starts UpdateService, which
    // downloads the package with its progress notification, and the signature check refuses and deletes it.
    @Test
    public void updateDownloadsAndRefusesForeignPackage() throws Exception {
        MainActivity main = open();
        // Passing null accepts the dialog from the check at start. Its message is the service's
        // release text.
        Dialog dialog = updateDialogAfter(null);
        assertEquals("Version 1.1: faster event list.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        String url = start.getStringExtra("url");
        // The start intent carries the download URL, which names the package file the service
        // offers.
        assertTrue(url, url.endsWith("/download/camapp-2.apk"));

        File apk = new File(Environment.getExternalStorageDirectory(), "jaldavik/camapp-2.apk");
        // Removes any file left by an earlier run, so the size check below measures only this
        // download.
        apk.delete();
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1); // not through the controller, which would run the queued messages

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its progress notification under id 1234 with the system download icon
        // before the download ends.
        assertNotNull(shadowOf(nm).getNotification(1234));
        assertEquals(android.R.drawable.stat_sys_download, shadowOf(nm).getNotification(1234).icon);
        // Polls real time for at most 1000 × 20 ms = 20 s until the file reaches the expected
        // 20480 bytes.
        for (int i = 0; i < 1000 && apk.length() < 20480; i++) Thread.sleep(20);
        assertEquals("downloaded", 20480, apk.length());
        // the progress message was queued before the download's end: run the queue up to it
        while (shadowOf(nm).getNotification(1234) != null && shadowOf(nm).getNotification(1234).contentView == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(R.layout.layout_update_view, shadowOf(nm).getNotification(1234).contentView.getLayoutId());
        // The service stops itself only after handling the finished file, so the checks after this
        // wait see its final state.
        TestApp.waitFor("the download handled", () -> shadowOf(service).isStoppedBySelf());
        assertFalse("a package not signed like the app is deleted", apk.exists());
        assertNull(shadowOf(nm).getNotification(1234));
        assertNull("nothing installs it", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // A download that gets no answer cancels its notification; the next start downloads the package.
    @Test
    public void updateDownloadIsTriedAgainAfterAFailure() throws Exception {
        // The download URL the service is expected to use. The failing start below rewrites it to
        // port 1, so the first connection cannot succeed.
        String url = "http://app.service.camapp.example/download/camapp-2.apk";
        File apk = new File(Environment.getExternalStorageDirectory(), "jaldavik/camapp-2.apk");
        apk.delete();
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, UpdateService.class);
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Start id 1 fails. The same service instance then takes start id 2, so the failure must
        // leave it able to download again.
        service.onStartCommand(new Intent(start).putExtra("url", url.replace(".example/", ".example:1/")), 0, 1);
        // The failure shows as the progress notification being cancelled.
        TestApp.waitFor("the failed download handled", () -> shadowOf(nm).getNotification(1234) == null);
        service.onStartCommand(new Intent(start).putExtra("url", url), 0, 2);
        for (int i = 0; i < 1000 && apk.length() < 20480; i++) Thread.sleep(20);
        assertEquals("downloaded", 20480, apk.length());
        TestApp.waitFor("the download handled", () -> shadowOf(service).isStoppedBySelf());
    }

    // Job 5: back twice closes the P2P sessions (command 5) and ends the app.
    @Test
    public void backTwiceClosesSessionsAndExits() {
        MainActivity main = open();
        // The session ids are copied before exit, because closing the sessions empties
        // IotcManager.sidMap.
        List<Integer> sids = new ArrayList<Integer>(IotcManager.sidMap.values());
        assertFalse(sids.isEmpty());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the "again" toast. The activity keeps
        // running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager keep = System.getSecurityManager();
        // An installed SecurityManager turns System.exit into an exception instead of ending the
        // test JVM. Allowing every other permission keeps the rest of the test running as before.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("System.exit expected");
        } catch (SecurityException expected) {
            // The exit status must be 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restores the previous manager even if the exit never happened, so later tests can
            // exit and run normally.
            System.setSecurityManager(keep);
        }
        assertTrue(main.isFinishing());
        try {
            // -12: the sessions are gone and the SDK is shut down, the last step of command 5.
            TestApp.waitFor("the sessions closed", () -> {
                // Every session copied before exit must report -12, not only some of them.
                for (int sid : sids) if (IOTCAPIs.IOTC_Session_Check(sid, new St_SInfo()) != -12) return false;
                return true;
            });
            assertTrue("no closed session stays cached", IotcManager.sidMap.isEmpty() && IotcManager.avIndexMap.isEmpty());
        } finally {
            // Re-initialises the SDK in any case, so later tests can open sessions again.
            IotcManager.IOTCInit();
        }
    }

    // Job 6: MainActivity starts push; the GCM service binds its registration and turns a message into
    // the broadcast and a notification.
    @Test
    public void pushBindsRegistrationAndNotifies() throws Exception {
        open();
        Context app = RuntimeEnvironment.getApplication();
        // Starting push leaves a start flag and the configured API key in these preferences. Both
        // are read back here.
        assertTrue(app.getSharedPreferences("baidu_push_standin", Context.MODE_PRIVATE).getBoolean("started", false));
        assertEquals("placeholder_baidu_api_key",
                app.getSharedPreferences("baidu_push_standin", Context.MODE_PRIVATE).getString("api_key", ""));

        // onHandleIntent is called directly, so each intent is handled synchronously on the test
        // thread.
        GCMIntentService gcm = Robolectric.setupService(GCMIntentService.class);
        // A fresh registration id each run, so a binding left by an earlier run cannot satisfy the
        // wait.
        String regId = "R" + System.nanoTime();
        gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId));
        // The binding is sent to the service asynchronously. The wait ends when the service holds
        // this registration id for the demo account's email.
        TestApp.waitFor("the push binding", () -> {
            JSONObject bound = TestApp.service().pushBinding(TestApp.EMAIL);
            return bound != null && regId.equals(bound.optString("bdchannel"));
        });
        // The binding is stored under user id 10001, the id the test expects for the demo login.
        assertEquals(10001, TestApp.service().pushBinding(TestApp.EMAIL).getInt("userid"));

        gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Motion at Front Door"));
        Intent shown = null;
        // Keeps the last display-message broadcast, which is the one sent for the message just
        // handled.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.androidexample.gcm.DISPLAY_MESSAGE".equals(i.getAction())) shown = i;
        }
        assertEquals("Motion at Front Door", shown.getStringExtra("message"));
        // The message notification uses id 0. Its content intent opens MainActivity.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Motion at Front Door", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // Job 7: a row's buttons open live view, playback, events, rename and alarm setting with their extras;
    // rename and alarm results update the row.
    @Test
    public void rowButtonsOpenScreensWithExtras() {
        MainActivity main = open();
        ShadowActivity shadow = shadowOf(main);
        int front = row(FRONT, 0);
        DeviceModel model = AppConfig.list.get(front);
        View row = rowView(main, front);

        row.findViewById(R.id.img_play).performClick();
        // Live view starts for a result with request code 100 and gets the row's model and its
        // list position.
        ShadowActivity.IntentForResult live = shadow.getNextStartedActivityForResult();
        assertEquals(LiveActivity.class.getName(), live.intent.getComponent().getClassName());
        assertEquals(100, live.requestCode);
        assertEquals(FRONT, ((DeviceModel) live.intent.getSerializableExtra("device")).getUuid());
        assertEquals(front, live.intent.getIntExtra("position_live", -1));

        row.findViewById(R.id.lv_playback).performClick();
        Intent playback = shadow.getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(FRONT, ((DeviceModel) playback.getSerializableExtra("device")).getUuid());

        row.findViewById(R.id.lv_event).performClick();
        // The events screen starts with request code 200 and gets the whole device list as
        // device_atty, alongside the row's UID, channel and position.
        ShadowActivity.IntentForResult events = shadow.getNextStartedActivityForResult();
        assertEquals(EventsActivity.class.getName(), events.intent.getComponent().getClassName());
        assertEquals(200, events.requestCode);
        assertEquals(FRONT, events.intent.getStringExtra("uuid"));
        assertEquals(model.getChannelid(), events.intent.getIntExtra("channelid", -1));
        assertEquals(front, events.intent.getIntExtra("position", -1));
        assertEquals(AppConfig.list.size(), ((List<?>) events.intent.getSerializableExtra("device_atty")).size());

        row.findViewById(R.id.nameText).performClick();
        ShadowActivity.IntentForResult rename = shadow.getNextStartedActivityForResult();
        assertEquals(RenameActivity.class.getName(), rename.intent.getComponent().getClassName());
        assertEquals(FRONT, rename.intent.getStringExtra("uuid"));
        // The rename screen gets the user channel id as a string but the channel id as an int.
        assertEquals(String.valueOf(model.getUserchid()), rename.intent.getStringExtra("userchid"));
        assertEquals(model.getName(), rename.intent.getStringExtra("dev_name"));
        assertEquals(model.getChannelid(), rename.intent.getIntExtra("channelId", -1));
        // A result of 200 carrying the new name updates the model at that list index in place, so
        // the model captured earlier now reads the new name.
        shadow.receiveResult(rename.intent, 200, new Intent().putExtra("channelId", model.getChannelid()).putExtra("devname", "Porch"));
        assertEquals("Porch", model.getName());

        later();
        row.findViewById(R.id.lv_more).performClick();
        ShadowActivity.IntentForResult alarm = shadow.getNextStartedActivityForResult();
        assertEquals(Alarm_Setting.class.getName(), alarm.intent.getComponent().getClassName());
        assertEquals(500, alarm.requestCode);
        assertTrue(alarm.intent.getIntExtra("avindex", -1) >= 0);
        // The alarm screen gets channel 1 for this cid-0 row, the same channel number setMotion
        // uses for this camera.
        assertEquals(1, alarm.intent.getIntExtra("cid", -1));
        assertEquals(front, alarm.intent.getIntExtra("position", -1));
        boolean armed = model.getis_open_alarm();
        // A RESULT_OK reply carrying the row position and the flipped state updates that row's
        // alarm flag.
        shadow.receiveResult(alarm.intent, Activity.RESULT_OK, new Intent().putExtra("position", front).putExtra("state", !armed));
        assertEquals(!armed, model.getis_open_alarm());
    }

    // Rules: a busy camera (cancon 0) is not connected and shows "busy"; an unknown UID ends offline with
    // the refresh button, which fetches and connects again.
    @Test
    public void busyAndOfflineRows() {
        MainActivity main = open();
        View garden = rowView(main, row(BUSY, 0));
        // A busy row shows the busy text in tv_info and no play button.
        assertTrue(shown(garden, R.id.tv_info));
        assertEquals(main.getString(R.string.busy), ((TextView) garden.findViewById(R.id.tv_info)).getText().toString());
        assertFalse(shown(garden, R.id.img_play));

        int front = row(FRONT, 0);
        // A UID no camera answers to, changed only in the local model. The service still holds the
        // real one.
        AppConfig.list.get(front).setUuid("ZZZZ0000ZZZZ0000ZZZZ");
        // startThread connects the given list again. The unknown UID ends with connecting set to
        // -1.
        main.startThread(AppConfig.list);
        TestApp.waitFor("the unknown camera offline", () -> AppConfig.list.get(front).getConnecting() == -1);
        View offline = rowView(main, front);
        assertTrue(shown(offline, R.id.imageView_refresh1));
        assertFalse(shown(offline, R.id.img_play));
        assertFalse(shown(offline, R.id.progressBar1_main));
        // the offline row's view recycled for the busy camera drops the refresh icon
        AbPullListView list = (AbPullListView) main.findViewById(R.id.device_list);
        // Binds the busy row into the offline row's view, as list recycling does. A view reused
        // this way must not keep the refresh icon.
        View reused = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row(BUSY, 0), rowView(main, front), list);
        assertTrue(shown(reused, R.id.tv_info));
        assertFalse(shown(reused, R.id.imageView_refresh1));
        // Refresh fetches the rows again from the service, which restores FRONT's real UID, and
        // then reconnects it.
        offline.findViewById(R.id.imageView_refresh1).performClick();
        TestApp.waitFor("fetched and connected again", () -> FRONT.equals(AppConfig.list.get(front).getUuid())
                && AppConfig.list.get(front).getConnecting() == 1);
    }

    // Rule: a declined version is not offered again at start, but the manual check still offers it.
    @Test
    public void declinedUpdateIsNotOfferedAgainAtStart() throws Exception {
        MainActivity first = open();
        // Declining the offered version dismisses the dialog. The test keeps it as the latest
        // dialog for the comparisons below.
        updateDialogAfter(null).findViewById(R.id.negativeButton).performClick();
        Dialog declined = ShadowDialog.getLatestDialog();
        assertFalse(declined.isShowing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
        // update_result is read by reflection to tell when the second activity's check at start
        // has its answer.
        Field result = MainActivity.class.getDeclaredField("update_result");
        result.setAccessible(true);
        TestApp.waitFor("the check at start", () -> {
            try {
                return result.get(second) != null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        // A short real-time pause and then a wait that passes at once, so the handling of the
        // answer has had its chance to show a dialog before the check below.
        Thread.sleep(200);
        TestApp.waitFor("its answer handled", () -> true);
        // Still the declined dialog, so no new dialog was offered at start.
        assertEquals(declined, ShadowDialog.getLatestDialog());
        // The manual check, with true, offers the declined version again.
        second.CheckUpdate(true);
        updateDialogAfter(declined);
    }

    // Rule: a row's alarm flag is byte 2 of the camera's motion reply (0x2023), read again on refresh.
    @Test
    public void alarmFlagFollowsTheMotionReply() {
        // Row cid n maps to camera channel n + 1: NVR row cid 0 reads channel 1 (enabled) and row
        // cid 1 reads channel 2 (disabled).
        setMotion(FRONT, "123456", 1, 0, 50);
        setMotion(NVR, "888888", 1, 1, 20);
        setMotion(NVR, "888888", 2, 0, 50);
        try {
            MainActivity main = open();
            assertFalse(AppConfig.list.get(row(FRONT, 0)).getis_open_alarm());
            assertTrue(AppConfig.list.get(row(NVR, 0)).getis_open_alarm());
            assertFalse(AppConfig.list.get(row(NVR, 1)).getis_open_alarm());
            setMotion(FRONT, "123456", 1, 1, 50);
            // Row 0 is compared by identity, because a fetch replaces every row object.
            DeviceModel before = AppConfig.list.get(0);
            pull(main);
            TestApp.waitFor("the flag read again", () -> AppConfig.list.get(0) != before
                    && AppConfig.list.get(row(FRONT, 0)).getConnecting() == 1);
            assertTrue(AppConfig.list.get(row(FRONT, 0)).getis_open_alarm());
        } finally {
            // Leaves FRONT's channel 1 enabled whatever the assertions above did, so the tests
            // that follow read the same flag.
            setMotion(FRONT, "123456", 1, 1, 50);
        }
    }
}
