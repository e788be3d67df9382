/*
 * Builds the filter drop-down lists for the events screen: each create…CheckView method clears a
 * LinearLayout, slides it in from the top, and fills it with one inflated search_item row plus a
 * thin divider for each choice, highlighting the current choice. Device rows come from the shared
 * AppConfig.filter list, while event type, date and favorites rows come from string arrays of
 * key@label items, each preceded by an all row. Clicking a row runs one of the inner listeners,
 * which cast the Context to EventsActivity, call clear(), store the chosen value in a field of
 * that activity, then call getEventData().
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.EventsActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.EventFilter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventHelper {

    private Context context;

    /**
     * Shared by every divider View: full width, 1 pixel high, with 20-pixel side margins set in
     * the constructor.
     */
    private LinearLayout.LayoutParams params_line;
    private ImageView event_select,date_select;

    /**
     * Length in milliseconds of both slide animations made by TopIn_Generator.
     */
    private static int mDefaultDuration = 600;

    /**
     * tv_name, img_event and view are reassigned for each row as it is built, so after a create
     * call they point at the last row.
     */
    private TextView tv_name;

    private ImageView img_event;
    private View view;

    public EventHelper(){

    }

    /**
     * Keeps the context for inflating rows and for the listeners' casts, so it must be an
     * EventsActivity if any row will be clicked.
     */
    public EventHelper(Context context, LinearLayout view, ImageView event_select,ImageView date_select, String controls){
        this.context = context;
        params_line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params_line.setMargins(20, 0, 20, 0);
        this.event_select = event_select;
        this.date_select = date_select;
    }


    /**
     * Highlights the row whose uuid and channel id both match the arguments; with a null uuid the
     * all row is highlighted instead. channelid is compared as text, so 3 matches a filter whose
     * channel id is "3".
     */
    public void createDeviceCheckView(LinearLayout mCheckContainer,String uuid, int channelid) {
        mCheckContainer.startAnimation(TopIn_Generator.getInAnimation());
        String all = context.getResources().getString(R.string.all);

        mCheckContainer.removeAllViews();

        // Entry labelled with the all string; its channel id "-1" becomes -1 when DeviceCheck
        // parses it.
        EventFilter filter_all = new EventFilter("",all, "-1");


        // This is the shared list itself, so the insert below persists, and checking the first
        // name keeps repeated calls from adding a second all entry. The list must hold at least
        // one item, since get(0) is read before any insert.
        List<EventFilter> eventfilter = AppConfig.filter;

        if (!eventfilter.get(0).getName().equals(all)) {
            eventfilter.add(0, filter_all);
        }

        for (int i = 0; i < eventfilter.size(); i++) {
            final EventFilter mSelection = eventfilter.get(i);

            View mLine = new View(context);
            mLine.setLayoutParams(params_line);
            view = LayoutInflater.from(context).inflate(R.layout.search_item,null);
            img_event = (ImageView) view.findViewById(R.id.img_event);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(mSelection.getName());
            if(uuid != null) {
                if (uuid.equals(mSelection.getUuid()) && String.valueOf(channelid).equals(mSelection.getChannelid())) {
                    tv_name.setTextColor(context.getResources().getColor(R.color.title_background));
                    img_event.setVisibility(View.VISIBLE);
                    mLine.setBackgroundResource(R.color.title_background);
                } else {
                    tv_name.setTextColor(context.getResources().getColor(R.color.black));
                    img_event.setVisibility(View.GONE);
                    mLine.setBackgroundResource(R.color.set_line);
                }
            } else{
                // Only the all row is styled here; other rows keep whatever colour and icon
                // visibility search_item defines, and their dividers get no background.
                if(tv_name.getText().toString().equals(all)){
                    tv_name.setTextColor(context.getResources().getColor(R.color.title_background));
                    img_event.setVisibility(View.VISIBLE);
                    mLine.setBackgroundResource(R.color.title_background);
                }
            }
            // Each row gets its own listener holding its filter, so a click needs no lookup.
            view.setOnClickListener(new DeviceCheck(mSelection));
            mCheckContainer.addView(view);
            mCheckContainer.addView(mLine);
        }
    }


    /**
     * Lists event types as rows keyed by the part of each eventType item before "@", with "100000"
     * as the key of the leading all row; a null or empty select picks that all row.
     */
    public void createEventTypeCheckView(LinearLayout mCheckContainer, String select) {
        mCheckContainer.startAnimation(TopIn_Generator.getInAnimation());

        String all = context.getResources().getString(R.string.all);
        mCheckContainer.removeAllViews();
        String[] event = context.getResources().getStringArray(R.array.eventType);

        // LinkedHashMap keeps insertion order, so the all row stays first and the rest follow the
        // array order; an item whose key repeats replaces the earlier label but keeps its
        // position.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("100000", all);
        for (int i = 0; i < event.length; i++) {
            // Each item must contain "@", or index 1 is out of bounds; for "a@b@c" the key is "a"
            // and the label "b".
            map.put(event[i].split("@")[0], event[i].split("@")[1]);
        }
        Iterator map_type = map.entrySet().iterator();

        // map.size() equals the number of entries, so the iterator yields exactly one entry per
        // pass.
        for (int i = 0; i < map.size(); i++) {

            View mLine = new View(context);
            mLine.setLayoutParams(params_line);
            view = LayoutInflater.from(context).inflate(R.layout.search_item,null);
            img_event = (ImageView) view.findViewById(R.id.img_event);
            tv_name = (TextView) view.findViewById(R.id.tv_name);

            Map.Entry entry = (Map.Entry<String, String>) map_type.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            tv_name.setText(value);
            if(select == null || select.equals("")){
                select = "100000";
            }
            if(select.equals(key) ){
                tv_name.setTextColor(context.getResources().getColor(R.color.title_background));
                img_event.setVisibility(View.VISIBLE);
                mLine.setBackgroundResource(R.color.title_background);
            } else{
                tv_name.setTextColor(context.getResources().getColor(R.color.black));
                img_event.setVisibility(View.GONE);
                mLine.setBackgroundResource(R.color.set_line);
            }

            // The all row is tagged with an empty string rather than its key, so EventCheck stores
            // "" as the type; other rows store their key.
            if(key.equals("100000")){
                view.setTag("");
            }else {
                view.setTag(key);
            }
             view.setOnClickListener(new EventCheck());
            mCheckContainer.addView(view);
            mCheckContainer.addView(mLine);
        }
    }

    /**
     * Same construction as the event-type list, using the date array and "1000" as the all row's
     * key; DateCheck copies the clicked tag into the activity's date field.
     */
    public void createDateCheckView(LinearLayout mCheckContainer, String select) {
        mCheckContainer.startAnimation(TopIn_Generator.getInAnimation());

        String all = context.getResources().getString(R.string.all);
        mCheckContainer.removeAllViews();
        String[] event = context.getResources().getStringArray(R.array.date);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("1000", all);
        for (int i = 0; i < event.length; i++) {
            map.put(event[i].split("@")[0], event[i].split("@")[1]);
        }
        Iterator map_date = map.entrySet().iterator();

        for (int i = 0; i < map.size(); i++) {

            View mLine = new View(context);
            mLine.setLayoutParams(params_line);
            view = LayoutInflater.from(context).inflate(R.layout.search_item,null);
            img_event = (ImageView) view.findViewById(R.id.img_event);
            tv_name = (TextView) view.findViewById(R.id.tv_name);

            Map.Entry entry = (Map.Entry<String, String>) map_date.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            tv_name.setText(value);
            if(select == null || select.equals("")){
                select = "1000";
            }
            if(select.equals(key)){
                tv_name.setTextColor(context.getResources().getColor(R.color.title_background));
                img_event.setVisibility(View.VISIBLE);
                mLine.setBackgroundResource(R.color.title_background);
            } else{
                tv_name.setTextColor(context.getResources().getColor(R.color.black));
                img_event.setVisibility(View.GONE);
                mLine.setBackgroundResource(R.color.set_line);
            }

            if(key.equals("1000")){
                view.setTag("");
            }else {
                view.setTag(key);
            }
            view.setOnClickListener(new DateCheck());
            mCheckContainer.addView(view);
            mCheckContainer.addView(mLine);
        }
    }

    /**
     * Highlights by comparing each key with favorites, which therefore must not be null; passing
     * "1000" highlights the all row. Rows carry no tag: the all row's listener gets keep 0 and
     * every other row's gets keep 1.
     */
    public void createEventFavoritesCheckView(LinearLayout mCheckContainer, String select,String favorites) {
        mCheckContainer.startAnimation(TopIn_Generator.getInAnimation());

        String all = context.getResources().getString(R.string.all);
        mCheckContainer.removeAllViews();
        String[] event = context.getResources().getStringArray(R.array.favorites);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("1000", all);
        for (int i = 0; i < event.length; i++) {
            map.put(event[i].split("@")[0], event[i].split("@")[1]);
        }
        Iterator map_date = map.entrySet().iterator();

        for (int i = 0; i < map.size(); i++) {

            View mLine = new View(context);
            mLine.setLayoutParams(params_line);
            view = LayoutInflater.from(context).inflate(R.layout.search_item,null);
            img_event = (ImageView) view.findViewById(R.id.img_event);
            tv_name = (TextView) view.findViewById(R.id.tv_name);

            Map.Entry entry = (Map.Entry<String, String>) map_date.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            tv_name.setText(value);
            if(select == null || select.equals("")){
                select = "1000";
            }
            if(favorites.equals(key)){
                tv_name.setTextColor(context.getResources().getColor(R.color.title_background));
                img_event.setVisibility(View.VISIBLE);
                mLine.setBackgroundResource(R.color.title_background);
            } else{
                tv_name.setTextColor(context.getResources().getColor(R.color.black));
                img_event.setVisibility(View.GONE);
                mLine.setBackgroundResource(R.color.set_line);
            }

            int keep;
            if(key.equals("1000")){
                keep = 0;
            }else {
                keep = 1;
            }
            view.setOnClickListener(new FavoritesCheck(keep));
            mCheckContainer.addView(view);
            mCheckContainer.addView(mLine);
        }
    }

    /**
     * Carries the 0 or 1 chosen when its row was built and hands it to the activity on click.
     */
    public class FavoritesCheck implements View.OnClickListener{
        int keep = 0;

        FavoritesCheck(int keep){
            this.keep = keep;
        }

        /**
         * clear() runs first, then the field is set, and getEventData() runs last so it reads the
         * new value; every listener here uses this order.
         */
        @Override
        public void onClick(View v) {
            ((EventsActivity)context).clear();
            ((EventsActivity)context).keep = keep;
            ((EventsActivity)context).getEventData();
        }
    }

    public class DateCheck implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag set when the row was built: "" for the all row, otherwise the date key.
            String date = (String)v.getTag();
            ((EventsActivity)context).clear();
            ((EventsActivity)context).date = date;
            ((EventsActivity)context).getEventData();

        }
    }


    public class EventCheck implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is "" for the all row, otherwise the event-type key from the array.
            String type = (String)v.getTag();
            ((EventsActivity)context).clear();
            ((EventsActivity)context).type = type;
            ((EventsActivity)context).getEventData();
        }
    }


    public  class DeviceCheck implements View.OnClickListener{

        /**
         * The row's filter; its channel id must parse as an int, or parseInt throws
         * NumberFormatException on click.
         */
        private EventFilter filter;
        public DeviceCheck(EventFilter filter){
            this.filter = filter;

        }

        @Override
        public void onClick(View v) {
            String all = context.getResources().getString(R.string.all);
            ((EventsActivity)context).clear();
            ((EventsActivity)context).uuid = filter.getUuid();
            ((EventsActivity)context).channelid = Integer.parseInt(filter.getChannelid());
            ((EventsActivity)context).getEventData();

        }
    }

    /**
     * Shared slide animations used by every create method: in moves the view from one parent
     * height above its place down to it, out moves it back up, each over mDefaultDuration.
     */
    public static AnimationGenerator TopIn_Generator = new AnimationGenerator(){
        public Animation getInAnimation(){
            // false means the set does not share one interpolator, so the child keeps its own.
            AnimationSet animSet = new AnimationSet(false);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, -1.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F);
            animation.setDuration(mDefaultDuration);
            animSet.addAnimation(animation);
            return animSet;
        }

        public Animation getOutAnimation(){
            AnimationSet animSet = new AnimationSet(false);
             Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, -1.0F);

            animation.setDuration(mDefaultDuration);
            animSet.addAnimation(animation);
            return animSet;
        }
    };

    /**
     * Pairs an entry and an exit animation so callers can take either from one object.
     */
    public interface AnimationGenerator
    {
        Animation getInAnimation();

        Animation getOutAnimation();
    }
}
