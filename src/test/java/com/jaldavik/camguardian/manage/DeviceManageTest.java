/*
 * Covers renaming a channel, the My devices list and its delete, and UnbindActivity, all against
 * the test's service. renamed holds the channel renamed so that restore can set the service's name
 * back to "Office". restore also unbinds FREE, which two tests bind with Manage.bind, because the
 * service keeps its state for the run. Screens are driven by taps, their results are handed back
 * through Robolectric shadows, and asynchronous work is awaited with TestApp.waitFor.
 */
package com.jaldavik.camguardian.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.My_device;
import com.jaldavik.camguardian.activity.RenameActivity;
import com.jaldavik.camguardian.activity.UnbindActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.model.DeviceModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/** Jobs 4-6: rename a channel, My devices (list, delete; the upgrade is in FirmwareTest), UnbindActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    /**
     * The renamed channel's userchid as text, or null if no test renamed one; it is set before the
     * rename so restore undoes it even when a later assertion fails.
     */
    private String renamed;

    @After
    public void restore() {
        Manage.allowTap(); // a tap of this test must not swallow the next test's login tap
        Manage.unbind(Manage.FREE);
        if (renamed != null) rename(renamed, "Office");
    }

    @Test
    public void renameSavesNameAndListShowsIt() throws Exception {
        MainActivity main = Manage.mainWithCameras();
        DeviceModel office = Manage.row(Manage.NVR, 3);
        int position = AppConfig.list.indexOf(office);
        // Tapping the name starts RenameActivity for a result.
        Manage.tap(Manage.rowView(main, position).findViewById(R.id.nameText));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RenameActivity.class.getName(), intent.getComponent().getClassName());

        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, intent).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.dev_name);
        assertEquals("Office", name.getText().toString());
        name.setText("Attic");
        renamed = String.valueOf(office.getUserchid());
        // rename is guarded by the one-second tap check, and the previous tap was moments ago.
        Manage.allowTap();
        rename.rename(null);
        TestApp.waitFor("the rename", rename::isFinishing);
        assertEquals(200, shadowOf(rename).getResultCode());
        // Passing result 200 to main makes it update the model and the shown row; the service's
        // copy is checked as well.
        shadowOf(main).receiveResult(intent, 200, shadowOf(rename).getResultIntent());
        assertEquals("Attic", office.getName());
        assertEquals("Attic", ((TextView) Manage.rowView(main, position).findViewById(R.id.nameText)).getText().toString());
        assertEquals("Attic", Manage.serviceName(Manage.NVR, 3));
    }

    @Test
    public void myDevicesListsAndDeletes() {
        Manage.mainWithCameras();
        // Binding FREE gives the account a fourth device for the list.
        assertEquals(200, Manage.bind(Manage.FREE));
        My_device my = Robolectric.buildActivity(My_device.class).setup().get();
        ListView lv = (ListView) my.findViewById(R.id.listView1);
        TestApp.waitFor("my devices", () -> lv.getAdapter().getCount() == 4);
        // A TreeSet sorts the row texts so the check does not depend on list order; each entry is
        // uid, type, version and status, plus " update" when the upgrade button shows.
        Set<String> rows = new TreeSet<String>();
        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.textView1) + " " + text(row, R.id.textView_type) + " " + text(row, R.id.textView_version)
                    + text(row, R.id.textView_status) + (row.findViewById(R.id.update).getVisibility() == View.VISIBLE ? " update" : ""));
        }
        assertEquals("[UID:" + Manage.FRONT + " IPC100 Version:V1.0.3  Online update,"
                + " UID:DDDD3333EEEE4444FFFF IPC100 Version:V1.0.5  Busy,"
                + " UID:" + Manage.NVR + " NVR400 Version:V2.1.0  Online,"
                + " UID:" + Manage.FREE + " IPC100 Version:V1.0.5  Online]", rows.toString());

        int at = 0;
        while (!Manage.FREE.equals(((DeviceModel) lv.getAdapter().getItem(at)).getUuid())) at++;
        Manage.tap(lv.getAdapter().getView(at, null, lv).findViewById(R.id.imageView2));
        // The delete asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        TestApp.waitFor("the delete", () -> lv.getAdapter().getCount() == 3);
        // After the delete, the third remaining row shows its dev_add_list view.
        assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.dev_add_list).getVisibility());
        assertTrue(AppConfig.ONREFRESH);
        // A second unbind gets 400, which shows the service no longer has FREE on the account.
        assertEquals(400, Manage.unbind(Manage.FREE));
    }

    @Test
    public void unbindWithCameraLogin() {
        // Only a login is needed, because this screen talks to the service alone.
        TestApp.login();
        assertEquals(200, Manage.bind(Manage.FREE));
        UnbindActivity unbind = Robolectric.buildActivity(UnbindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnbindActivity.class).putExtra("uuid", Manage.FREE).putExtra("userchid", "0"))
                .setup().get();
        EditText user = (EditText) unbind.findViewById(R.id.dev_name);
        EditText pwd = (EditText) unbind.findViewById(R.id.dev_pwd);
        Manage.allowTap();
        // With both fields empty, the screen only shows dev_userNotEmpty.
        unbind.devUnbind(null);
        assertEquals(unbind.getString(R.string.dev_userNotEmpty), ShadowToast.getTextOfLatestToast());
        user.setText("admin");
        pwd.setText("654321");
        Manage.allowTap();
        // The wrong password is refused with e403 and the screen stays open.
        unbind.devUnbind(null);
        TestApp.waitFor("the refusal", () -> unbind.getString(R.string.e403).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unbind.isFinishing());
        // 123456 is the password Manage.ioctl uses for cameras other than the NVR.
        pwd.setText("123456");
        Manage.allowTap();
        unbind.devUnbind(null);
        TestApp.waitFor("the unbind", unbind::isFinishing);
        assertEquals(200, shadowOf(unbind).getResultCode());
        assertEquals(400, Manage.unbind(Manage.FREE));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void rename(String userchid, String name) {
        try {
            // Sends the same update request the rename screen causes, but without the screens, to
            // put the service's name back.
            new DeviceController(RuntimeEnvironment.getApplication()).deviceUpdate(new JSONObject().put("params", new JSONObject()
                    .put("userid", 10001).put("userchid", userchid).put("uuid", Manage.NVR).put("name", name)).toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
