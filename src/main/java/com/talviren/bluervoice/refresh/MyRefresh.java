/*
 * A pull-to-refresh header whose visible height follows the drag in onMove. onRelease then either
 * starts refreshing and settles at headerHeight, or collapses to zero. refreshComplete shows the
 * done text, and hideHeader collapses the header and resets it after fixed delays. All text and
 * LoadView changes go through setState, moving NORMAL → RELEASE_TO_REFRESH → REFRESHING → DONE →
 * NORMAL. The visible height is the inner headerLayout's LayoutParams height, not this view's
 * height, and setVisibleHeight posts its change, so reads right after a set still return the old
 * height.
 */
package com.talviren.bluervoice.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.view.LoadView;
import com.github.jdsjlzx.interfaces.IRefreshHeader;

public class MyRefresh extends LinearLayout implements IRefreshHeader{

    /**
     * Inflated child that is actually resized. It starts at height 0, so the header begins hidden.
     */
    private LinearLayout headerLayout;

    /**
     * Compared by order, not only by equality, so the numeric order of the STATE_ constants
     * matters.
     */
    private int state = STATE_NORMAL;

    private LoadView loadView;
    public int headerHeight;

    // 刷新状态描述
    private TextView statusText;


    /**
     * onMove changes state only while state <= STATE_RELEASE_TO_REFRESH, and onRelease starts a
     * refresh only while state < STATE_REFRESHING, so these values must stay in this order.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;


    public MyRefresh(Context context) {
        super(context);
        initView();
    }




    /**
     * Animates from the current visible height to the value passed as startHeight, which is the
     * end height, over 300 ms; each frame goes through setVisibleHeight.
     */
    private void animateHeight(int startHeight) {
        ValueAnimator va = ValueAnimator.ofInt(getVisibleHeight(), startHeight);
        va.setDuration(300).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setVisibleHeight((Integer) valueAnimator.getAnimatedValue());
            }

        });
        va.start();
    }


    private void initView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.refresh_header_view, null);
        // Added with height 0 and bottom gravity, so the header content grows upward from the
        // bottom edge as the height increases.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);

       // findViewById on this view reaches into headerLayout because it was just added as a child.
       loadView = (LoadView) findViewById(R.id.load_view);
        statusText = (TextView) findViewById(R.id.refresh_status_tv);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This measured height is the threshold in onMove() and onRelease() and the resting
        // height while refreshing.
        headerHeight = getMeasuredHeight();
    }


    @Override
    public void onReset() {
        setState(STATE_NORMAL);
    }


    @Override
    public void onMove(float delta, float headerPullOutDistanceNotify) {
        // New height is the previous height plus the drag delta. setVisibleHeight clamps it at 0,
        // so dragging back up can collapse the header but never make it negative.
        int ph = (int) delta + getVisibleHeight();
            // A hidden header only opens on a downward (positive) delta; once any part shows,
            // negative deltas shrink it.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(ph);
                if (state <= STATE_RELEASE_TO_REFRESH) { // 未处于刷新状态，更新状态
                    // This reads the height from before this move, because setVisibleHeight
                    // applies later. With headerHeight 80, an old height of 100 makes the state
                    // RELEASE_TO_REFRESH; an old height of 60 makes it NORMAL.
                    if (getVisibleHeight() > headerHeight) {
                        onPrepare();
                    } else {
                        onReset();
                    }
                }
            }
    }


    @Override
    public void onPrepare(){
        setState(STATE_RELEASE_TO_REFRESH);
    }

    @Override
    public void onRefreshing() {
        setState(STATE_REFRESHING);
    }

    @Override
    public boolean onRelease() {
        int height = getVisibleHeight();
        boolean returnvalue = false;
        if (getVisibleHeight() > headerHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            returnvalue = true;
        }

        if (state == STATE_REFRESHING && height > headerHeight) {
            animateHeight(headerHeight);
        }

        if (state != STATE_REFRESHING) {
            animateHeight(0);
        }

        if (state == STATE_REFRESHING) {
            animateHeight(headerHeight);
        }
        return  returnvalue;
    }

    @Override
    public void refreshComplete() {
        // The DONE text stays for 500 ms before collapsing. new Handler() binds to the calling
        // thread's Looper, so this must run on a thread that has one.
        setState(STATE_DONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHeader();
            }
        }, 500);
    }

    public void hideHeader() {
        animateHeight(0);
        // The reset runs 500 ms later, after the 300 ms collapse. Until then state stays DONE, and
        // onMove resizes but never changes state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 500);
    }


    @Override
    public View getHeaderView() {
        return this;
    }


    /**
     * 获取当前header view 的显示高度
     *
     * @return 显示高度
     */
    @Override
    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        return lp.height;
    }

    public void setState(int state) {
        // The early return means text and animation change only on a real transition, so repeated
        // onMove calls don't restart anything.
        if (state == this.state) return;

        if (state == STATE_REFRESHING) {    // 显示进度
            animateHeight(headerHeight);
        }else if (state == STATE_DONE) {

            statusText.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                loadView.start();
                statusText.setText(R.string.listview_header_hint_normal);

                break;
            case STATE_RELEASE_TO_REFRESH:
                if (this.state != STATE_RELEASE_TO_REFRESH) {
                    statusText.setText(R.string.listview_header_hint_release);
                }
                break;
            case STATE_REFRESHING:
                loadView.start();
                statusText.setText(R.string.refreshing);

                break;
            case STATE_DONE:
                loadView.cancelAnimations();

                statusText.setText(R.string.refresh_done);

                break;
            default:
        }

        // Stored last so the switch above can still see the previous state.
        this.state = state;
    }

    /**
     * 设置header view 的显示高度 height
     *
     * @param height 显示高度
     */
    public void setVisibleHeight(int height) {

            // Posted to the header's message queue, so the new height applies on the UI thread on
            // a later pass rather than immediately.
            headerLayout.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
                    // 高度不小于0
                    lp.height = height < 0 ? 0 : height;
                    headerLayout.setLayoutParams(lp);
                }
            });

    }
}
