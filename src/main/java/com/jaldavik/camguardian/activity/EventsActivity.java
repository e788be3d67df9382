/*
 * Shows a list of camera events fetched from a server, with filter menus for device, event type,
 * date and favorites, and per-event actions for favoriting, marking read and deleting. Each
 * request is an AbTaskItem run on the shared AbTaskPool: its listener's get() builds the JSON body
 * with getEventJson or getJson and calls EventController, and update() reads the stored reply and
 * updates the list, the adapter and the loading overlay. The first page replaces the backing list,
 * and load-more appends the page that follows the last shown event's etime. The filter fields
 * (uuid, channelid, type, keep, date) are read each time a request runs, so changes to them apply
 * to the next request. The filter menus share one container, lv_show, and the field index tracks
 * which menu is open.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.ab.view.listener.AbOnListViewListener;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.EventAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.EventController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.EventListModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.NetWorkHelper;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.AbPullListView;
import com.jaldavik.camguardian.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also handles its own view clicks. The public fields are left open so that the
 * adapter and EventHelper, which both receive this activity, can reach the filter state and the
 * task items.
 */
public class EventsActivity extends MyActivity implements View.OnClickListener {
    private EventAdapter adapter;
    private EventController controller;
    /**
     * Holds the events parsed from the first-page reply. They are copied into list and this list
     * is then cleared, so list keeps the only lasting references.
     */
    private List<EventListModel> data_list;
    /**
     * Date filter. getEventJson sends it only when it is non-null and non-empty, and the date menu
     * is built around it.
     */
    public String date;
    private ImageView date_select;
    public AbTaskItem delItem;
    private Dialog dialog;

    /**
     * Direction sent with the first-page request. initData sets it to "1", while load-more
     * requests pass "0" directly.
     */
    public String direction;
    private Button envent_back;
    /**
     * Time cursor for the first-page request, set to "0" in initData. Load-more uses the etime of
     * the last listed event instead of this field.
     */
    public String etime;
    private com.jaldavik.camguardian.view.EventHelper eventHelper;
    private AbPullListView event_list;
    private ImageView event_select;
    /**
     * Current favorites selection, passed to the favorites menu.
     */
    public String favorites;
    /**
     * Builds the first-page request. getEventData creates it once, and refresh, a successful
     * delete and onActivityResult run it again. Because its listener reads the filter fields at
     * run time, every rerun uses the current filters.
     */
    public AbTaskItem getEventItem;
    public AbTaskItem getEventItem1;
    public AbTaskItem getMoreItem;
    public AbTaskItem get_event_MoreItem;
    private TextView goto_event_setting; // toggles the delete mode

    private ImageView img_date; // marker shown while the date filter is open

    private ImageView img_dev; // marker shown while the device filter is open

    private ImageView img_dev_remember; // marker shown while the favorites filter is open

    private ImageView img_event; // marker shown while the event type filter is open
    /**
     * Which filter menu is open: -1 none, 1 device, 2 event type, 3 date, 4 favorites. clear()
     * resets it to -1, and onKeyDown reads it to decide whether Back closes a menu or leaves the
     * screen.
     */
    private int index = -1;
    public AbTaskItem isreadItem;
    public AbTaskItem keepItem;

    /**
     * Favorites flag, always sent as "keep" in the list request. The value 1 selects the "1001"
     * variant of the favorites menu, and any other value selects "1000".
     */
    public int keep = 0;
    private LinearLayout linearLayout_hui;
    /**
     * Backing list handed to the adapter. It must be changed in place (clear/addAll) rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<EventListModel> list;
    private ArrayList<DeviceModel> list_devicemodel;
    private RelativeLayout loadview;

    private ImageView loadimg;

    private LinearLayout lv_layout; // filter bar, toggled by the filter button

    private LinearLayout lv_show; // holds the options of the open filter
    /**
     * Reply of the latest load-more request. getMoreItem and get_event_MoreItem both write it in
     * get() and read it in update().
     */
    private String more;

    private List<EventListModel> more_list;

    public AbTaskPool pool;

