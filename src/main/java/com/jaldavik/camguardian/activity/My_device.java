/*
 * Lists the user's bound devices, unbinds one on request and drives a firmware update of one
 * device over its AV channel. saveToNet, devUnbind and loginToNet each run as a task-pool item:
 * get does the network call in the background and update parses the JSON reply. When the server's
 * version check asks for an update, a dev_update thread checks the device's model and version,
 * sends the download URL and size, then polls progress. That thread reports each outcome through
 * handler, which shows toasts and row states. Fields such as result, uuid, position, up_dev_num,
 * devicemodel and the progress values are shared between these steps, and each new call overwrites
 * them.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.My_device_Adapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.bll.SystemController;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.NetWorkHelper;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.CustomDialog;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.IotcManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My_device extends MyActivity implements View.OnClickListener {

    private ListView lv;
    private RelativeLayout add_device;
    /**
     * Reply text shared by the devUnbind and loginToNet tasks: get writes it in the background and
     * update reads it.
     */
    private String result;
    private Dialog dialog;
    /**
     * Key taken in the update-check task's get step and used in its update step to decrypt the
     * reply's data field.
     */
    private String token;
    private AccessToken accessToken;
    private AbTaskItem loginItem;
    /**
     * Backing list of the adapter: saveToNet replaces its contents, and a successful unbind
     * removes one entry by position.
     */
    private ArrayList<DeviceModel> list = new ArrayList<DeviceModel>();
    private ArrayList<Map<String, String>> list_text = new ArrayList<Map<String, String>>();
    private String userchid;
    private Map<String, String> list_map;
    /**
     * uuid and position are set by delete_device_dialog, then read later by getJson and by the
     * unbind success path.
     */
    private String uuid;
    private int position;
    private AbTaskPool pool;
    private AbTaskItem unbindItem, getdevice_list;
    private UserController userController;
    private SystemController systemController;
    private My_device_Adapter my_device_adapter;
    private String dev_list;
    private DeviceController controller;
    /**
     * Row index of the device being updated; handler uses it to redraw that row for result codes
     * 1, 2 and 13.
     */
    private int up_dev_num;
    /**
     * AppConfig.list entry with the same uuid as the updating device; dev_update opens the AV
     * channel with it.
     */
    private DeviceModel devicemodel;
    private Context context;
    private int list_text_size;
    /**
     * currstage and result_num are written by byte_to_int_2 on the update thread. up_date_status
     * is set back to 0 when an update starts and to -10 on any update failure.
     */
    private int currstage = 0;
    private int result_num = 0;
    private int up_date_status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice);
        MyApplication.getInstance().AddActivity(this);
        context = this;
        // init must run first, because saveToNet uses pool, controller and the adapter that init
        // creates.
        init();
        saveToNet();

    }

    private void init() {
        // The adapter wraps list and receives handler, so changes to list show after
        // notifyDataSetChanged.
        lv = (ListView) findViewById(R.id.listView1);
        lv.setVerticalScrollBarEnabled(true);
        my_device_adapter = new My_device_Adapter
                (My_device.this, list, handler);
        lv.setAdapter(my_device_adapter);

        systemController = new SystemController(this);
        controller = new DeviceController(this);
        accessToken = new AccessToken(this);
        pool = AbTaskPool.getInstance();
    }

    /**
     * Redraws the rows from the current contents of list without fetching them again.
     */
    public void refresh() {
        my_device_adapter.notifyDataSetChanged();
    }

    public void liveback_mydevice(View v) {//返回
        My_device.this.finish();
    }


    public void go_to_miocaActivitycaoture() {//扫描
        // The scanner starts only when CommonUtils.isFastDoubleClick returns false.
        if (!CommonUtils.isFastDoubleClick()) {
            startActivity(new Intent(My_device.this, MipcaActivityCapture.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    public void add_device_act() {
        // Closes this screen before opening the scanner, so this screen is not left beneath it.
        My_device.this.finish();
        startActivity(new Intent(My_device.this, MipcaActivityCapture.class));
    }

    public void delete_device_dialog(String s, int p) {
        // Stored before the dialog opens, because the confirm button calls devUnbind later and
        // that reads both fields; a second dialog overwrites them.
        uuid = s;
        position = p;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Exit))
                    .setMessage(R.string.is_remove)
                    .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            devUnbind();
                            dialog.cancel();
                        }
                    });

            dialog = builder.create();
            dialog.show();
    }

    public void devUnbind() {//设备解绑 JSON
        // The unbind request runs on the pool only when NetWorkHelper reports a connection;
        // otherwise nothing is sent and no message appears.
        unbindItem = new AbTaskItem();
        unbindItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                result = controller.deviceUnbind(getJson());
            }

            @Override
            public void update() {
                super.update();
                if (HttpResponseStatus.httpSucess()) {
                    if (result == null || result.equals(""))
                        return;
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        // On a success code the entry at the saved position is removed and
                        // AppConfig.ONREFRESH is set. Other codes are ignored without a message.
                        if (code == RespCode.SUCCESS) {
                            MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.Unbundling_success));
                            AppConfig.ONREFRESH = true;
                            list.remove(position);
                            my_device_adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    HttpResponseStatus.ShowMessage(My_device.this.getApplicationContext());
                }
            }

        };

        if (NetWorkHelper.IsNetWorkConnected(this))
            pool.execute(unbindItem);

    }

    /**
     * Builds {"params":{userid, uuid, user, pwd, userchid}} for the unbind call and returns "" if
     * a JSONException occurs.
     */
    public String getJson() {
        String param = "";
        JSONObject p = new JSONObject();
        JSONObject j = new JSONObject();
        try {
            p.put("userid", AppConfig.getUserID(this));
            p.put("uuid", uuid);
            p.put("user", "");
            p.put("pwd", "");

            // userchid comes from the first AppConfig.list entry whose uuid matches; when none
            // matches, the key is left out of the request.
            for (int i = 0; i < AppConfig.list.size(); i++) {
                if (AppConfig.list.get(i).getUuid().equals(uuid)) {
                    p.put("userchid", String.valueOf(AppConfig.list.get(i).getUserchid()));
                    break;
                }
            }

            j.put("params", p);
            param = j.toString();

        } catch (JSONException e) {
        }
        return param;
    }

    /**
     * j is an index into list. It is kept in up_dev_num for the row updates, and that device's
     * version and type are sent to the server's update check.
     */
    public void loginToNet(int j) {
        up_dev_num = j;
        final DeviceModel devic_main = list.get(j);
        loginItem = new AbTaskItem();
        loginItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                // Passes the device's version, the device type as apptype and "1001" as lang.
                result = systemController.sys_update(getLoginJson(devic_main.getVersion(), devic_main.getDevtype(), "1001"));
                token = accessToken.getToken();
            }

            @Override
            public void update() {
                super.update();

                if (HttpResponseStatus.httpSucess()) {
                    if (result == null || result.equals(""))
                        return;
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == RespCode.SUCCESS) {
                            // The data field is decrypted with token and must parse as JSON
                            // holding vercode; an update reply must also hold downurl and size,
                            // which stringtobyte reads.
                            String decrypted = SecretHelper.decrypt(object.getString("data"), token);
                            JSONObject json_jdate = new JSONObject(decrypted);
                            Log.i("update_dev", decrypted);
                            // Looks up devicemodel by uuid. If no entry matches, devicemodel keeps
                            // any value set earlier.
                            if (AppConfig.list != null) {
                                for (int i = 0; i < AppConfig.list.size(); i++) {
                                    if (AppConfig.list.get(i).getUuid().equals(devic_main.getUuid())) {
                                        devicemodel = AppConfig.list.get(i);
                                        break;
                                    }
                                }

                            }
                            // Only vercode equal to RespCode.UPDATE starts the update thread. Any
                            // other value posts message 1, which shows the latest-version toast
                            // and resets the row.
                            if (json_jdate.getInt("vercode") == RespCode.UPDATE) {
                                Thread t = new Thread(new dev_update(json_jdate, devic_main));
                                t.start();
                            } else
                                tohandler(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        };

        if (NetWorkHelper.IsNetWorkConnected(this))
            pool.execute(loginItem);

    }

    /**
     * Wraps vs, apptype and lang in {"params":{...}}; returns "" if a JSONException occurs.
     */
    public String getLoginJson(String version, String apptype, String lang) {
        String param = "";
        JSONObject p = new JSONObject();
        JSONObject j = new JSONObject();
        try {
            p.put("vs", version);
            p.put("apptype", apptype);
            p.put("lang", lang);

            j.put("params", p);
            param = j.toString();

        } catch (JSONException e) {
        }

        return param;
    }

    /**
     * Runs on its own thread because every AV request and receive below blocks, with a wait of up
     * to 5000 for each receive.
     */
    class dev_update implements Runnable {
        JSONObject str_update;
        DeviceModel map_string;

        public dev_update(JSONObject json_jdate, DeviceModel map) {
            str_update = json_jdate;
            map_string = map;
        }

        @Override
        public void run() {
            byte[] byte0;
            // Reply buffer for the version query: byteToChar reads bytes 0 to 31 as the model and
            // bytes 32 to 63 as the version.
            byte[] aa = new byte[64];
            // avRecvIOCtrl writes the type of the received packet into tpyes[0], which is compared
            // after each receive.
            int[] tpyes = new int[1];
            tpyes[0] = Command.IOTYPE_USER_IPCAM_DEVVERINFO_RSP;
            // Reads as -1 (not accepted) unless the device answers the update packet.
            byte[] result_command = {-1, -1, -1, -1};
            up_date_status = 0;
            int avindex = IotcManager.getAvindex(devicemodel, context);
            // No AV channel for the device posts message 2 (connection failed) and skips the whole
            // update.
            if (avindex == -1)
                tohandler(2);
            else {
                // Eight zero bytes serve as the payload of the version request.
                byte0 = new byte[8];
                AvManager.avmanager_dev_update(avindex, byte0, Command.IOTYPE_USER_IPCAM_DEVVERINFO_REQ, byte0.length);
                try {
                    Thread.sleep(30);
                    AVAPIs.avRecvIOCtrl(avindex, tpyes, aa, aa.length, 5000);
                    if (tpyes[0] == Command.IOTYPE_USER_IPCAM_DEVVERINFO_RSP) {
                        // The upgrade request is sent only when the device reports the same model
                        // and version as the list entry; a mismatch posts message 4.
                        if (byteToChar(aa, map_string)) {
                            byte0 = stringtobyte(str_update);
                            // null comes back when downurl or size is missing or the URL is longer
                            // than 256 bytes, and this posts message 3.
                            if (byte0 == null)
                                tohandler(3);
                            else {
                                AvManager.avmanager_dev_update(avindex, byte0, Command.IOTYPE_USER_IPCAM_UPGRADE_REQ, byte0.length);
                                AVAPIs.avRecvIOCtrl(avindex, tpyes, result_command, result_command.length, 5000);
                                if (tpyes[0] == Command.IOTYPE_USER_IPCAM_UPGRADE_RSP)
                                    Log.i("update_dev", "byte_to_int----------" + byte_to_int(result_command));
                            }
                        } else {
                            tohandler(4);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A result of -1, also when no update packet was sent or answered, shows message 13,
                // which resets the row. Only 0 starts the progress polling below. Any other value
                // ends the thread without a final 1234 message.
                switch (byte_to_int(result_command)) {
                    case -1:
                        tohandler(13);
                        break;
                    case 0:
                        int progress;
                        int ret2;
                        // First phase: each poll returns currstage and result_num. It runs while
                        // currstage is 0, and result_num is then progress or a negative error code
                        // (-1, -2 and -3 each get their own toast). A non-zero currstage shows
                        // message 9 and moves on to the second phase. A failure, or a failed
                        // receive (message 11), skips the second phase.
                        do {
                            byte[] result_continue = new byte[8];
                            byte[] para = new byte[result_continue.length];
                            AvManager.avmanager_dev_update(avindex, para, Command.IOTYPE_USER_IPCAM_GETPROGRESS_REQ, result_continue.length);
                            int ret1 = AVAPIs.avRecvIOCtrl(avindex, tpyes, result_continue, result_continue.length, 5000);
                            if (ret1 > 0) {
                                byte_to_int_2(result_continue);
                                if (currstage != 0) {
                                    tohandler(9);
                                    break;
                                } else if (result_num < 0) {
                                    if (result_num == -1) {
                                        up_date_status = -10;
                                        tohandler(5);
                                    } else if (result_num == -2) {
                                        up_date_status = -10;
                                        tohandler(6);
                                    } else if (result_num == -3) {
                                        up_date_status = -10;
                                        tohandler(7);
                                    } else {
                                        up_date_status = -10;
                                        tohandler(8);
                                    }
                                    break;
                                }
                                // Halving maps device progress 0 to 100 onto the first half of the
                                // bar: result_num 64 shows 32.
                                progress = result_num / 2;
                                my_device_adapter.updataView(up_dev_num, lv, 1, progress);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                tohandler(11);
                                up_date_status = -10;
                                break;
                            }

                        }
                        while (currstage == 0);
                        // The second phase runs only after the first ended on a non-zero
                        // currstage. Here only -3 has its own toast (7), and every other negative
                        // value shows message 8.
                        do {
                            if (up_date_status == -10)
                                break;
                            byte[] result_continue2 = new byte[8];
                            byte[] para2 = new byte[result_continue2.length];
                            AvManager.avmanager_dev_update(avindex, para2, Command.IOTYPE_USER_IPCAM_GETPROGRESS_REQ, result_continue2.length);
                            ret2 = AVAPIs.avRecvIOCtrl(avindex, tpyes, result_continue2, result_continue2.length, 5000);
                            if (ret2 > 0) {
                                byte_to_int_2(result_continue2);
                                if (result_num < 0) {

                                    if (result_num == -3) {
                                        up_date_status = -10;
                                        tohandler(7);
                                    } else {
                                        up_date_status = -10;
                                        tohandler(8);
                                    }
                                    break;
                                }
                                progress = result_num / 2;
                                // Adds 50 so the second phase fills the upper half of the bar:
                                // result_num 40 shows 70.
                                my_device_adapter.updataView(up_dev_num, lv, 1, 50 + progress);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.i("update_dev", "currstage----------" + currstage);
                            } else {
                                tohandler(11);
                                up_date_status = -10;
                                Log.i("update_dev", "ret3<0----------");
                                break;
                            }
                        } while (progress + 50 != 100);
                        // Message 12 (success) is posted only when no step set up_date_status to
                        // -10.
                        if (up_date_status != -10) {
                            tohandler(12);
                            Log.i("update_dev", "up_date_status----------" + up_date_status);
                        }
                        // Always sent once polling has run. The row index is boxed in obj, and
                        // case 1234 casts it back.
                        Message msg = new Message();
                        msg.what = 1234;
                        msg.obj = up_dev_num;
                        handler.sendMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Skips zero bytes anywhere. Non-zero bytes below index 32 build the model string, and those
     * from 32 on build the version string. For example, 'A','B' at 0 and 1 and '1','.','0' at 32
     * to 34 give "AB" and "1.0". Each byte becomes one char, and both strings must equal the
     * model's values exactly.
     */
    public static boolean byteToChar(byte[] arr, DeviceModel map) {
        int i = 0;
        String vs_num = "";
        String dev_num = "";
        for (i = 0; i < arr.length; i++) {
            if (arr[i] != 0) {
                if (i < 32)
                    dev_num += (char) arr[i];
                else
                    vs_num += (char) arr[i];
            }

        }
        Log.i("update_dev", "vs_num==" + vs_num + "-----------dev_num==" + dev_num);
        return (map.getDevtype()).equals(dev_num) && (map.getDev_version()).equals(vs_num);
    }

    /**
     * Returns the packed URL and size from date_to_byte, or null when a key is missing, cannot be
     * read as the needed type, or the URL is too long.
     */
    private byte[] stringtobyte(JSONObject json_jdate) {
        byte[] ultimately_byte = null;
        try {
            String up_url = json_jdate.getString("downurl");
            int up_date_size = json_jdate.getInt("size");
            Log.i("update_dev", "up_url==" + up_url + "-----------up_date_size==" + up_date_size);
            ultimately_byte = date_to_byte(up_url, up_date_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ultimately_byte;
    }

    // 256 bytes of URL followed by the size as a little-endian int
    private byte[] date_to_byte(String up_url, int up_date_size) {
        // Unused URL bytes stay zero. A URL of exactly 256 bytes fills its field with no zero
        // after it.
        byte[] byte_url = new byte[256 + 4];
        byte[] byte0 = up_url.getBytes();
        if (byte0.length > 256) {
            Log.i("update_dev", "up_url length exceeds 256 bytes: " + byte0.length);
            return null;
        }
        for (int i = 0; i < byte0.length; i++) {
            byte_url[i] = byte0[i];
        }
        int url_pos = byte0.length;
        byte[] byte1 = String.valueOf(up_date_size).getBytes();
        // Example: size 0x12345 gives bytes 0x45, 0x23, 0x01 and 0x00 at offsets 256 to 259.
        byte_url[256] = (byte) ((up_date_size) & 0xff);
        byte_url[256 + 1] = (byte) ((up_date_size & 0xff00) >> 8);
        byte_url[256 + 2] = (byte) ((up_date_size & 0xff0000) >> 16);
        byte_url[256 + 3] = (byte) ((up_date_size & 0xff000000) >> 24);
        Log.i("update_dev", "ultimately_byte.length----------" + byte_url.length);
        return byte_url;

    }

    /**
     * Reads the 4-byte result with byte 0 as the most significant, the opposite order to
     * byte_to_int_2 and date_to_byte.
     */
    private int byte_to_int(byte[] result_command) {
        // Byte 0 is not masked, so its sign carries into the result: {-1,-1,-1,-1} gives -1, the
        // value the switch treats as not accepted, and {0,0,0,0} gives 0.
        int result = 0;
        result += result_command[0] << 24;
        result += (result_command[1] & 0xff) << 16;
        result += (result_command[2] & 0xff) << 8;
        result += result_command[3] & 0xff;
        return result;
    }

    /**
     * Writes fields rather than returning. Bytes 0 to 3 form currstage and bytes 4 to 7 form
     * result_num, both little-endian. Because byte 7 lands in the sign bit, FF FF FF FF reads as
     * -1 and FE FF FF FF as -2.
     */
    private void byte_to_int_2(byte[] result_continue) {
        int temp = 0;
        temp = result_continue[0] & 0xff;
        currstage = temp;
        temp = result_continue[1] & 0xff;
        currstage |= temp << 8;
        temp = result_continue[2] & 0xff;
        currstage |= temp << 16;
        temp = result_continue[3] & 0xff;
        currstage |= temp << 24;
        temp = result_continue[4] & 0xff;
        result_num = temp;
        temp = result_continue[5] & 0xff;
        result_num |= temp << 8;
        temp = result_continue[6] & 0xff;
        result_num |= temp << 16;
        temp = result_continue[7] & 0xff;
        result_num |= temp << 24;
    }

    /**
     * handler was created with the activity, so its messages are handled on that thread's looper
     * and not on the update thread.
     */
    private void tohandler(int k) {
        Message msg = new Message();
        msg.what = k;
        handler.sendMessage(msg);
    }

    /**
     * Unlike unbind and update, this load is queued without checking network state.
     */
    public void saveToNet() {
        getdevice_list = new AbTaskItem();
        getdevice_list.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                dev_list = controller.getDeviceList(getDeviceJson());
            }

            @Override
            public void update() {
                super.update();

                if (HttpResponseStatus.httpSucess()) {
                    if (dev_list == null || dev_list.equals(""))
                        return;
                    JSONObject object = null;
                    try {
                        object = new JSONObject(dev_list);
                        int code = object.getInt("code");
                        if (code == RespCode.SUCCESS) {
                            // Clearing before addAll keeps repeated loads from duplicating rows.
                            list.clear();//将列表数据全部清除
                            list.addAll(controller.getdevice_uuid_list(dev_list));
                            my_device_adapter.notifyDataSetChanged();
                        } else {
                            // A non-success code shows the message that RespCode.showMsg picks for
                            // it.
                            RespCode.showMsg(My_device.this, code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    HttpResponseStatus.ShowMessage(My_device.this);
                }
            }

        };
        pool.execute(getdevice_list);
    }

    /**
     * Sends only {"params":{"userid":...}} and returns "" if a JSONException occurs.
     */
    public String getDeviceJson() {
        JSONObject p = new JSONObject();
        JSONObject j = new JSONObject();
        String param = "";
        try {
            p.put("userid", AppConfig.getUserID(getApplicationContext()));
            j.put("params", p);
            param = j.toString();

        } catch (JSONException e) {
        }
        return param;
    }

    /**
     * The update thread sends its results here instead of touching toasts itself. Codes 1 to 13
     * each pick a toast, and several share the same text. Codes 1, 2 and 13, sent when no update
     * was started, also reset the row.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msg_id = msg.what;
            switch (msg_id) {
                // Sent by the update check when vercode is not RespCode.UPDATE.
                case 1:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.atest_version));
                    my_device_adapter.updataView(up_dev_num, lv, -10, 0);
                    break;
                // Sent when no AV channel could be opened for the device.
                case 2:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.Connect_d_f));
                    my_device_adapter.updataView(up_dev_num, lv, -10, 0);
                    break;
                // Codes 3 and 4 share one text: 3 means the URL and size payload could not be
                // built, and 4 means the device's model or version did not match.
                case 3:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.transformation_fails));
                    break;
                case 4:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.transformation_fails));
                    break;
                // Codes 5 to 8 come from first-phase progress errors -1, -2, -3 and any other
                // negative value; the second phase reuses 7 and 8.
                case 5:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.download_failed));
                    break;
                case 6:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.Check_failure));
                    break;
                case 7:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.update_failed));
                    break;
                case 8:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.update_failed));
                    break;
                // Sent when the first polling phase sees a non-zero currstage.
                case 9:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.Equipment_is_upgrading));
                    break;
                case 10:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.Unknown_Error));
                    break;
                // Sent when a progress receive returns zero or less during either phase.
                case 11:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.update_failed));
                    break;
                case 12:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.upgrade_successful));
                    break;
                case 13:
                    MessageBox.Instance(My_device.this.getApplicationContext()).ShowToast(getResources().getString(R.string.Equipment_upgrade));
                    my_device_adapter.updataView(up_dev_num, lv, -10, 0);
                    break;
                // Uses the row index carried in obj. up_date_status is read when this message is
                // handled: 0 after success and -10 after any failure.
                case 1234:
                    Log.i("update_dev", "case 1234:----------" + up_date_status);
                    my_device_adapter.updataView((Integer) msg.obj, lv, up_date_status, 0);
                    break;
            }
        }
    };
}
