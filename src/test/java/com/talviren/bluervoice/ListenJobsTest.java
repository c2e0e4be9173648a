/*
 * Drives the app's listening features end to end through its real activities under Robolectric,
 * using AppTestBase's logIn, click, host and server. Each test logs in, moves through screens by
 * tapping visible texts or view ids, and advances the host clock with host.run so that loads,
 * preparation and animations can happen. It then checks screen texts, toasts, MediaManager's
 * playing state and, through ask, what the server itself now holds. The field main keeps the main
 * activity from the latest login, and later steps use it to reach tabs and to unwind the back
 * stack. Setup fixes how every media source behaves before each test, and one test shortens that.
 */
package com.talviren.bluervoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.intercom.chat.ChatActivity;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.listen.album.AllAlbumActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.listen.play.RadioPlayActivity;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.listen.reward.RewardActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.view.SpectrumBar;
import com.talviren.httplib.own.dao.MusicDao;
import com.talviren.httplib.own.dto.MusicDto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The listening jobs: the listen tab, albums, playback, the play list, radio, rewards, share and
 * push, run through the app's own screens against the server stand-in.
 */
public class ListenJobsTest extends AppTestBase {

    /** The main screen, under the screens the test opens from it. */
    private MainActivity main;

    /**
     * The host's part: every media source plays for ten minutes; frames come as the clock moves
     * (the rhythm icons animate without end, which would keep an idle looper busy for ever).
     */
    @Before
    public void media() {
        ShadowChoreographer.setPaused(true);
        // The second MediaInfo argument is the preparation delay, so each prepare takes 200 ms of
        // host time, and tests run the clock for a few hundred milliseconds before asserting that
        // something plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 200));
    }