    private int position;
    private RelativeLayout re_date; // date filter
    private RelativeLayout re_device; // device filter
    private RelativeLayout re_event;
    private RelativeLayout remember_device; // favorites filter
    private RelativeLayout remove_show_or_hide;
    private String result;
    private ScrollView scroll_view;
    /**
     * Event type filter, null until chosen. A null or empty value leaves "type" out of the
     * request. onLoadMore turns null into "100000", and onRefresh turns "100000" back into "" so
     * the refreshed first page is sent without a type.
     */
    public String type;

    public String uuid;

    /**
     * Channel from the launching intent, -1 when absent. Values of 0 or more are sent as
     * "channelid", and -1 leaves the channel out.
     */
    public int channelid = -1;

    private boolean is_refresh = false;
    private View view7;

    Handler handler = new Handler();

    /**
     * Runs 500 ms after a menu's out-animation starts, so the menu is cleared only once the
     * animation has had time to play.
     */
    Runnable hideView = new Runnable() {

        @Override
        public void run() {
            // Drops any other pending copies, so several quick close requests end in a single
            // clear().
            handler.removeCallbacks(hideView);
            clear();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events);

        MyApplication.getInstance().AddActivity(EventsActivity.this);
        // init() must run first because the methods after it use the views it finds. initData()
        // already starts the first-page request, while the two load-more items are only built
        // afterwards by initMoreEvent and init_event_MoreEvent.
        init();
        initData();
        initViewEvent();
        initMoreEvent();
        init_event_MoreEvent();
    }

    private void init() {
        event_list = (AbPullListView) findViewById(R.id.event_list);

        loadimg = (ImageView) findViewById(R.id.loadimg);
        img_dev = (ImageView) findViewById(R.id.img_dev);
        img_event = (ImageView) findViewById(R.id.img_event);
        img_date = (ImageView) findViewById(R.id.img_date);
        img_dev_remember = (ImageView) findViewById(R.id.img_dev_remember);

        view7 = findViewById(R.id.view7);

        goto_event_setting = (TextView) findViewById(R.id.goto_event_setting);
        event_select = (ImageView) findViewById(R.id.event_select);
        date_select = (ImageView) findViewById(R.id.date_select);
        envent_back = (Button) findViewById(R.id.envent_back);
        imageButton_filter_off = (ImageView) findViewById(R.id.imageButton_filter_off);

        loadview = (RelativeLayout) findViewById(R.id.re_loadview);
        re_device = (RelativeLayout) findViewById(R.id.re_device);
        re_event = (RelativeLayout) findViewById(R.id.re_event);
        re_date = (RelativeLayout) findViewById(R.id.re_date);
        remember_device = (RelativeLayout) findViewById(R.id.remember_device);

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        lv_show = (LinearLayout) findViewById(R.id.lv_show);
        lv_layout = (LinearLayout) findViewById(R.id.lv_layout);

        linearLayout_hui = (LinearLayout) findViewById(R.id.linearLayout_hui);

        remove_show_or_hide = (RelativeLayout) findViewById(R.id.remove_show_or_hide);

        re_device.setOnClickListener(this);
        re_event.setOnClickListener(this);
        re_date.setOnClickListener(this);
        remember_device.setOnClickListener(this);
        imageButton_filter_off.setOnClickListener(this);
        envent_back.setOnClickListener(this);
        goto_event_setting.setOnClickListener(this);
        // getWidth() of the default display is in pixels and does not track later rotation of this
        // screen.
        float width = getWindowManager().getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams params = linearLayout_hui.getLayoutParams();

        // Sets the column to 16% of the screen width, truncated to an int. For example, 1080 px ×
        // 0.16 = 172.8, which becomes 172. The params object is changed in place.
        params.width = (int) (width * 0.16);
    }

    private ImageView imageButton_filter_off;

