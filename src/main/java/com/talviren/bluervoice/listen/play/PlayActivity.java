/*
 * Runs the second-level player screen. It shows a two-page ViewPager with the detail page first
 * and the play list second, page dots, a title bar that changes with the page and with selection
 * mode, and playback controls. It registers itself with the MusicManager singleton as
 * OnPlayerStatusListener, and those callbacks refresh the icon, cover, progress and detail page.
 * initContent fixes the setup order: base setup, share popup, music manager, pages, then the saved
 * play mode; musicManager and the fragments are null until their step runs. The mode button cycles
 * the play mode, which is saved in SharedPreferences and passed to the service through
 * MusicManager.
 */
package com.talviren.bluervoice.listen.play;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.music_service.OnPlayerStatusListener;
import com.talviren.bluervoice.music_service.PlayType;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.utils.SharePopupUtils;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.httplib.own.dto.MusicDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 播放二级界面
 * 包含播放详情界面 和 播放列表界面
 * 使用ViewPager 加载Fragment
 */
@ContentView(R.layout.activity_play)
public class PlayActivity extends BasePlayActivity implements OnPlayerStatusListener {
    //分享圖標
    @ViewInject(R.id.play_share_iv)
    ImageView shareButton;

    //ViewPager
    @ViewInject(R.id.play_viewpager)
    ViewPager viewPager;
    //底部标记小圆点
    @ViewInject(R.id.viewGroup)
    LinearLayout pointLayout;
    //title
    @ViewInject(R.id.main_title_tv)
    TextView titleText;
    //全选
    @ViewInject(R.id.play_select_all_tv)
    TextView selectAllText;
    //取消  删除
    @ViewInject(R.id.play_edit_lyt)
    View editLayout;

    //当前ViewPager位置
    private int currentPage = 0;
    //是否选择模式
    private boolean isSelectMode;

    /**
     * Assigned in initMusicManager, which initContent calls before loadPlayState; any
     * earlier use finds it null.
     */
    private MusicManager musicManager;

    //分享
    private SharePopupUtils sharePopup;

    //底部标记小圆点的集合
    private List<ImageView> pointViews = new ArrayList<>();

    //ViewPager数据源 Fragment的集合
    private List<Fragment> fragments = new ArrayList<>();
    //播放界面
    private PlayDetailFragment detailFragment = null;
    //播放列表
    private PlayListFragment listFragment = null;
    //默认播放模式：循环模式
    private PlayType playType = PlayType.CYCLE;

