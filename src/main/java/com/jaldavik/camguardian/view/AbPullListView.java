/*
 * The touch handler drives everything. A down records where the finger started, and moves at the
 * top of the list resize the header and change its hint. The release then either starts a refresh,
 * collapses the header, or starts a load when the finger ended above where it began. The
 * refreshing and loading flags are the shared state: refreshing blocks new pulls and loads, and
 * loading blocks only another load. stopRefresh and stopLoadMore reset them.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;
import com.jaldavik.camguardian.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows.
 * Pulling the first row down past the header height and letting go calls onRefresh until
 * stopRefresh(); a tap on the footer, or letting go after pushing up at the end of the list, calls
 * onLoadMore until stopLoadMore(). Header and footer are built here, so no layout is needed.
 */
public class AbPullListView extends ListView {

    /**
     * Finger travel is divided by this before it grows the header, so a 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private AbOnListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing = false;
    private boolean loading = false;

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * Also the pull threshold: a header pulled to at least this height refreshes on release.
     */
    private int headerHeight;

    private LinearLayout footer;
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * -1 means no gesture is under way; it is reset on every release or cancel.
     */
    private float lastY = -1;
    private float downY;

    public AbPullListView(Context context) {
        this(context, null);
    }

    public AbPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels, such as 150 px at density 3. It also sets the footer's minimum height.
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        // Height 0 keeps the header collapsed until a pull or a refresh sets it.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setText(R.string.down_refresh);
        header.addView(headerProgress);
        header.addView(headerText);
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinimumHeight(headerHeight);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerText = new TextView(context);
        footerText.setText(R.string.read_more);
        footer.addView(footerProgress);
        footer.addView(footerText);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // setPullLoadEnable hides only the inner footer. This wrapper then has nothing to show, so
        // the list keeps the same footer row at no height.
        LinearLayout footerHolder = new LinearLayout(context);
        footerHolder.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerHolder, null, false);
    }

    public void setAbOnListViewListener(AbOnListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Collapses any open header. A refresh already running keeps refreshing set until
        // stopRefresh.
        if (!enable)
            setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.down_refresh);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.read_more);
    }

    private void startLoadMore() {
        // Only one load runs at a time, and none starts while a refresh runs or loading is off.
        if (!pullLoadEnable || loading || refreshing)
            return;
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.loading);
        // With no listener the footer still shows loading until stopLoadMore is called.
        if (listener != null)
            listener.onLoadMore();
    }

    private void startRefresh() {
        // Nothing checks loading here, so a refresh can start while a load is still running.
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.refreshing);
        setHeaderHeight(headerHeight);
        if (listener != null)
            listener.onRefresh();
    }

    private int getHeaderHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index, so multi-touch actions match the plain cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // No down was seen for this gesture, so the first move becomes its start.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                    downY = lastY;
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only at the top of the list, and only while pulling down or while the
                // header is already open. Pushing back up therefore shrinks the header.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || getHeaderHeight() > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
                    headerText.setText(getHeaderHeight() >= headerHeight
                            ? R.string.loosen_the_refresh : R.string.down_refresh);
                    // Pins the list at the first row, so the resized header stays at the top.
                    setSelection(0);
                    // The move is consumed, so the list does not scroll for it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before lastY is reset. True when the finger ended above where it went down.
                boolean pushedUp = lastY != -1 && lastY < downY;
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // With pull refresh off, an open header only collapses.
                    if (pullRefreshEnable && getHeaderHeight() >= headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The pull was ours: the row under the finger must not get a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                } else if (pushedUp && getLastVisiblePosition() == getCount() - 1
                        && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
                    // Fires when the last visible row is the footer and at least one data row
                    // exists besides the header and footer. An empty list therefore never loads
                    // more.
                    startLoadMore();
                }
                break;
        }
        // Super also gets the cancelled release, which ends its own touch handling without a
        // click.
        return super.onTouchEvent(ev);
    }
}