    /**
     * some initialize data function
     */
    public void initData() {
        controller = new EventController(this);

        pool = AbTaskPool.getInstance(); // get instance of pool

        list = new ArrayList<EventListModel>();
        data_list = new ArrayList<EventListModel>();
        more_list = new ArrayList<EventListModel>();

        // The intent supplies the device uuid, the channel (default -1), the device list
        // ("device_atty") and a position (default 0). The adapter and the device menu receive
        // these values.
        uuid = getIntent().getStringExtra("uuid");
        channelid = getIntent().getIntExtra("channelid", -1);
        list_devicemodel = (ArrayList<DeviceModel>) getIntent().getSerializableExtra("device_atty");
        position = getIntent().getIntExtra("position", 0);

        // The adapter is given list itself, so changes made to list later show after
        // notifyDataSetChanged.
        adapter = new EventAdapter(getApplicationContext(), list, this, list_devicemodel, position);

        event_list.setAdapter(adapter);
        // The first page is asked for with etime "0" and direction "1". Later pages use the last
        // event's etime with direction "0".
        etime = "0";
        direction = "1";

        // The helper builds the filter menus inside lv_show and is given the two selector icons
        // and the device uuid.
        eventHelper = new com.jaldavik.camguardian.view.EventHelper(this, lv_show, event_select, date_select, uuid);

        // Starts the first load as soon as the data is set up. A loading overlay shows until
        // update() hides it.
        getEventData();
    }