    /**
     * 根据不同的标记显示不同的头部布局
     * @param position viewPager的位置
     * @param isSelectMode 是否选择模式（处于选择模式，需要更换title和取消）
     */
    private void updateTitleVisibility(int position, boolean isSelectMode)
    {
        // Page 0, the detail page, shows only the share button. Any other page shows the title,
        // then either the select-all text or, in select mode, the cancel/delete layout, never
        // both.
        if(position == 0)
        {
            shareButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
        }
        else
        {
            shareButton.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            if (isSelectMode)
            {
                selectAllText.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                selectAllText.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 更新播放模式
     * @param type 播放模式
     */
    private void updatePlayMode(PlayType type)
    {
        // The icon follows the argument, while the preference write and setPlayType use the
        // playType field; every call in this class passes that field. An unknown type leaves the
        // icon unchanged.
        switch (type)
        {
            case CYCLE:
                styleButton.setImageResource(R.mipmap.listen_order);
                break;
            case RAMDON:
                styleButton.setImageResource(R.mipmap.listen_random);
                break;
            case SINGLE:
                styleButton.setImageResource(R.mipmap.listen_repeat);
                break;
            default:
                break;
        }
        //保存设置的播放样式到SharedPreferences中
        SharePreferenceUtils.getInstance(this).put("com.talviren.bluervoice.SHARE_MUSIC_PLAYMODE", playType.getValue());
        //告诉service来更新播放模式
        musicManager.setPlayType(playType);
    }

    /**
     * 动态生成底部小圆点
     * @param count 小圆点个数
     */
    private void createPointViews(int count)
    {
        // With two fragments this builds two 8dp dots. A count of 0 or 1 builds none, which leaves
        // selectPointView nothing to update.
        if(pointViews != null)
        {
            pointViews.clear();
        }
        //只有总个数大于1时才显示标记
        if(count > 1)
        {
            for(int index = 0; index < count; index++)
            {
                ImageView imageView = new ImageView(PlayActivity.this);
                //设置宽高
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                                ViewUtil.dp2px(PlayActivity.this, 8.0f),
                                ViewUtil.dp2px(PlayActivity.this, 8.0f)));
                //添加左右间距
                params.leftMargin = 15;
                // Margins are set in raw pixels (15px), unlike the size, which is converted from
                // dp.
                params.rightMargin = 15;
                imageView.setLayoutParams(params);
                //添加集合
                pointViews.add(imageView);
                //添加容器
                pointLayout.addView(imageView);
            }
        }
    }

    /**
     * 切换底部的小圆点（逻辑处理是，全部为未选择状态的图片，选择的位置切换为选择状态图片）
     * @param index 需要转换的小圆点下标
     */
    private void selectPointView(int index)
    {
        if(pointViews != null)
        {
            // An index outside 0..size-1 leaves every dot in the unselected drawable.
            for(int i = 0; i < pointViews.size(); i++)
            {
                //遍历集合，判断下标与需要转换的位置相等就转换为正在选择的图片
                //其他的全都转换为未选择状态的图片
                if(i == index)
                {
                    pointViews.get(i).setBackgroundResource(R.drawable.home_point_pre_shape);
                }
                else
                {
                    pointViews.get(i).setBackgroundResource(R.drawable.home_point_nor_shape);
                }
            }
        }
    }

    /**
     * 获取音乐管理器并注册播放状态监听
     */
    private void initMusicManager()
    {
        {
            // Makes this activity the listener MusicManager reports to. It must run before
            // loadPlayState and the click handlers, because both use musicManager.
            musicManager = MusicManager.getInstance();
            musicManager.setOnPlayerStatusListener(this);
        }
    }


    /**
     * 点击事件的处理
     * @param v
     */
    @Event(value = {R.id.play_playOrPause, R.id.play_previous_iv, R.id.play_next_iv, R.id.play_style_iv, R.id.play_push_iv})
    private void onEvent(View v)
    {
        int resId = 0;
        switch (v.getId())
        {
            case R.id.play_style_iv: // 播放方式
                // Each tap moves SINGLE to CYCLE, CYCLE to RAMDON and RAMDON to SINGLE, and picks
                // the matching toast text. updatePlayMode then saves the new mode and tells the
                // service.
                switch (playType)
                {
                    case SINGLE:
                        playType = PlayType.CYCLE;
                        resId = R.string.music_list_play;
                        break;
                    case CYCLE:
                        playType = PlayType.RAMDON;
                        resId = R.string.music_random_play;
                        break;
                    case RAMDON:
                        playType = PlayType.SINGLE;
                        resId = R.string.music_single_play;
                        break;
                    default:
                        break;
                }
                showToastResource(resId);
                updatePlayMode(playType);
                break;
            case R.id.play_previous_iv: // 上一首
                // updateCover reads the current music before playPrevious runs, so it loads the
                // cover of the track current at that moment. onPlayStarted loads the cover again
                // once the new track starts. The next-track case below follows the same order.
                updateCover();
                musicManager.playPrevious();
                detailFragment.updateView();
                refreshTotalTime();
                break;
            case R.id.play_playOrPause: // 暂停、播放
                musicManager.togglePlay();
                break;
            case R.id.play_next_iv: // 下一首
                updateCover();
                musicManager.playNext();
                detailFragment.updateView();
                refreshTotalTime();
                break;
            case R.id.play_push_iv: // 跳转到推送
                // Nothing happens when there is no current music. Otherwise the title, cover,
                // music address and id go to PushActivity with push type "3" and request code 0.
                // Control then falls into default, which only breaks.
                MusicDto music = MusicManager.getInstance().getCurrentMusic();
                if (null != music)
                {
                    Intent intent = new Intent();
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE", "3");
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT", music.getTitle());
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_COVER_IMG", music.getImgUrl());
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_URL", music.getMusicUrl());
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_ID", String.valueOf(music.getMusicId()));
                    launchActivityForResult(PushActivity.class, intent, 0);
                }
            default:
                break;
        }
    }

    /**
     * 分享按钮的点击事件
     * @param v
     */
    @Event(value = {R.id.play_share_iv})
    private void onShareEvent(View v)
    {
        MusicDto musicDto = MusicManager.getInstance().getCurrentMusic();
        if(null == musicDto)
        {
            showToast("当前无播放音乐");
        }
        else
        {
            // The popup is anchored on the tapped view and shares a page address built from the
            // current music id.
            sharePopup.show(v, "http://203.0.113.10/share/html/music.html?id=" + musicDto.getMusicId());
        }
    }

    /**
     * 头部title的点击事件
     * @param v
     */
    @Event(value = {R.id.play_select_all_tv, R.id.play_cancel_tv, R.id.play_delete_tv})
    private void onTitleEvent(View v)
    {
        // Select-all turns select mode on and cancel turns it off. Both then refresh the title bar
        // and the list's edit mode below; listFragment must already exist from initViewPager.
        switch (v.getId())
        {
            //"全选" 点击事件
            case R.id.play_select_all_tv:
                isSelectMode = true;
                break;
            case R.id.play_cancel_tv:
                isSelectMode = false;
                break;
            case R.id.play_delete_tv:
                isSelectMode = false;
                // Delete leaves select mode. If deleteSelected reports false, the method returns
                // before the title and list are refreshed, with isSelectMode already false. On
                // true it falls through to default and refreshes both.
                if(!listFragment.deleteSelected())
                {
                    return;
                }
            default:
                break;
        }


        //空间方法的更新
        updateTitleVisibility(currentPage, isSelectMode);
        listFragment.setEditMode(isSelectMode);
        //Fragment方法的调用

    }


    /**
     * 读取本地的配置信息，判断当前播放模式
     */
    private void loadPlayState()
    {
        //读取SharedPreferences，获取播放样式
        String playMode = SharePreferenceUtils.getInstance(this).getString("com.talviren.bluervoice.SHARE_MUSIC_PLAYMODE");
        //切换播放样式
        if (PlayType.CYCLE.getValue().equals(playMode))
        {
            playType = PlayType.CYCLE;
        }
        else if (PlayType.RAMDON.getValue().equals(playMode))
        {
            playType = PlayType.RAMDON;
        }
        else if (PlayType.SINGLE.getValue().equals(playMode))
        {
            playType = PlayType.SINGLE;
        }
        // A saved value that matches none of the three types, or a missing value, keeps the
        // current playType, CYCLE by default. updatePlayMode then writes it back and tells the
        // service.
        updatePlayMode(playType);
        //更新封面图片
        updateCover();

        //更新总时长
        refreshTotalTime();
        // The bar starts at 0 and moves when onProgress reports a position.
        MusicDto music = musicManager.getCurrentMusic();
        // Without current music, the bar, icon and total time keep what they already showed. With
        // music, the bar is reset to 0 of getMusicLength.
        if (music != null)
        {
            //根据音乐时长，播放进度，更新Seekbar
            updateProgress(music.getMusicLength(), 0);
            //更新暂停和播放图标
            updatePlayIcon(musicManager.isPlaying());
        }
    }

    /**
     * 添加ViewPager的数据源
     * 并为ViewPager指定Adapter
     */
    private void initViewPager()
    {
        // Page order matters. Index 0 is detailFragment, which updateTitleVisibility and the dots
        // treat as the share page; index 1 is listFragment.
        listFragment = new PlayListFragment();
        detailFragment = new PlayDetailFragment();
        fragments.add(detailFragment);
        fragments.add(listFragment);
        //生成小圆点
        createPointViews(fragments.size());

        // getItem hands out the instances held in fragments, and getCount follows its size of two.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        //viewPager位置改变监听器的添加
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps currentPage in step so later title events refresh the right bar, and moves the
            // dot highlight.
            @Override
            public void onPageSelected(int position) {
                //viewPager选择位置改变时的回调
                //记录ViewPager的位置
                currentPage = position;
                //切换点的位置
                selectPointView(position);
                //根据位置更新title
                updateTitleVisibility(position, isSelectMode);
            }
        });
        //选中第一个小圆点
        selectPointView(0);
        //根据当前位置更新title
        updateTitleVisibility(currentPage, isSelectMode);
    }


    /**
     * 加载背景图片
     */
    private void updateCover()
    {
        // When there is no current music, null is passed, which makes loadBackground blur a plain
        // gray bitmap instead.
        MusicDto musicDto = MusicManager.getInstance().getCurrentMusic();
        loadBackground(null == musicDto ? null : musicDto.getImgUrl());
    }


    /**
     * 设置音乐的当前播放位置和总位置
     *
     * @param duration
     * @param current
     */
    @Override
    public void onProgress(int duration, int current) {
        updateProgress(duration, current);
    }

    @Override
    public void onBuffering(int progress) {
        // Buffering arrives as a percentage: with max 100 and 40 percent, the secondary bar is 100
        // * 40 / 100 = 40. Integer math multiplies first, so the value is not rounded to 0 before
        // scaling.
        progressSeekBar.setSecondaryProgress(progressSeekBar.getMax() * progress / 100);
    }

    @Override
    public void initContent() {
        // Order matters: musicManager must exist before loadPlayState calls it, and the fragments
        // must exist before player callbacks reach detailFragment.
        super.initContent();

        //生成分享对象
        sharePopup = new SharePopupUtils(this);

        initMusicManager();
        //初始化ViewPager及其Adapter
        initViewPager();
        //加载播放样式
        loadPlayState();
    }


    //根据当前音乐更新总时长
    public void refreshTotalTime() {
        // When there is no current music, the shown total time is left unchanged.
        MusicDto music = musicManager.getCurrentMusic();
        if (null != music)
        {
            updateTotalTime(music.getMusicLength());
        }
    }

    /**
     * 滑动Seekbar 跳转播放位置
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        MusicDto music = musicManager.getCurrentMusic();
        if (null != music)
        {
            //更新进度条
            float progress = seekBar.getProgress();
            float max = seekBar.getMax();
            // time and currentTime come from the same ratio: with length 200, progress 50 and max
            // 100, playAlbumAt gets 200 * 1000 * 50 / 100 = 100000, while the bar is redrawn for
            // 100 of 200. The float progress keeps the ratio from truncating to 0.
            int time = (int) (music.getMusicLength() * 1000 * progress / max);
            int totalTime = music.getMusicLength();
            musicManager.playAlbumAt(music.getMusicUrl(), time);
            int currentTime = (int) (totalTime * (progress / max));
            updateProgress(totalTime, currentTime);
        }
    }

    /**
     * A newly started track refreshes the cover, detail page, icon and total time.
     * detailFragment.updateView returns early if the page's views are not ready.
     */
    @Override
    public void onPlayStarted() {
        //更新封面图片
        updateCover();
        //更新音乐信息
        detailFragment.updateView();
        //更改图标
        updatePlayIcon(true);
        //更新总时长
        refreshTotalTime();
    }

    /**
     * Only switches the icon to its playing state.
     */
    public void onPlaying() {
        updatePlayIcon(true);
    }

    @Override
    public void onPlayPaused() {
        updatePlayIcon(false);
    }

    @Override
    public void onPlayStopped() {
        // A stop clears both the played and the buffered parts of the bar. The detail page shows
        // its not-playing layout if MusicManager has no current music.
        updatePlayIcon(false);
        //更新音乐信息
        detailFragment.updateView();
        //更新封面图片
        updateCover();
        //重新设置该播放进度
        progressSeekBar.setSecondaryProgress(0);
        progressSeekBar.setProgress(0);
    }

    /**
     * Buffering shows the not-playing icon until a playing callback switches it back.
     */
    public void onBufferStart() {
        updatePlayIcon(false);
    }

    @Override
    public void onPlayError() {
        // An error only resets the icon; the bar and cover keep their last state.
        updatePlayIcon(false);
    }
}