    @Test
    public void theListenTabShowsCategoriesAndLabelsThatOpenTheirAlbums() {
        // logIn returns the main activity, which is stored in the field so later tests, and the
        // push test's unwinding, can compare against it.
        main = logIn();
        click(main, R.id.tab_listen_rb);
        // One second of host time lets the listen tab load its categories and labels before the
        // texts are read; the list goes into the failure message.
        host.run(1000);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("儿歌", "故事", "睡前", "经典", "英文")));

        clickText(main, "英文");
        // runUntil runs the app until an activity of this class is on top and returns it.
        AllAlbumActivity byLabel = host.runUntil(AllAlbumActivity.class);
        host.run(800);
        assertTrue(shows(byLabel, "宝宝学英语"));
        assertFalse(shows(byLabel, "经典儿歌精选"));
        // Going back returns to main, so the category tap below finds its text on the listen tab
        // again.
        host.back();

        clickText(main, "故事");
        AllAlbumActivity byCategory = host.runUntil(AllAlbumActivity.class);
        host.run(800);
        assertTrue(shows(byCategory, "睡前童话故事"));
        assertTrue(shows(byCategory, "安徒生童话"));
        assertFalse(shows(byCategory, "宝宝学英语"));
    }

    @Test
    public void allAlbumsListNewestOrHottestFirst() {
        main = logIn();
        click(main, R.id.tab_listen_rb);
        host.run(800);
        click(main, R.id.all_album_cv);
        AllAlbumActivity all = host.runUntil(AllAlbumActivity.class);
        host.run(800);
        // The count text is checked again after the sort switch, because re-sorting must not
        // change how many albums are listed.
        assertEquals("共5张专辑", text(all, R.id.all_album_count_tv));
        // albumTitles keeps only the five known titles in screen order, so get(0) is the first
        // album shown under the current sort.
        assertEquals("宝宝学英语", albumTitles(all).get(0));
        click(all, R.id.album_hot_rb);
        host.run(800);
        assertEquals("经典儿歌精选", albumTitles(all).get(0));
        assertEquals("共5张专辑", text(all, R.id.all_album_count_tv));
    }

    @Test
    public void anAlbumShowsItsTracksMarkedAndIsCollectedAndUncollected() throws Exception {
        AlbumDetailActivity album = openAlbum("睡前童话故事");
        assertEquals("共4首", text(album, R.id.album_all_count_tv));
        List<String> texts = AppHost.visibleTexts(album);
        // In a track row the price mark is the second visible text after the title, so
        // indexOf(title) + 2 reads that row's mark; this depends on the row's layout order.
        assertEquals("免费", texts.get(texts.indexOf("小熊的月亮") + 2));
        assertEquals("付费", texts.get(texts.indexOf("会飞的房子") + 2));

        click(album, R.id.album_collect_tv);
        host.run(800);
        assertEquals("收藏成功", latestToast());
        assertEquals("取消收藏", text(album, R.id.album_collect_tv));
        // Asking the server's collect list with type 1 confirms that the tap reached the server,
        // not just the button label.
        assertTrue(ask("/app/user/collect/list", "type", "1").toString().contains("睡前童话故事"));

        click(album, R.id.album_collect_tv);
        host.run(800);
        assertEquals("收藏", text(album, R.id.album_collect_tv));
        assertFalse(ask("/app/user/collect/list", "type", "1").toString().contains("睡前童话故事"));
    }

    @Test
    public void aFreeTrackPlaysInTheServiceTurnsTheRhythmIconsAndJoinsThePlayList() throws Exception {
        AlbumDetailActivity album = openAlbum("经典儿歌精选");
        clickText(album, "两只老虎");
        PlayActivity play = host.runUntil(PlayActivity.class);
        host.run(800);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.ALBUM));
        assertEquals("两只老虎", text(play, R.id.music_name_tv));
        assertTrue(ask("/app/playList").toString().contains("两只老虎"));

        // The listen tab's fragment is tagged with the string form of its radio button id, and its
        // view holds a second rhythm icon that must follow playback.
        View listenTab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_listen_rb)).getView();
        click(play, R.id.play_playOrPause);
        // Pausing is checked without moving the clock, while resuming below is checked only after
        // 300 ms of host time, more than the 200 ms preparation delay.
        assertFalse(MediaManager.getInstance().isPlaying(MediaType.ALBUM));
        assertFalse(animating(album.findViewById(R.id.rhythm_iv)));
        assertFalse(animating(listenTab.findViewById(R.id.rhythm_iv)));
        click(play, R.id.play_playOrPause);
        host.run(300);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.ALBUM));
        assertTrue(animating(album.findViewById(R.id.rhythm_iv)));
        assertTrue(animating(listenTab.findViewById(R.id.rhythm_iv)));

        ((ViewPager) play.findViewById(R.id.play_viewpager)).setCurrentItem(1);
        // The second pager page is the play list, which must now hold the track just played.
        host.run(800);
        assertTrue(shows(play, "两只老虎"));
    }

    @Test
    public void aPaidTrackAsksToBeBoughtAndOnceBoughtIsMarkedAndPlays() throws Exception {
        AlbumDetailActivity album = openAlbum("宝宝学英语");
        clickText(album, "Colors");
        // A paid track shows a purchase dialog instead of opening the player, as the top-activity
        // check below confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("购买《宝宝学英语》专辑", text(dialog, R.id.name_tv));
        assertEquals("确认购买", text(dialog, R.id.confirm_content_tv));
        assertTrue(host.top() instanceof AlbumDetailActivity);

        click(dialog.findViewById(R.id.confirm_tv));
        host.run(800);
        assertEquals("购买成功", latestToast());
        List<String> texts = AppHost.visibleTexts(album);
        // Same row rule as the free and paid marks: the bought mark sits two texts after the
        // title.
        assertEquals("已购买", texts.get(texts.indexOf("Colors") + 2));
        clickText(album, "Colors");
        PlayActivity play = host.runUntil(PlayActivity.class);
        host.run(800);
        assertEquals("Colors", text(play, R.id.music_name_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.ALBUM));
    }

    @Test
    public void thePlayingScreenSkipsSeeksAndPauses() {
        // Play all starts at the album's first track, expected here to be "小星星".
        PlayActivity play = playAll("经典儿歌精选");
        assertEquals("小星星", text(play, R.id.music_name_tv));
        click(play, R.id.play_next_iv);
        host.run(800);
        assertEquals("两只老虎", text(play, R.id.music_name_tv));
        click(play, R.id.play_previous_iv);
        host.run(800);
        assertEquals("小星星", text(play, R.id.music_name_tv));

        SeekBar bar = play.findViewById(R.id.play_music_progress_sb);
        bar.setProgress(bar.getMax() / 2);
        // setProgress does not end a touch, so the test calls the activity's own
        // onStopTrackingTouch, as if the person had let go of the thumb, and that is what makes it
        // seek.
        play.onStopTrackingTouch(bar);
        host.run(300);
        assertEquals("01:00", text(play, R.id.play_current_time_tv));
        // The player's position must have moved to at least 60000 ms, matching the "01:00" label.
        assertTrue(MediaManager.getInstance().getCurrentPosition() >= 60000);

        click(play, R.id.play_playOrPause);
        assertFalse(MediaManager.getInstance().isPlaying(MediaType.ALBUM));
        click(play, R.id.play_playOrPause);
        host.run(300);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.ALBUM));
        assertEquals("小星星", text(play, R.id.music_name_tv));
    }

    @Test
    public void thePlayListPlaysOneAndDeletesTheCheckedHereThereAndOnTheServer() throws Exception {
        PlayActivity play = playAll("安徒生童话");
        // The list page's ListView is an AdapterView, so clickIn reaches its rows through
        // performItemClick.
        ListView list = listPage(play);
        clickIn(list, "小锡兵");
        host.run(800);
        assertEquals("小锡兵", text(play, R.id.music_name_tv));

        // After this tap the edit bar shows; only the row clicked next is removed, which is why
        // "丑小鸭" must survive.
        click(play, R.id.play_select_all_tv);
        assertTrue(play.findViewById(R.id.play_edit_lyt).isShown());
        clickIn(list, "拇指姑娘");
        click(play, R.id.play_delete_tv);
        host.run(800);
        assertFalse(AppHost.visibleTexts(play).contains("拇指姑娘"));
        assertTrue(AppHost.visibleTexts(play).contains("丑小鸭"));
        // The deletion is checked in three places: the screen, the server's play list and the
        // device's own MusicDao copy.
        assertFalse(ask("/app/playList").toString().contains("拇指姑娘"));
        assertTrue(ask("/app/playList").toString().contains("丑小鸭"));
        assertFalse(localTitles().contains("拇指姑娘"));
        assertTrue(localTitles().contains("丑小鸭"));
        // Deleting a track that is not playing leaves the current track alone.
        assertEquals("小锡兵", text(play, R.id.music_name_tv));
    }

    @Test
    public void deletingThePlayingTrackPlaysTheNextAndTheListWrapsAtItsEnds() throws Exception {
        PlayActivity play = playAll("安徒生童话");
        ListView list = listPage(play);
        click(play, R.id.play_select_all_tv);
        clickIn(list, "丑小鸭");
        click(play, R.id.play_delete_tv);
        host.run(800);
        // Deleting the playing track moves playback on to the next one, "拇指姑娘", and keeps it
        // playing.
        assertEquals("拇指姑娘", text(play, R.id.music_name_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.ALBUM));

        // The device copy's order is taken as the list's order, so its first and last titles are
        // the wrap points.
        List<String> titles = localTitles();
        String first = titles.get(0);
        String last = titles.get(titles.size() - 1);
        // find only searches shown views, so the list scrolls to its last row first; otherwise
        // that row may have no view to click.
        list.setSelection(titles.size() - 1);
        host.run(300);
        clickIn(list, last);
        host.run(800);
        assertEquals(last, text(play, R.id.music_name_tv));
        // Next from the last track wraps to the first, and previous from the first wraps back to
        // the last.
        click(play, R.id.play_next_iv);
        host.run(800);
        assertEquals(first, text(play, R.id.music_name_tv));
        click(play, R.id.play_previous_iv);
        host.run(800);
        assertEquals(last, text(play, R.id.music_name_tv));
    }

    @Test
    public void thePlayModeCyclesIsKeptAndDecidesWhatFollowsATrack() {
        // Three-second tracks replace setup's ten minutes, so a track ends inside host.run(5000)
        // and the play mode decides what comes next.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
        PlayActivity play = playAll("经典儿歌精选");
        // The first track ends after 3 s and the default mode moves on to "两只老虎"; waitFor polls
        // until then.
        waitFor(play, "两只老虎");

        // Each tap moves to the next mode and toasts its name: the first gives random, the second
        // single repeat, a third list repeat.
        click(play, R.id.play_style_iv);
        assertEquals("随机播放", latestToast());
        click(play, R.id.play_style_iv);
        assertEquals("单曲循环", latestToast());
        // 5000 ms is longer than one 3000 ms track, so single repeat must have restarted the same
        // title.
        host.run(5000);
        assertEquals("两只老虎", text(play, R.id.music_name_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.ALBUM));

        // back returns the album screen below the player, and its rhythm icon reopens the player
        // without restarting playback.
        AlbumDetailActivity album = (AlbumDetailActivity) host.back();
        click(album, R.id.rhythm_iv);
        play = host.runUntil(PlayActivity.class);
        click(play, R.id.play_style_iv);
        assertEquals("列表循环", latestToast());
        // In list repeat the current track's end must move on to "找朋友".
        waitFor(play, "找朋友");
    }

    @Test
    public void aRadioProgrammePlaysInTheRadioPlayer() {
        main = logIn();
        host.run(1000);
        // The radio entry is on the main screen's first tab right after login, so no tab is
        // clicked.
        clickText(main, "晚安电台");
        host.runUntil(RadioDetailActivity.class);
        host.run(800);
        // host.top() is the radio detail screen reached above.
        clickText(host.top(), "摇篮曲");
        RadioPlayActivity radio = host.runUntil(RadioPlayActivity.class);
        host.run(800);
        assertEquals("摇篮曲", text(radio, R.id.music_name_tv));
        assertEquals("晚安姐姐", text(radio, R.id.music_auther_tv));
        assertEquals("05:00", text(radio, R.id.play_all_time_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.RADIO));

        click(radio, R.id.play_playOrPause);
        assertFalse(MediaManager.getInstance().isPlaying(MediaType.RADIO));
        click(radio, R.id.play_playOrPause);
        host.run(300);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.RADIO));
        click(radio, R.id.play_next_iv);
        // The radio player's next button only toasts; the programme is not changed.
        assertEquals("暂无此功能", latestToast());
    }

    @Test
    public void aTipIsPaidFromTheGoldAndJoinsTheRecords() throws Exception {
        RewardActivity reward = openReward("三字经诵读");
        // The balance is read from the server before tipping, so the check below compares server
        // states.
        double gold = gold();
        tapAmount(reward, "5金币");
        click(reward, R.id.pay_btn);
        RecordActivity records = host.runUntil(RecordActivity.class);
        host.run(800);
        assertEquals("打赏成功", latestToast());
        assertTrue(shows(records, "打赏了5金币"));
        assertTrue(shows(records, "5.00金币"));
        // A delta of 0.001 absorbs double rounding in the server's balance.
        assertEquals(gold - 5, gold(), 0.001);
    }

    @Test
    public void aTipLargerThanTheGoldIsRefusedWithTheServersMessage() throws Exception {
        // This second user's balance is expected to be below 50, so the server refuses the tip.
        RewardActivity reward = openReward("三字经诵读", "13800000002");
        double gold = gold();
        tapAmount(reward, "50金币");
        click(reward, R.id.pay_btn);
        host.run(800);
        assertEquals("金币余额不足，请先充值", latestToast());
        assertTrue(host.top() instanceof RewardActivity);
        // A refused tip must leave the server balance unchanged, and the reward screen stays on
        // top.
        assertEquals(gold, gold(), 0.001);
    }

    @Test
    public void sharingThePlayingTrackReportsTheShareServiceError() {
        PlayActivity play = playOne("经典儿歌精选", "两只老虎");
        click(play, R.id.play_share_iv);
        // The share panel is a PopupWindow, found through the application shadow's latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.share_wechat_ib));
        host.run(500);
        // Choosing a share target ends in the "授权失败" toast and closes the panel.
        assertEquals("授权失败", latestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void thePlayingTrackIsPushedToAGroupAndShowsInItsChat() throws Exception {
        PlayActivity play = playOne("经典儿歌精选", "找朋友");
        click(play, R.id.play_push_iv);
        PushActivity push = host.runUntil(PushActivity.class);
        host.run(800);
        clickText(push, "客厅音箱");
        host.run(800);
        assertEquals("推送成功", latestToast());
        assertTrue(host.top() instanceof PlayActivity);

        // Backing out until main is on top works because playOne's login set main; the intercom
        // tab lives there.
        while (host.top() != main) {
            host.back();
        }
        click(main, R.id.tab_intercom_rb);
        host.run(800);
        // the person has let the app use the microphone, which the chat asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The chat opened here is the group the track was pushed to, so the pushed title must be
        // among its visible texts.
        clickText(main, "客厅音箱");
        host.runUntil(ChatActivity.class);
        host.run(800);
        // The visible texts go into the failure message to show what the chat did hold.
        assertTrue(AppHost.visibleTexts(host.top()).toString(), shows(host.top(), "找朋友"));
    }

    // ---- steps ----

    /** From the start: the album with this title, then the tap on one of its tracks. */
    private PlayActivity playOne(String album, String track) {
        AlbumDetailActivity detail = openAlbum(album);
        // the person scrolls the tracks up under the album's header
        ((RecyclerView) detail.findViewById(R.id.album_detail_rcv)).scrollBy(0, 100);
        // clickText climbs from the title to the clickable row, so the tap opens that track.
        clickText(detail, track);
        PlayActivity play = host.runUntil(PlayActivity.class);
        host.run(800);
        return play;
    }

    private RewardActivity openReward(String album) {
        // PHONE is the base class's default user.
        return openReward(album, PHONE);
    }

    /** From the start as this user: the album's reward records, then "tip". */
    private RewardActivity openReward(String album, String phone) {
        // openAlbum logs in as this phone, so the records and the tip belong to that user.
        AlbumDetailActivity detail = openAlbum(album, phone);
        click(detail, R.id.album_reward_tv);
        RecordActivity records = host.runUntil(RecordActivity.class);
        host.run(800);
        click(records, R.id.record_bottom_tv);
        RewardActivity reward = host.runUntil(RewardActivity.class);
        host.run(300);
        return reward;
    }

    private void tapAmount(RewardActivity reward, String amount) {
        // The amount grid is an AdapterView, so clickIn uses performItemClick on the cell holding
        // this text.
        clickIn(reward.findViewById(R.id.reward_gridview), amount);
    }

    /** The logged-in user's gold, as the server's wallet answers it. */
    private static double gold() throws Exception {
        // The wallet answer nests the balance under "userWalletInfo"; getAsJsonObject and get fail
        // if that shape changes.
        return ask("/app/user/wallet/query").getAsJsonObject("userWalletInfo").get("balance").getAsDouble();
    }

    /** From the start: the album with this title, its "play all", and the playing screen. */
    private PlayActivity playAll(String title) {
        AlbumDetailActivity album = openAlbum(title);
        click(album, R.id.album_play_all_tv);
        PlayActivity play = host.runUntil(PlayActivity.class);
        host.run(800);
        return play;
    }

    /** Swipes the playing screen to its list page. */
    private ListView listPage(PlayActivity play) {
        ((ViewPager) play.findViewById(R.id.play_viewpager)).setCurrentItem(1);
        // Half a second lets the pager settle and the list lay out its rows before they are
        // searched.
        host.run(500);
        return play.findViewById(R.id.listview);
    }

    /** Runs the app until the playing screen names this track, for at most 15 s. */
    private void waitFor(PlayActivity play, String title) {
        // The limit is wall-clock time, while each pass advances the host clock 100 ms; a 3000 ms
        // track needs about 30 passes.
        long end = System.currentTimeMillis() + 15000;
        while (!title.equals(text(play, R.id.music_name_tv)) && System.currentTimeMillis() < end) {
            host.run(100);
        }
        // The final assertEquals turns a timeout into a message naming the expected and actual
        // titles.
        assertEquals(title, text(play, R.id.music_name_tv));
    }

    /** The play list kept on the device for the logged-in user, in its order. */
    private static List<String> localTitles() {
        List<String> titles = new ArrayList<>();
        // The list is read for the logged-in user's id, so it matches what that user's player
        // shows.
        for (MusicDto music : new MusicDao(app()).findAll(UserManager.getInstance().getUserInfo().getUserId())) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /** From the start: the listen tab, all albums, then the album with this title. */
    private AlbumDetailActivity openAlbum(String title) {
        return openAlbum(title, PHONE);
    }

    private AlbumDetailActivity openAlbum(String title, String phone) {
        // Each call logs in afresh and replaces main with the new main activity.
        main = logIn(phone, PASSWORD);
        click(main, R.id.tab_listen_rb);
        host.run(800);
        click(main, R.id.all_album_cv);
        AllAlbumActivity all = host.runUntil(AllAlbumActivity.class);
        host.run(800);
        clickText(all, title);
        AlbumDetailActivity album = host.runUntil(AlbumDetailActivity.class);
        host.run(800);
        return album;
    }

    /**
     * The five album titles; their count matches the "共5张专辑" text.
     */
    private static final List<String> ALBUMS = List.of("经典儿歌精选", "睡前童话故事", "三字经诵读", "宝宝学英语", "安徒生童话");

    /** The album titles the screen shows, in order. */
    private static List<String> albumTitles(Activity activity) {
        // A copy is needed because retainAll changes the list; it keeps the screen order of the
        // remaining titles.
        List<String> titles = new ArrayList<>(AppHost.visibleTexts(activity));
        titles.retainAll(ALBUMS);
        return titles;
    }

    /** Whether this rhythm icon moves. */
    private static boolean animating(View rhythm) throws Exception {
        // SpectrumBar's private field running is read by reflection; renaming it makes this throw
        // NoSuchFieldException, and passing a view of another class makes getBoolean throw.
        Field running = SpectrumBar.class.getDeclaredField("running");
        running.setAccessible(true);
        return running.getBoolean(rhythm);
    }

    /** Clicks the clickable view holding this text (the text itself or the row around it). */
    private Activity clickText(Activity activity, String text) {
        // Starting at the decor view searches the activity's whole window, not only its content
        // view.
        return clickIn(activity.getWindow().getDecorView(), text);
    }

    private Activity clickIn(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // A missing text fails at once, naming the searched root.
            throw new AssertionError("no \"" + text + "\" in " + root);
        }
        // The climb stops at the first clickable ancestor, but a parent AdapterView wins first
        // because list rows are clicked through the list, not through their own listeners.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                // host.run(0) runs posted work without moving the clock and returns what run
                // returns.
                return host.run(0);
            }
            view = (View) view.getParent();
        }
        // A clickable view, or the topmost ancestor reached, gets a normal click from the base
        // class.
        return click(view);
    }

    private static View find(View view, String text) {
        // isShown is false if this view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // Matching is on trimmed, exact text, depth first in child order, so the first match wins
        // when a text appears twice.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // The view is cast to TextView, so an id of another view type throws ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        // A match must equal a whole visible text, not part of one.
        return AppHost.visibleTexts(activity).contains(text);
    }

    /** What the server answers the logged-in user on this path. */
    private static JsonObject ask(String path, String... pairs) throws Exception {
        // The body starts with the user's token; for ask("/app/user/collect/list", "type", "1") it
        // becomes "token=" plus the token, then "&type=1".
        StringBuilder body = new StringBuilder("token=" + UserManager.getInstance().getToken());
        // pairs alternate names and values; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        // Requests go straight to server().baseUrl() plus the path, bypassing the app's own
        // network layer.
        HttpURLConnection http = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, and the answer must parse as a
        // JSON object, or the test fails.
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