    /**
     * set event handle for listview
     */
    public void initViewEvent() {
        event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("setOnItemClickListener", " activity " + position);
            }
        });

        event_list.setAbOnListViewListener(new AbOnListViewListener() {

            /**
             * refresh data
             */
            @Override
            public void onRefresh() {
                if (NetWorkHelper.IsNetWorkConnected(EventsActivity.this)) {
                    // "100000" is stored in type only by onLoadMore. Setting type back to "" here
                    // makes getEventJson leave type out of the refresh request.
                    if (type != null && type.equals("100000")) {
                        type = "";
                    }
                    // Reuses the first-page item built by getEventData. The refresh spinner is
                    // stopped in its update().
                    pool.execute(getEventItem);

                } else {
                    MessageBox.Instance(EventsActivity.this).ShowToast(getResources().getString(R.string.net_work_broken));

                }

                Log.i("setOnItemClickListener", "onRefresh");
            }

            /**
             * load more data
             */
            @Override
            public void onLoadMore() {
                if (NetWorkHelper.IsNetWorkConnected(EventsActivity.this)) {

                    // With no type chosen, load-more uses "100000" and getMoreItem. Any other type
                    // goes to get_event_MoreItem. Both keep the filters.
                    if (type == null) {
                        type = "100000";
                    }
                    // Both load-more items take the last element of list as their cursor, so they
                    // rely on list already holding events.
                    if (type.equals("100000")) {

                        pool.execute(getMoreItem);
                    } else {
                        pool.execute(get_event_MoreItem);

                    }

                } else {
                    MessageBox.Instance(EventsActivity.this).ShowToast(getResources().getString(R.string.net_work_broken));

                }
                Log.i("setOnItemClickListener", "onloadMore");
            }
        });
    }

    /**
     * receive event handle from view
     *
     */
    public void onClick(View src) {
        switch (src.getId()) {
            /**
             * back event handle
             */
            case R.id.envent_back:

                back();

                break;
        /*
        toggle the delete mode
         */
            case R.id.goto_event_setting:
                // Leaving or entering delete mode resets the shared month value, as each list
                // request does.
                AppConfig.event_date_month = "";
                // The visibility of remove_show_or_hide is the mode state: it is GONE when normal
                // and VISIBLE in delete mode. The global IS_remove_event flag is kept in step and
                // the rows are redrawn.
                if (remove_show_or_hide.getVisibility() == View.GONE) {
                    remove_show_or_hide.setVisibility(View.VISIBLE);
                    view7.setVisibility(View.VISIBLE);
                    AppConfig.IS_remove_event = true;
                    adapter.notifyDataSetChanged();
                } else {
                    remove_show_or_hide.setVisibility(View.GONE);

                    view7.setVisibility(View.GONE);
                    AppConfig.IS_remove_event = false;
                    adapter.notifyDataSetChanged();
                }

                break;
        /*
             imageButton_filter_off to turn on/off
         */
            case R.id.imageButton_filter_off:

                // Shows or hides the filter bar and swaps the icon. Hiding the bar also calls
                // clear(), so no menu stays open under a hidden bar.
                if (lv_layout.getVisibility() == View.GONE) {
                    lv_layout.setVisibility(View.VISIBLE);
                    imageButton_filter_off.setImageResource(R.drawable.filter_on);

                } else {
                    lv_layout.setVisibility(View.GONE);
                    // Closes any open menu at once, without the out-animation.
                    clear();
                    imageButton_filter_off.setImageResource(R.drawable.filter_off);
                }

                break;
         /*
         device selection
         */
            case R.id.re_device:

                if (CommonUtils.isFastDoubleClick()) { // ignore fast double clicks
                    break;
                }
                // The device menu opens only when the device list is not empty. With an empty
                // list, or when the device menu is already open, the click takes the close path
                // instead.
                if (index != 1 && list_devicemodel.size() > 0) {

                    scroll_view.setBackgroundResource(R.color.alpha_event_selected);
                    scroll_view.setVisibility(View.VISIBLE);
                    // The menu is rebuilt inside lv_show on each open, replacing the other menus'
                    // contents, since all four share this container.
                    eventHelper.createDeviceCheckView(lv_show, uuid, channelid);

                    img_dev.setVisibility(View.VISIBLE);
                    img_event.setVisibility(View.GONE);
                    img_date.setVisibility(View.GONE);
                    img_dev_remember.setVisibility(View.GONE);

                    index = 1;
                } else {
                    // Closing starts the out-animation, and clear() runs 500 ms later through
                    // hideView to remove the views and reset index.
                    scroll_view.setBackgroundResource(R.color.transparent);
                    lv_show.startAnimation(com.jaldavik.camguardian.view.EventHelper.TopIn_Generator.getOutAnimation());

                    handler.postDelayed(hideView, 500);

                }

                break;
        /**
         * event type menu
         */
            case R.id.re_event:

                if (CommonUtils.isFastDoubleClick()) { // ignore fast double clicks
                    break;
                }
                // A second tap on an open event type menu closes it. A tap on this tab while
                // another menu is open switches straight to this one.
                if (index != 2) {
                    scroll_view.setBackgroundResource(R.color.alpha_event_selected);
                    scroll_view.setVisibility(View.VISIBLE);
                    // The current type is passed so the menu can reflect the active selection. It
                    // may be null, or "100000" after a load-more with no type chosen.
                    eventHelper.createEventTypeCheckView(lv_show, type);

                    img_dev_remember.setVisibility(View.GONE);
                    img_event.setVisibility(View.VISIBLE);
                    img_dev.setVisibility(View.GONE);
                    img_date.setVisibility(View.GONE);

                    index = 2;
                } else {
                    scroll_view.setBackgroundResource(R.color.transparent);
                    lv_show.startAnimation(com.jaldavik.camguardian.view.EventHelper.TopIn_Generator.getOutAnimation());

                    handler.postDelayed(hideView, 500);

                }

                break;
        /**
         * date menu
         */
            case R.id.re_date:

                if (CommonUtils.isFastDoubleClick()) { // ignore fast double clicks
                    break;
                }
                // Same open/close toggle as the other tabs, keyed on index 3. The menu is built
                // around the current date filter.
                if (index != 3) {
                    scroll_view.setBackgroundResource(R.color.alpha_event_selected);
                    scroll_view.setVisibility(View.VISIBLE);
                    eventHelper.createDateCheckView(lv_show, date);
                    img_date.setVisibility(View.VISIBLE);
                    img_event.setVisibility(View.GONE);
                    img_dev.setVisibility(View.GONE);
                    img_dev_remember.setVisibility(View.GONE);
                    index = 3;
                } else {
                    scroll_view.setBackgroundResource(R.color.transparent);
                    lv_show.startAnimation(com.jaldavik.camguardian.view.EventHelper.TopIn_Generator.getOutAnimation());

                    handler.postDelayed(hideView, 500);

                }
                break;
        /**
         * favorites menu
         */
            case R.id.remember_device:

                if (CommonUtils.isFastDoubleClick()) { // ignore fast double clicks
                    break;
                }
                // Same open/close toggle, keyed on index 4.
                if (index != 4) {
                    scroll_view.setBackgroundResource(R.color.alpha_event_selected);
                    scroll_view.setVisibility(View.VISIBLE);
                    // The keep flag chooses which code the helper gets: 1 gives "1001", and any
                    // other value gives "1000".
                    if (keep == 1) {

                        eventHelper.createEventFavoritesCheckView(lv_show, favorites, "1001");
                    } else {
                        eventHelper.createEventFavoritesCheckView(lv_show, favorites, "1000");
                    }
                    img_date.setVisibility(View.GONE);
                    img_event.setVisibility(View.GONE);
                    img_dev.setVisibility(View.GONE);
                    img_dev_remember.setVisibility(View.VISIBLE);
                    index = 4;
                } else {
                    scroll_view.setBackgroundResource(R.color.transparent);
                    lv_show.startAnimation(com.jaldavik.camguardian.view.EventHelper.TopIn_Generator.getOutAnimation());

                    handler.postDelayed(hideView, 500);
                }

                break;
        }
    }

    /**
     * prepare the event type and date filter views
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Builds the type and date menus into lv_show each time the activity starts. A later
        // clear() or menu switch replaces these views.
        eventHelper.createEventTypeCheckView(lv_show, type);
        eventHelper.createDateCheckView(lv_show, date);
    }

    public void clear() {
        // Hides the menu area, removes its views, hides every tab marker and resets index to -1.
        // This is the common end state for closing through hideView, the filter button or back().
        scroll_view.setVisibility(View.GONE);
        lv_show.removeAllViews();
        img_event.setVisibility(View.GONE);

        img_dev.setVisibility(View.GONE);
        img_date.setVisibility(View.GONE);
        img_dev_remember.setVisibility(View.GONE);
        index = -1;
    }

    /**
     * refresh data--set refresh or not
     * @param is_refresh
     */
    public void set_is_refresh(boolean is_refresh) {
        this.is_refresh = is_refresh;
    }

    /**
     * get event data
     */
    public void getEventData() {

        // Shows the loading overlay before the request. update() hides it on every path except a
        // null or empty result.
        showview();
        if (getEventItem == null) {
            getEventItem = new AbTaskItem();
        }
        // The listener is replaced on each call while the same item object is kept, so the field
        // stays valid for the later reruns.
        getEventItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                AppConfig.event_date_month = "";
                // The reply is stored in result for update() to parse. The filters, the etime "0"
                // / direction "1" cursor and the uuid and channel are read when get() runs.
                result = controller.getEventList(getEventJson(uuid, channelid, type, keep, date, etime, direction));
            }

            @Override
            public void update() {
                super.update();
                // On HTTP failure the refresh spinner stops and the overlay hides, then
                // HttpResponseStatus shows its message. On success a JSON "code" other than
                // SUCCESS is reported through RespCode.
                if (HttpResponseStatus.httpSucess()) {
                    hideview();
                    event_list.stopRefresh();
                    // A null or empty result returns here.
                    if (result == null || result.equals("")) {
                        return;
                    }

                    int code;
                    try {
                        JSONObject jResult = new JSONObject(result);
                        code = jResult.getInt("code");
                        if (code != RespCode.SUCCESS) {
                            RespCode.showMsg(EventsActivity.this, code);

                        } else {
                            // A successful reply replaces the whole list, so this path is used
                            // both for the first load and for a refresh.
                            data_list = controller.getData(result);

                            list.clear();
                            list.addAll(data_list);
                            Log.i("peizhishuju", "----------- list.size():" + list.size());
                            // Load-more is enabled only when the page is full enough. For example,
                            // 7 events turn it off, while 10 or more turn it on. Load-more is not
                            // re-checked when later pages are appended.
                            if (list.size() < 10) {
                                event_list.setPullLoadEnable(false);
                            } else {
                                event_list.setPullLoadEnable(true);
                            }
                            adapter.notifyDataSetChanged();
                            data_list.clear();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    event_list.stopRefresh();
                    hideview();
                    HttpResponseStatus.ShowMessage(EventsActivity.this);
                }

            }
        };
        pool.execute(getEventItem);
    }

    /**
     * load more event data with the current filters
     */
    public void init_event_MoreEvent() {

        // Built once and run by onLoadMore when a type other than "100000" is set. It sends the
        // same filters as the first page, with the last event's etime as the cursor and direction
        // "0".
        get_event_MoreItem = new AbTaskItem();
        get_event_MoreItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                AppConfig.event_date_month = "";
                // The cursor is the etime of the last event currently listed. A reply therefore
                // continues from where the list ends.
                EventListModel model = list.get(list.size() - 1);
                more = controller.getEventList(getEventJson(uuid, channelid, type, keep, date, model.getEtime(), "0"));

            }

            @Override
            public void update() {
                super.update();
                // Failure is decided by the HTTP status or the current network state. Either one
                // stops the load-more footer, hides the overlay and shows the status message.
                if (!HttpResponseStatus.httpSucess()
                        || !NetWorkHelper.IsNetWorkConnected(getApplicationContext())) {
                    event_list.stopLoadMore();
                    hideview();
                    HttpResponseStatus.ShowMessage(EventsActivity.this);
                    return;
                }
                event_list.stopLoadMore();
                // An empty reply returns after stopping the footer, leaving list and the overlay
                // as they are.
                if (more == null || more.equals("")) {
                    return;
                }

                hideview();
                int code;
                try {
                    JSONObject jResult = new JSONObject(more);
                    code = jResult.getInt("code");
                    if (code != RespCode.SUCCESS) {
                        RespCode.showMsg(EventsActivity.this, code);
                    } else {
                        // An empty page shows the "all" toast, meaning nothing more was added. A
                        // non-empty page is appended, the adapter is notified and a success toast
                        // follows.
                        more_list = controller.getData(more);
                        if (more_list.size() == 0) {

                            adapter.notifyDataSetChanged();
                            list.addAll(more_list);
                            MessageBox.Instance(EventsActivity.this).ShowToast(getResources().getString(R.string.all));
                        } else {
                            list.addAll(more_list);
                            AppConfig.event_date_month = "";
                            adapter.notifyDataSetChanged();
                            more_list.clear();
                            MessageBox.Instance(EventsActivity.this).ShowToast(getResources().getString(R.string.Loaded_successfully));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * load more event data
     */
    public void initMoreEvent() {

        // Built once and run by onLoadMore when type is "100000". Its request and handling match
        // get_event_MoreItem, and the two share the field more.
        getMoreItem = new AbTaskItem();
        getMoreItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                AppConfig.event_date_month = "";
                EventListModel model = list.get(list.size() - 1);
                // Uses the last listed event's etime with direction "0", so each run asks for the
                // events that follow the current list.
                more = controller.getEventList(getEventJson(uuid, channelid, type, keep, date, model.getEtime(), "0"));

            }

            @Override
            public void update() {
                super.update();
                if (!HttpResponseStatus.httpSucess()
                        || !NetWorkHelper.IsNetWorkConnected(getApplicationContext())) {
                    event_list.stopLoadMore();
                    hideview();
                    HttpResponseStatus.ShowMessage(EventsActivity.this);
                    return;
                }
                event_list.stopLoadMore();
                if (more == null || more.equals("")) {
                    return;
                }

                hideview();
                int code;
                try {
                    JSONObject jResult = new JSONObject(more);
                    code = jResult.getInt("code");
                    if (code != RespCode.SUCCESS) {
                        RespCode.showMsg(EventsActivity.this, code);

                    } else {
                        more_list = controller.getData(more);
                        if (more_list.size() == 0) {

                            adapter.notifyDataSetChanged();
                            list.addAll(more_list);
                            MessageBox.Instance(EventsActivity.this).ShowToast(getResources().getString(R.string.all));
                        } else {
                            list.addAll(more_list);
                            AppConfig.event_date_month = "";
                            adapter.notifyDataSetChanged();
                            more_list.clear();
                            MessageBox.Instance(EventsActivity.this).ShowToast(getResources().getString(R.string.Loaded_successfully));

                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * toggle the favorite flag of an event
     */
    public void keep(final int position) {
        // Uses the event at this list index. The flag is flipped locally only after the server
        // accepts, so the row keeps its old state on failure.
        is_refresh = true;
        showview();
        final EventListModel eventListModel = list.get(position);
        keepItem = new AbTaskItem();
        keepItem.listener = new AbTaskListener() {
            private String reply;

            @Override
            public void get() {
                super.get();
                AppConfig.event_date_month = "";
                // Sends the opposite of the current flag under the key "iskeep": a kept event
                // sends 0 and one not kept sends 1. The event's eid goes into getJson's channelid
                // slot.
                reply = controller.update_keep(getJson(eventListModel.getUuid(), eventListModel.getEid(), "iskeep",
                        eventListModel.isIskeep() == true ? 0 : 1));
            }

            @Override
            public void update() {
                super.update();
                // Success needs both an HTTP success and RespCode.accepted on the reply body.
                // Anything else hides the overlay and shows the HTTP status message.
                if (HttpResponseStatus.httpSucess() && RespCode.accepted(EventsActivity.this, reply)) {

                    // The flag is inverted from its current value instead of being taken from the
                    // reply.
                    boolean iskeep = !eventListModel.isIskeep();
                    eventListModel.setIskeep(iskeep);
                    adapter.notifyDataSetChanged();
                    hideview();
                } else {
                    hideview();
                    HttpResponseStatus.ShowMessage(EventsActivity.this);
                }
            }
        };
        pool.execute(keepItem);
    }

    /**
     * mark the events of the channel, or of all devices when negative, as read
     */
    public void read(final int position) {
        is_refresh = true;
        isreadItem = new AbTaskItem();

        isreadItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();

                // A negative position sends one "status" = 1 request per device in
                // list_devicemodel, each with channelid -1 so that getJson leaves the channel out.
                // Otherwise one request is sent for this screen's uuid with the given channel.
                if (position < 0) {
                    for (int i = 0; i < list_devicemodel.size(); i++) {
                        controller.update_status_all(getJson(list_devicemodel.get(i).getUuid(), -1, "status", 1));
                    }
                } else {
                    controller.update_status_all(getJson(uuid, position, "status", 1));
                }

            }

            @Override
            public void update() {
                // Nothing updates on completion, so the list and the overlay are left unchanged
                // whatever the result.
                super.update();

            }
        };
        pool.execute(isreadItem);
    }

    /**
     * mark a single event as read
     */
    public void read_looked_at(final int position) {

        is_refresh = true;
        showview();
        // Marks the event at this list index as read with "status" = 1, passing its eid as
        // getJson's channelid. The row is set to read only after an HTTP success.
        final EventListModel eventListModel = list.get(position);
        isreadItem = new AbTaskItem();
        isreadItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                AppConfig.event_date_month = "";
                controller.update_status(getJson(eventListModel.getUuid(), eventListModel.getEid(), "status", 1));
            }

            @Override
            public void update() {
                super.update();
                // Only the HTTP status is checked here; unlike keep() and del(), the reply body is
                // not passed to RespCode.accepted.
                if (HttpResponseStatus.httpSucess()) {

                    eventListModel.setStatus(true);

                    adapter.notifyDataSetChanged();

                    hideview();
                } else {
                    hideview();
                    HttpResponseStatus.ShowMessage(EventsActivity.this);
                }
            }
        };
        pool.execute(isreadItem);

    }

    /**
     * delete event
     */
    public void del(final int position) {

        // Asks for confirmation first. Cancel only dismisses the dialog, and OK starts the delete
        // task.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.e_cancel_title))
                .setMessage(getResources().getString(R.string.e_cancel_msg))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                is_refresh = true;
                showview();
                // The event is read from list when OK is pressed, so position must still point to
                // the same event at that moment.
                final EventListModel eventListModel = list.get(position);
                delItem = new AbTaskItem();
                delItem.listener = new AbTaskListener() {
                    private String response;

                    @Override
                    public void get() {
                        super.get();
                        // An empty key makes getJson send only userid, uuid and the event's eid as
                        // channelid, with no extra field.
                        response = controller.event_delete(getJson(eventListModel.getUuid(), eventListModel.getEid(), "", 0));
                        Log.i("controllerevent_delete", response);

                    }

                    @Override
                    public void update() {
                        super.update();

                        if (HttpResponseStatus.httpSucess() && RespCode.accepted(EventsActivity.this, response)) {
                            // After an accepted delete the first page is fetched again, which
                            // resets pagination and drops any pages loaded beyond it.
                            pool.execute(getEventItem);
                            hideview();
                        } else {
                            hideview();
                            HttpResponseStatus.ShowMessage(EventsActivity.this);
                        }
                    }
                };
                pool.execute(delItem);

            }
        });
        dialog = builder.create();
        dialog.show();

    }

    /**
     * builds the request JSON for the event list query
     */
    public String getEventJson(String uuid, int channelid, String type, int keep, String date, String etime,
                               String direction) {
        // Offset in whole hours, truncated toward zero and without daylight saving, since
        // getRawOffset is used. For example, UTC+5:30 gives 19,800,000 / 3,600,000 = 5, and
        // UTC-3:30 gives -3.
        int timezone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        JSONObject object = new JSONObject();
        JSONObject sub_object = new JSONObject();
        try {
            sub_object.put("userid", AppConfig.getUserID(getApplicationContext()));

            // Each optional filter is added only when set, so a null or "" value and a channel of
            // -1 send no key at all. keep and timezone are always sent.
            if (uuid != null && !uuid.equals("")) {
                sub_object.put("uuid", uuid);
            }
            if (channelid > -1) {
                sub_object.put("channelid", channelid);
            }
            if (type != null && !type.equals("")) {
                sub_object.put("type", type);
            }
            if (date != null && !date.equals("")) {
                sub_object.put("date", date);
            }
            if (etime != null && !etime.equals("")) {
                sub_object.put("etime", etime);
            }
            if (direction != null && !direction.equals("")) {
                sub_object.put("direction", direction);
            }
            sub_object.put("keep", keep);
            sub_object.put("timezone", timezone);

            object.put("params", sub_object);
        } catch (JSONException e) {

            // A build failure returns "", which is then passed to the controller as the request
            // body.
            return "";
        }
        return object.toString();
    }

    /**
     * builds the request JSON for updating or deleting events
     */
    public String getJson(String uuid, int channelid, String key, int value) {
        JSONObject object = new JSONObject();
        JSONObject sub_object = new JSONObject();
        try {
            sub_object.put("userid", AppConfig.getUserID(getApplicationContext()));
            // uuid is always put, and the channel slot only when it is 0 or more. Callers pass an
            // event eid there, or -1 in read() to cover a whole device.
            sub_object.put("uuid", uuid);
            if (channelid > -1) {
                sub_object.put("channelid", channelid);
            }
            Log.i("controllerevent_delete", "object:" + sub_object.toString());

            // The key/value pair is added only for a non-empty key, as in keep(), read() and
            // read_looked_at(). del() passes "" to send no pair.
            if (!key.equals("")) {
                sub_object.put(key, value);
            }

            object.put("params", sub_object);
        } catch (JSONException e) {

            return "";
        }
        return object.toString();
    }

    public void hideview() {
        // Stops the spinner animation and hides the overlay, undoing showview().
        loadimg.clearAnimation();
        loadview.setVisibility(View.GONE);
    }

    public void showview() {
        loadview.setVisibility(View.VISIBLE);
        // Shows the overlay, takes focus and starts the looping spinner animation on loadimg.
        loadview.requestFocus();
        Animation header_do = AnimationUtils.loadAnimation(this, R.anim.druaction);
        header_do.setInterpolator(new LinearInterpolator());
        if (header_do != null)
            loadimg.startAnimation(header_do);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. With a menu open it runs the same animated close as the
        // tabs, and otherwise it leaves through back().
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // close the open filter menu, otherwise leave the screen
            if (index != -1) {
                scroll_view.setBackgroundResource(R.color.transparent);
                lv_show.startAnimation(com.jaldavik.camguardian.view.EventHelper.TopIn_Generator.getOutAnimation());
                handler.postDelayed(hideView, 500);

            } else {
                back();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        // Marking events as read is skipped when no events were loaded. The read task runs on the
        // pool and may finish after this activity closes.
        if (list.size() != 0) {
            // A channel id of 0 or more is treated as one channel, as in getEventJson. -1 marks all
            // devices as read.
            if (channelid > -1) {
                // Passes the channel as read()'s position, which sends one "status" request for
                // this screen's uuid.
                read(channelid);
            } else {
                read(-1);
            }

            is_refresh = true;
            Log.i("peizhishuju", "----------- onStop()");
        }
        // Closes any menu and the overlay, and drops a pending hideView so that clear() does not
        // run after finish.
        clear();
        hideview();
        handler.removeCallbacks(hideView);
        // Returns result code 200 to the caller, the same code onActivityResult treats as a reason
        // to reload.
        setResult(200);
        EventsActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("peizhishuju", "----------- resultCode:" + requestCode + "--" + resultCode + list.size());
        // A child screen returning 200 triggers a fresh first-page load with the current filters.
        if (resultCode == 200) {
            pool.execute(getEventItem);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
