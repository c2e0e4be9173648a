/*
 * Base screen for music playback. It holds the injected background, play/pause, mode, seek bar and
 * time views, and gives subclasses helpers to update them. updatePlayIcon and loadBackground post
 * their work through runOnUiThread, while updateProgress and updateTotalTime touch the views
 * directly and so need the caller to be on the UI thread. loadBackground fetches a cover with
 * Glide, converts it with drawableToBitmap and hands it to GaussianBlurUtils for the blurred
 * backdrop. initContent registers the activity as the seek bar's listener; the three listener
 * methods do nothing here and are left for subclasses to override.
 */
package com.talviren.bluervoice.listen.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.bluervoice.utils.GaussianBlurUtils;
import com.talviren.bluervoice.utils.ImmerseModeUtils;

import org.xutils.view.annotation.ViewInject;

/**
 * 播放音乐的Activity基类
 */
public class BasePlayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    //背景图片
    @ViewInject(R.id.play_bg_iv)
    ImageView bgImage;
    //播放按钮，播放/停止
    @ViewInject(R.id.play_playOrPause)
    ImageView playPauseButton;
    //播放样式 按钮，顺序/单曲/随机
    @ViewInject(R.id.play_style_iv)
    ImageView styleButton;
    //播放进度
    @ViewInject(R.id.play_music_progress_sb)
    SeekBar progressSeekBar;
    //当前播放时间
    @ViewInject(R.id.play_current_time_tv)
    TextView currentTimeText;
    //播放总时间
    @ViewInject(R.id.play_all_time_tv)
    TextView totalTimeText;
    //占位
    @ViewInject(R.id.top_title_rlt)
    View titleLayout;

    //设置进度条的拖动监听
    private void initSeekBarListener()
    {
        // With this activity registered, subclass overrides of the listener methods receive the
        // drag events.
        progressSeekBar.setOnSeekBarChangeListener(this);
    }


    //Drawable转Bitmap
    public Bitmap drawableToBitmap(Drawable drawable) {
        // Requires a positive intrinsic size: Bitmap.createBitmap throws for a zero or negative
        // width or height, and drawables without an intrinsic size report -1. Non-opaque drawables
        // get ARGB_8888 to keep alpha. Opaque ones use RGB_565, which takes two bytes per pixel
        // instead of four.
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;         // 取 drawable 的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        // setBounds makes the drawable fill the whole bitmap; without it, draw would use whatever
        // bounds the drawable had before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
    }

    /**
     * 更新进度条
     */
    protected void updateProgress(int totalTime, int currentTime)
    {
        currentTimeText.setText(DateStampUtils.formatDurationHms(currentTime));
        // Scales the position onto the bar's range in float: with max 100, current 30 and total
        // 120, progress is 100 * 30 / 120 = 25. A total of 0 with current 0 gives NaN, which casts
        // to 0. A total of 0 with a nonzero current gives infinity, which casts to
        // Integer.MAX_VALUE and is then clamped by setProgress to the max.
        progressSeekBar.setProgress((int) ((float) progressSeekBar.getMax() * currentTime / totalTime));
    }

    /**
     * 切换暂定播放按钮
     *
     * @param isPlaying 是否正在播放
     */
    protected void updatePlayIcon(final boolean isPlaying)
    {
        // Posted to the UI thread so player status callbacks from any thread can call it; true
        // shows listen_start and false shows listen_pause_icon.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                playPauseButton.setImageResource(isPlaying ? R.mipmap.listen_start
                        : R.mipmap.listen_pause_icon);
            }
        });
    }

    /**
     * 高斯模糊加载背景图片
     * @param url 图片地址
     */

    protected void loadBackground(final String url)
    {
        // gray_e0 serves as the plain backdrop when there is no address, and also as the Glide
        // placeholder and error image.
        final int bg_color = getResources().getColor(R.color.gray_e0);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // With no address, a solid gray_e0 bitmap is blurred instead. Math.max keeps
                    // its size at least 1 by 1, because the view reports 0 before layout and
                    // createBitmap rejects 0.
                    if (null == url || TextUtils.isEmpty(url))
                    {
                        //如果加载的图片为空，就重新加载背景
                        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bgImage.getWidth()),
                                Math.max(1, bgImage.getHeight()), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(bg_color);
                        GaussianBlurUtils.applyBlur(BasePlayActivity.this, bgImage, bitmap);
                        Log.d(getClass().getCanonicalName(), "onPlayStop : 播放停止");
                    }
                    else
                    {
                        // Glide requests must start on the main thread. Inside runOnUiThread this
                        // check holds, so the branch runs.
                        if (Util.isOnMainThread())
                        {
                            // The application context keeps the request from being tied to this
                            // activity's lifecycle. The decoded drawable is drawn into a bitmap
                            // and blurred into bgImage.
                            Glide.with(BasePlayActivity.this.getApplicationContext())
                                    .load(url)
                                    .crossFade()
                                    .placeholder(new ColorDrawable(bg_color))
                                    .error(new ColorDrawable(bg_color))
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            Bitmap bitmap = drawableToBitmap(resource);
                                            GaussianBlurUtils.applyBlur(BasePlayActivity.this, bgImage, bitmap);
                                        }
                                    });
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while building the backdrop is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新总时间
     */
    protected void updateTotalTime(int totalTime)
    {
        totalTimeText.setText(DateStampUtils.formatDurationHms(totalTime));
    }


    @Override
    public void initContent()
    {
        // Subclasses reach this through super before their own setup, as PlayActivity does.
        ImmerseModeUtils.applyTopMargin(this, titleLayout);
        initSeekBarListener();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (Util.isOnMainThread())
        {
            // Glide.clearMemory must run on the main thread, hence the check. It empties Glide's
            // shared memory cache, not just this screen's images.
            Glide.get(getApplicationContext()).clearMemory();
        }
    }

    /**
     * Does nothing here; PlayActivity overrides only onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
