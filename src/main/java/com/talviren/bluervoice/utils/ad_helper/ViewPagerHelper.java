/*
 * Runs an image carousel on a ViewPager with a row of indicator dots. setImages builds a new
 * ADViewPagerAdapter, moves the pager to a middle position that lines up with the first image, and
 * creates one dot per image. startAutoPlay then begins a chain of delayed handler messages, each
 * advancing the pager by one page and scheduling the next. Every page change, from auto-play or a
 * swipe, updates currentPosition and the selected dot through onPageSelected. During auto-play,
 * touching the pager pauses the chain and releasing it schedules the next step; stop ends
 * auto-play.
 */
package com.talviren.bluervoice.utils.ad_helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talviren.bluervoice.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerHelper implements ViewPager.OnPageChangeListener {
    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Message 100 advances one page and reschedules itself, and message 101 cancels any pending
     * advance; the handler runs on the looper of the thread that constructs the helper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // 开始自动滚动
                    handler.removeMessages(100);
                    // Because pending 100 messages are removed first, several queued advances
                    // collapse into one chain; the position wraps to 0 at the 32767 page count.
                    currentPosition++;
                    if (currentPosition >= 32767 || currentPosition <= 0) {
                        currentPosition = 0;
                    }
                    Log.d(getClass().getCanonicalName(), "handleMessage: 开始滚动  mSelPosition=" + currentPosition);
                    viewPager.setCurrentItem(currentPosition);
                    handler.sendEmptyMessageDelayed(100, intervalMillis);
                    break;
                case 101:
                    // 停止自动滚动
                    handler.removeMessages(100);
                    break;

                default:
                    break;
            }
            return false;
        }
    });
    private ViewPager viewPager;
    private ADViewPagerAdapter adapter;
    private List<ImageView> dots = new ArrayList<>();
    private Context context;
    private ViewGroup dotContainer;
    private int intervalMillis = 5000;

    /**
     * Pager position in the adapter's 32767-position space, not an image index.
     */
    private int currentPosition = 0;
    private OnItemClickListener itemClickListener;
    /**
     * Only while true does touching the pager pause and resume auto-play.
     */
    private boolean autoPlaying = false;
    private int unselectedDotRes;
    private int selectedDotRes;

    public ViewPagerHelper(Context context, ViewPager viewPager, ViewGroup dotContainer) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotContainer = dotContainer;
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move cancel the pending advance; any other action, such as up or
                // cancel, schedules the next advance a full interval later. Returning false leaves
                // the touch to the ViewPager so swiping still works.
                if (autoPlaying) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            // 取消自动滚动
                            handler.removeMessages(100);
                            break;
                        default:
                            handler.sendEmptyMessageDelayed(100, intervalMillis);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A new adapter replaces any earlier one on each call. The click listener is forwarded only
     * for URL images, and only if it was set before setImages; when both arrays are given, the
     * URLs are used.
     */
    private void setupAdapter(String[] imageUrls, int[] imageResIds, boolean isAppConfig) {
        adapter = new ADViewPagerAdapter(getContext());
        if (imageUrls != null && itemClickListener != null) {
            adapter.setOnItemClickListener(new ADViewPagerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
        viewPager.setAdapter(adapter);
        if (imageUrls != null) {
            adapter.setImageUrls(imageUrls, isAppConfig);
            // Start near the middle of 32767 so both swipe directions work. A multiple of the
            // array length lands on a copy of the first image. For example, 3 images give 16383;
            // 16383 % 9 views = 3, which is a copy of image 0, and 16383 % 3 dots = 0. An empty
            // array starts at 0.
            currentPosition = imageUrls.length > 0 ? 16383 / imageUrls.length * imageUrls.length : 0;
            viewPager.setCurrentItem(currentPosition, false);
        } else if (imageResIds != null) {
            adapter.setImageResources(imageResIds, isAppConfig);
            currentPosition = imageResIds.length > 0 ? 16383 / imageResIds.length * imageResIds.length : 0;
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    /**
     * Dots are made only for two or more images, otherwise the container is left empty;
     * currentPosition must already be set by setupAdapter, because the first selected dot is taken
     * from it.
     */
    private void createDots(int totalCount) {
        if (dots == null || dotContainer == null) {
            return;
        }
        dots.clear();
        dotContainer.removeAllViews();
        if (totalCount > 1) {
            for (int i = 0; i < totalCount; i++) {
                ImageView dotView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewUtil.dp2px(getContext(), 8.0F),
                        ViewUtil.dp2px(getContext(), 8.0F)));
                // These margins are raw pixels, unlike the dot size, which is converted from 8 dp.
                params.leftMargin = 8;
                params.rightMargin = 8;
                dotView.setLayoutParams(params);
                dots.add(dotView);
                dotContainer.addView(dotView);
            }
            refreshIndicator(currentPosition);
        }
    }


    public Context getContext() {
        return context;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setImages(String[] imageUrls, int[] imageResIds, boolean isAppConfig, int unselectedDotBgRes, int selectedDotBgRes) {
        // The dot resources are stored before the dots are created because refreshIndicator reads
        // them.
        if (imageUrls == null && imageResIds == null) {
            return;
        }
        this.unselectedDotRes = unselectedDotBgRes;
        this.selectedDotRes = selectedDotBgRes;
        setupAdapter(imageUrls, imageResIds, isAppConfig);
        createDots(imageUrls != null ? imageUrls.length : imageResIds.length);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 停止播放
     */
    public void stop() {
        // Clearing autoPlaying first stops touches from scheduling new advances; message 101 then
        // removes the pending one.
        autoPlaying = false;
        handler.sendEmptyMessage(101);
    }

    @Override
    public void onPageSelected(int i) {
        // 界面切换监听器
        currentPosition = i;
        // Keeps currentPosition on the page shown, so after a swipe auto-play continues from
        // there.
        refreshIndicator(i);
    }

    /*********
     * 切换时间过短或者只有一张图片时不启动轮播
     */
    public boolean startAutoPlay(int intervalMillis) {
        boolean success = false;
        Log.d("ContentValues", "startPlay: 开始轮播=" + (adapter != null ? adapter.getCount() : 0));
        // Fails when setImages has not run or gave zero or one image. The interval is stored
        // before its check, so startAutoPlay(1500) returns false yet leaves 1500 as the interval.
        if (adapter == null || adapter.getCount() <= 1) {
            success = false;
            return success;
        }
        // 数据应该是设置好了的
        this.intervalMillis = intervalMillis;
        if (intervalMillis < 2000) {
            return success;
        }
        autoPlaying = true;
        // The first advance comes one full interval after this call.
        handler.sendEmptyMessageDelayed(100, intervalMillis);
        success = true;
        return success;
    }

    /***
     * 刷新指示灯
     */
    private void refreshIndicator(int selectedPosition) {
        Log.d(getClass().getCanonicalName(), "refreshBackgound: po" + selectedPosition);
        // 刷新指示器
        if (dots == null || dots.size() <= 1) {
            return;
        }

        // Maps the pager position onto a dot, e.g. position 16384 with 3 dots selects dot 1.
        updateDotBackgrounds(selectedPosition % dots.size());
    }

    /**
     * 修改背景
     */
    private void updateDotBackgrounds(int selectedPosition) {
        // The selected dot gets the selected background and every other dot the unselected one.
        int i = 0;
        for (; i < dots.size(); i++) {
            int bgRes;
            if (i == selectedPosition) {
                bgRes = selectedDotRes;
            } else {
                bgRes = unselectedDotRes;
            }
            ImageView imageView = dots.get(i);
            imageView.setBackgroundResource(bgRes);
        }
    }

}
