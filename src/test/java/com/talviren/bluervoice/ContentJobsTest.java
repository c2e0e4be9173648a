package com.talviren.bluervoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.bluervoice.home.audio.AllAudioActivity;
import com.talviren.bluervoice.home.audio.AudioDetailActivity;
import com.talviren.bluervoice.home.coup.AllCoupActivity;
import com.talviren.bluervoice.home.coup.CoupDetailActivity;
import com.talviren.bluervoice.home.pay_wife.PayWifeActivity;
import com.talviren.bluervoice.home.radio.AllRadioActivity;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.home.ranking.RankingActivity;
import com.talviren.bluervoice.home.recommend.RecommendActivity;
import com.talviren.bluervoice.home.search.SearchActivity;
import com.talviren.bluervoice.home.video.AllVideoActivity;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.home.video.VideoFullPlayActivity;
import com.talviren.bluervoice.home.video.VideoPlayActivity;
import com.talviren.bluervoice.home.web.BannerActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.listen.play.RadioPlayActivity;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.manager.VideoManager;
import com.talviren.bluervoice.mine.collection.CollectActivity;
import com.talviren.bluervoice.mine.subscribe.SubscribeActivity;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.view.BubbleView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Home and content jobs: home feed, FM, audio books, articles, paid content, radios, rankings,
 * recommendations, search and videos, from the home tab against the server stand-in.
 */
public class ContentJobsTest extends AppTestBase {

    /** The host's part: every media source the app plays lasts a minute and prepares at once. */
    @Before
    public void media() {
        // A 60000 ms duration with no preparation delay means a player is ready at once and
        // completes once the main looper's clock passes a minute, which the tests that idle 61
        // seconds depend on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void homeFeedShowsEachKindAndOpensBannerAndPlayer() {
        MainActivity main = home();
        List<String> texts = AppHost.visibleTexts(main);
        for (String shown : new String[]{"经典儿歌精选", "小王子", "西游记（少儿版）", "趣味数学课", "恐龙大冒险",
                "阿青讲故事", "晚安电台", "童谣时光", "亲子共读的五个小习惯", "睡前故事的魔力"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The feed's reply is also stored under this key in the http_cache preferences, so a null
        // here means the home data was not fetched and saved.
        assertNotNull(app().getSharedPreferences("http_cache", Context.MODE_PRIVATE).getString("CACHE_KEY_HOME_DATA", null));

        // the banner without a link opens nothing; the others open their pages
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // Lands on the item of the current group of three whose position leaves 2 when divided by
        // three: from 300, 301 or 302 the result is 302, so the banner picked does not depend on
        // where the pager started.
        pager.setCurrentItem(pager.getCurrentItem() + 2 - pager.getCurrentItem() % 3, false);
        host.run(50);
        currentPage(pager).performClick();
        // The banner without a link must leave MainActivity on top after 300 ms of running.
        assertTrue(host.run(300) instanceof MainActivity);
        // From a position leaving 2, adding two leaves 1 (302 to 304), which picks the next
        // banner, the one that opens a page.
        pager.setCurrentItem(pager.getCurrentItem() + 2, false);
        host.run(50);
        currentPage(pager).performClick();
        BannerActivity banner = host.runUntil(BannerActivity.class);
        assertEquals("睡前童话故事上新", text(banner, R.id.title_tv));
        // The web view's last loaded URL must end with the banner's link path, so BannerActivity
        // loaded the link it was handed.
        assertTrue(shadowOf((WebView) banner.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/share/html/music.html?id=201"));
        host.back();

        // After back() closes BannerActivity, the top is MainActivity again, whose rhythm icon
        // opens the player.
        click(host.top(), R.id.rhythm_iv);
        host.runUntil(PlayActivity.class);
    }

    @Test
    public void dailyFmPlaysPausesResumesAndGoesOn() {
        MainActivity main = logIn();
        click(main, R.id.tab_fm_rb);
        // 800 ms lets the FM tab fetch its first item before its name is read.
        host.run(800);
        assertEquals("早安FM", text(main, R.id.fm_play_music_name_tv));
        // Opening the tab shows the item without starting it; the first tap on the play icon
        // starts it.
        assertFalse(MediaManager.getInstance().isPlaying(MediaType.FM));

        click(main, R.id.fm_play_iv);
        host.run(200);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.FM));
        assertEquals("正在播放", text(main, R.id.fm_playing_tips_tv));
        click(main, R.id.fm_play_iv);
        // click ends with the host running the looper once, so the label can be read right after
        // the tap without an extra run.
        assertEquals("已暂停", text(main, R.id.fm_playing_tips_tv));
        assertFalse(MediaManager.getInstance().isPlaying(MediaType.FM));
        click(main, R.id.fm_play_iv);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.FM));

        // the item plays to its end: the next one is fetched and plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The 61 seconds idled above pass the minute that media() gives every source, so the
        // player completes; this run lets the app fetch the next item and start it.
        host.run(800);
        assertEquals("午休FM", text(main, R.id.fm_play_music_name_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.FM));
        assertEquals("正在播放", text(main, R.id.fm_playing_tips_tv));

        click(main, R.id.fm_push_iv);
        // The push screen is opened with its type as a string extra, read back here from the
        // intent the host started.
        assertEquals("4", host.runUntil(PushActivity.class).getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE"));
    }

    @Test
    public void audioBooksListSortPlayCollectAndReward() {
        Activity all = open(home(), R.id.audio_books_more_tv, AllAudioActivity.class);
        // The count label is read after open has waited 600 ms for the first load.
        assertEquals("共3部有声书", text(all, R.id.all_album_count_tv));
        // shownInOrder keeps the list's own order, so the order of the titles passed to it does
        // not matter; only the expected list states the sort.
        assertEquals(Arrays.asList("昆虫记", "西游记（少儿版）", "小王子"), shownInOrder(all.findViewById(R.id.all_audio_rcv), "小王子", "西游记（少儿版）", "昆虫记"));
        click(all, R.id.album_hot_rb);
        host.run(500);
        // After the hot tab's reload, the same three titles come in another order.
        assertEquals(Arrays.asList("西游记（少儿版）", "小王子", "昆虫记"), shownInOrder(all.findViewById(R.id.all_audio_rcv), "小王子", "西游记（少儿版）", "昆虫记"));

        tapRow(all.findViewById(R.id.all_audio_rcv), "小王子");
        Activity book = host.runUntil(AudioDetailActivity.class);
        host.run(500);
        // The counter shows the episode's place among three; the first episode starts playing on
        // its own when the screen opens.
        assertEquals("有声书（1/3）", text(book, R.id.main_title_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.BOOK));
        click(book, R.id.right_iv);
        host.run(200);
        assertEquals("有声书（2/3）", text(book, R.id.main_title_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.BOOK));
        click(book, R.id.left_iv);
        // From episode 2 the first tap goes back to episode 1; the second, already at the first,
        // is refused with a toast and the counter stays at 1/3.
        click(book, R.id.left_iv);
        assertEquals("当前为第一首", toast());
        assertEquals("有声书（1/3）", text(book, R.id.main_title_tv));

        click(book, R.id.collect_status_tv);
        host.run(500);
        assertEquals("收藏成功", toast());
        assertEquals("取消收藏", text(book, R.id.collect_status_tv));
        click(book, R.id.reward_tv);
        // RecordActivity gets its type as a string extra on its starting intent.
        assertEquals("3", host.runUntil(RecordActivity.class).getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE"));
        host.back();
        host.back();
        // Three backs close RecordActivity, the book and the list, leaving MainActivity on top,
        // which collectList requires.
        host.back();

        // the collect list shows it; opened again, the book shows it collected, and is taken back
        Activity collects = collectList(R.string.mine_audio_title);
        assertTrue(AppHost.visibleTexts(collects).contains("小王子"));
        // back() returns MainActivity, from which the home tab is chosen again before the list is
        // opened a second time.
        click(host.back(), R.id.tab_home_rb);
        Activity again = open(host.top(), R.id.audio_books_more_tv, AllAudioActivity.class);
        tapRow(again.findViewById(R.id.all_audio_rcv), "小王子");
        book = host.runUntil(AudioDetailActivity.class);
        host.run(500);
        // Opened again, the book reads its collected state back, so the label shows the state set
        // earlier in this test.
        assertEquals("取消收藏", text(book, R.id.collect_status_tv));
        click(book, R.id.collect_status_tv);
        host.run(500);
        assertEquals("收藏", text(book, R.id.collect_status_tv));
    }

    @Test
    public void articlesListReadCollectAndShare() {
        Activity all = open(home(), R.id.small_coup_more_tv, AllCoupActivity.class);
        assertTrue(AppHost.visibleTexts(all).containsAll(Arrays.asList("亲子共读的五个小习惯", "如何挑选适合孩子的儿歌", "睡前故事的魔力")));
        tapRow(all.findViewById(R.id.all_coup_rcv), "如何挑选适合孩子的儿歌");
        Activity article = host.runUntil(CoupDetailActivity.class);
        host.run(500);
        assertEquals("如何挑选适合孩子的儿歌", text(article, R.id.name_tv));
        assertEquals("收藏", text(article, R.id.collect_status_tv));
        click(article, R.id.collect_status_tv);
        host.run(500);
        assertEquals("取消收藏", text(article, R.id.collect_status_tv));

        // The article's body is loaded with loadDataWithBaseURL, so the data of that last call
        // must carry the title.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("如何挑选适合孩子的儿歌"));

        click(article, R.id.share_tv);
        // The share sheet is a PopupWindow, found as the application's latest popup rather than
        // through the activity.
        android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_wechat_ib).performClick();
        host.run(300);
        assertFalse(share.isShowing());
        // Tapping WeChat closes the popup; the toast the app shows afterwards is checked.
        assertEquals("授权失败", toast());

        // reading counted a view, which the list now shows; the article is in the collect list
        host.back();
        // rowOf scrolls the list, if needed, to the article's row, whose texts are then searched
        // for the new count.
        assertTrue(texts(rowOf(all.findViewById(R.id.all_coup_rcv), "如何挑选适合孩子的儿歌")).contains("211"));
        host.back();
        // back() closes the list and leaves MainActivity on top for collectList.
        assertTrue(AppHost.visibleTexts(collectList(R.string.mine_coup_title)).contains("如何挑选适合孩子的儿歌"));
    }

    @Test
    public void paidContentInFourTabs() {
        Activity paid = open(home(), R.id.home_pay_fine, PayWifeActivity.class);
        List<String> texts = AppHost.visibleTexts(paid);
        // The paid screen's tabs and paid titles are all read from one visibleTexts pass over the
        // window.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("专辑", "有声书", "电台", "视频", "睡前童话故事", "宝宝学英语",
                "西游记（少儿版）", "昆虫记", "阿青讲故事", "恐龙大冒险", "趣味数学课")));
        for (String free : new String[]{"经典儿歌精选", "小王子", "晚安电台", "手指操跟我做"}) {
            // None of these free titles may show anywhere on the paid screen.
            assertFalse(free, texts.contains(free));
        }
    }

    @Test
    public void radioListDetailSubscribeAndPlay() {
        Activity all = open(home(), R.id.radio_recommend_more_tv, AllRadioActivity.class);
        assertTrue(AppHost.visibleTexts(all).containsAll(Arrays.asList("阿青讲故事", "晚安电台")));
        tapRow(all.findViewById(R.id.all_radio_rcv), "晚安电台");
        Activity radio = host.runUntil(RadioDetailActivity.class);
        host.run(600);
        List<String> texts = AppHost.visibleTexts(radio);
        // The detail's description, program count and a program title are read after 600 ms for
        // its load.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("晚安电台", "每天一首晚安曲。", "共2个节目", "摇篮曲")));
        assertEquals("订阅", text(radio, R.id.radio_subscribe_tv));
        click(radio, R.id.radio_subscribe_tv);
        host.run(500);
        assertEquals("订阅成功", toast());
        assertEquals("取消订阅", text(radio, R.id.radio_subscribe_tv));

        // Tapping a program opens the radio player, which must then play under the RADIO media
        // type.
        tapRow(radio.findViewById(R.id.radio_detail_rcv), "月亮船");
        host.runUntil(RadioPlayActivity.class);
        host.run(200);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.RADIO));
        host.back();
        host.back();
        // Three backs close the player, the detail and the list, leaving MainActivity on top.
        host.back();

        // while it plays, the home's rhythm icon opens the radio's playing screen
        MainActivity main = (MainActivity) host.top();
        click(main, R.id.rhythm_iv);
        // While the radio plays, the rhythm icon opens the radio player with the program passed as
        // a serializable ProgramDto extra, whose title must be the program played.
        assertEquals("月亮船", ((com.talviren.httplib.own.dto.ProgramDto) host.runUntil(RadioPlayActivity.class).getIntent()
                .getSerializableExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO")).getTitle());
        host.back();
        click(main, R.id.tab_mine_rb);
        // The subscriptions list, reached from the Mine tab, must hold the radio subscribed to
        // above.
        Activity subscriptions = open(main, R.id.mine_subscribe_lyt, SubscribeActivity.class);
        assertTrue(AppHost.visibleTexts(subscriptions).contains("晚安电台"));
        tapRow(subscriptions.findViewById(R.id.subscribe_recyclerview), "晚安电台");
        radio = host.runUntil(RadioDetailActivity.class);
        host.run(600);
        click(radio, R.id.radio_subscribe_tv);
        host.run(500);
        // Unsubscribing from the detail reached through the subscriptions list turns the label
        // back.
        assertEquals("订阅", text(radio, R.id.radio_subscribe_tv));
    }

    @Test
    public void rankingsOfferAPaidAlbumAndPlayAll() {
        Activity ranking = open(home(), R.id.home_ranking_tv, RankingActivity.class);
        host.run(600);
        List<String> texts = AppHost.visibleTexts(ranking);
        // The first tab shows all categories, a track count and a track of that list.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全部分类", "儿歌", "故事", "共17首", "小星星")));

        // a paid track of a category: its album is offered for sale
        tapText(ranking, "故事");
        host.run(800);
        // currentPage picks the page the tab pager is on, since its other pages may be built too.
        View page = currentPage(ranking.findViewById(R.id.tab_viewpager));
        // Of these two titles, the rank list shows them in the order given by the expected list.
        assertEquals(Arrays.asList("丑小鸭", "小熊的月亮"), shownInOrder(page.findViewById(R.id.rank_rcv), "小熊的月亮", "丑小鸭"));
        tapRow(page.findViewById(R.id.rank_rcv), "会飞的房子");
        // A paid track opens a buy dialog for its album instead of playing; dialogText fails
        // unless a dialog is on show.
        assertEquals("购买《睡前童话故事》专辑", dialogText(R.id.name_tv));
        ShadowDialog.getLatestDialog().dismiss();

        ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.rank_rcv)).scrollToPosition(0);
        // After scrolling back to the top, the run lays out the first row again, so the play-all
        // view is attached before it is clicked.
        host.run(100);
        page.findViewById(R.id.recommend_play_all_tv).performClick();
        Activity player = host.runUntil(PlayActivity.class);
        host.run(500);
        // The player's pager shows one title twice; shownInOrder keeps duplicates, since retainAll
        // keeps every matching entry in place.
        assertEquals(Arrays.asList("丑小鸭", "丑小鸭", "小熊的月亮", "拇指姑娘", "会飞的房子"), shownInOrder(player.findViewById(R.id.play_viewpager), "会飞的房子", "拇指姑娘", "小熊的月亮", "丑小鸭"));
    }

    @Test
    public void recommendationsOfferAPaidAlbumAndPlayAll() {
        Activity recommend = open(home(), R.id.home_recommend_tv, RecommendActivity.class);
        // The recommend list is read as soon as open has waited for its first load.
        assertEquals(Arrays.asList("ABC Song", "Colors", "Animals"), shownInOrder(recommend.findViewById(R.id.recommend_rcv), "Animals", "Colors", "ABC Song"));
        tapRow(recommend.findViewById(R.id.recommend_rcv), "Colors");
        assertEquals("购买《宝宝学英语》专辑", dialogText(R.id.name_tv));
        ShadowDialog.getLatestDialog().dismiss();
        // Running once after the dismiss lets the dialog's closing settle before the play-all tap.
        host.run(0);
        click(recommend, R.id.recommend_play_all_tv);
        host.runUntil(PlayActivity.class);
    }

    @Test
    public void searchKeepsHistoryAndOpensResults() {
        Activity search = open(home(), R.id.home_search_tv, SearchActivity.class);
        BubbleView hot = search.findViewById(R.id.search_hot_bubble);
        // The first hot word of the bubble view is checked before any search.
        assertEquals("儿歌", hot.getText()[0]);
        searchFor(search, "恐龙");
        View results = search.findViewById(R.id.search_container);
        tapText(search, "视频");
        host.run(300);
        // Results live in a pager inside search_container; the chosen tab's page holds the list
        // searched for the video.
        tapRow(currentPage(results.findViewById(R.id.tab_viewpager)).findViewById(R.id.collect_recyclerview), "恐龙大冒险");
        host.runUntil(VideoDetailActivity.class);
        host.back();
        // The first back closes the video detail; the second leaves the results while
        // SearchActivity stays on top, as the searches below use the same activity.
        host.back();
        searchFor(search, "小星星");
        host.back();
        BubbleView history = search.findViewById(R.id.search_history_bubble);
        // History lists the newest keyword first.
        assertEquals(Arrays.asList("小星星", "恐龙"), Arrays.asList(history.getText()));

        tapBubble(history, "小星星");
        // Tapping a history word runs the search again, so the results pager is on show.
        assertTrue(search.findViewById(R.id.tab_viewpager).isShown());
        tapText(search, "音乐");
        host.run(300);
        tapRow(currentPage(results.findViewById(R.id.tab_viewpager)).findViewById(R.id.collect_recyclerview), "小星星");
        host.runUntil(PlayActivity.class);
    }

    @Test
    public void videosListDetailCollectAndPlay() {
        // The video list's order is checked on the three seed titles.
        Activity all = open(home(), R.id.video_animate_more_tv, AllVideoActivity.class);
        assertEquals(Arrays.asList("趣味数学课", "恐龙大冒险", "手指操跟我做"), shownInOrder(all.findViewById(R.id.all_video_rcv), "手指操跟我做", "恐龙大冒险", "趣味数学课"));
        tapRow(all.findViewById(R.id.all_video_rcv), "手指操跟我做");
        Activity video = host.runUntil(VideoDetailActivity.class);
        host.run(600);
        assertEquals("共2集", text(video, R.id.video_all_count_tv));
        click(video, R.id.video_collect_tv);
        host.run(500);
        assertEquals("取消收藏", text(video, R.id.video_collect_tv));

        // Episodes are rows found by their number text.
        tapRow(video.findViewById(R.id.video_recyclerview), "2");
        VideoPlayActivity play = host.runUntil(VideoPlayActivity.class);
        // Playback waits for a surface, which Robolectric does not create; surfaceCreated calls
        // the holder's callbacks for it.
        surfaceCreated(play);
        assertTrue(VideoManager.getInstance().isPlaying());
        assertEquals("第二集", text(play, R.id.video_title_tv));
        click(play, R.id.fill_screen_iv);
        VideoFullPlayActivity full = host.runUntil(VideoFullPlayActivity.class);
        surfaceCreated(full);
        assertTrue(VideoManager.getInstance().isPlaying());
        host.back();
        host.back();
        host.back();
        // Four backs close full screen, the player, the detail and the list, leaving MainActivity
        // for collectList.
        host.back();
        Activity collects = collectList(R.string.mine_video_title);
        assertTrue(AppHost.visibleTexts(collects).contains("手指操跟我做"));
    }

    @Test
    public void paidEpisodesOfferTheirBuyDialogUntilBought() throws IOException {
        Activity books = open(home(), R.id.audio_books_more_tv, AllAudioActivity.class);
        tapRow(books.findViewById(R.id.all_audio_rcv), "西游记（少儿版）");
        Activity book = host.runUntil(AudioDetailActivity.class);
        host.run(500);
        assertTrue("a free episode plays", MediaManager.getInstance().isPlaying(MediaType.BOOK));
        // The next episode of this book is paid, so the tap opens the buy dialog instead of
        // playing.
        click(book, R.id.right_iv);
        assertEquals("购买《西游记（少儿版）》有声书", dialogText(R.id.name_tv));
        assertEquals("9金币", dialogText(R.id.buy_price_tv));
        assertEquals("确认购买", dialogText(R.id.confirm_content_tv));
        ShadowDialog.getLatestDialog().dismiss();
        // back() closes the book; the next back closes the list and returns MainActivity, from
        // which the videos are opened.
        host.back();

        Activity videos = open(host.back(), R.id.video_animate_more_tv, AllVideoActivity.class);
        tapRow(videos.findViewById(R.id.all_video_rcv), "恐龙大冒险");
        Activity video = host.runUntil(VideoDetailActivity.class);
        host.run(500);
        tapRow(video.findViewById(R.id.video_recyclerview), "1");
        surfaceCreated(host.runUntil(VideoPlayActivity.class));
        assertTrue("a free episode plays", VideoManager.getInstance().isPlaying());
        // Closing the player returns to the detail, whose episode 2 is paid and shows its dialog.
        host.back();
        tapRow(video.findViewById(R.id.video_recyclerview), "2");
        assertEquals("购买《恐龙大冒险》视频", dialogText(R.id.name_tv));
        ShadowDialog.getLatestDialog().dismiss();
        host.back();
        // The list row of this video carries a paid label, found by rowOf even if scrolled out of
        // view.
        assertTrue(texts(rowOf(videos.findViewById(R.id.all_video_rcv), "恐龙大冒险")).contains("付费"));
        host.back();
        Activity radios = open(host.top(), R.id.radio_recommend_more_tv, AllRadioActivity.class);
        tapRow(radios.findViewById(R.id.all_radio_rcv), "阿青讲故事");
        Activity radio = host.runUntil(RadioDetailActivity.class);
        host.run(500);
        tapRow(radio.findViewById(R.id.radio_detail_rcv), "森林音乐会");
        assertEquals("购买《阿青讲故事》电台年费会员", dialogText(R.id.name_tv));
        ShadowDialog.getLatestDialog().dismiss();
        host.back();
        host.back();
        videos = open(host.top(), R.id.video_animate_more_tv, AllVideoActivity.class);

        // bought (with the user's gold, elsewhere): the same episodes play without a dialog
        ask("/app/once/buy", "id=12&type=3");
        ask("/app/once/buy", "id=22&type=2");
        tapRow(videos.findViewById(R.id.all_video_rcv), "恐龙大冒险");
        video = host.runUntil(VideoDetailActivity.class);
        host.run(500);
        tapRow(video.findViewById(R.id.video_recyclerview), "2");
        surfaceCreated(host.runUntil(VideoPlayActivity.class));
        assertTrue(VideoManager.getInstance().isPlaying());
        // A dialog dismissed earlier is no longer showing, so only a buy dialog opened by this tap
        // makes this true.
        assertFalse(buyDialogShown());
        host.back();
        host.back();
        host.back();
        books = open(host.top(), R.id.audio_books_more_tv, AllAudioActivity.class);
        // After the purchase, the reloaded list labels the book as bought.
        assertTrue(texts(rowOf(books.findViewById(R.id.all_audio_rcv), "西游记（少儿版）")).contains("已购买"));
        tapRow(books.findViewById(R.id.all_audio_rcv), "西游记（少儿版）");
        book = host.runUntil(AudioDetailActivity.class);
        host.run(500);
        click(book, R.id.right_iv);
        host.run(200);
        // The same next tap that showed the dialog before now moves to episode 2 and plays it.
        assertEquals("有声书（2/3）", text(book, R.id.main_title_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.BOOK));
        assertFalse(buyDialogShown());
    }

    @Test
    public void aBookBoughtInItsDialogPlaysItsOtherPaidEpisodes() {
        // Logs in as another seed user instead of PHONE.
        logIn("13800000002", PASSWORD);
        // run(1000) waits for the home feed and returns MainActivity, from which the list is
        // opened.
        Activity books = open(host.run(1000), R.id.audio_books_more_tv, AllAudioActivity.class);
        tapRow(books.findViewById(R.id.all_audio_rcv), "昆虫记");
        Activity book = host.runUntil(AudioDetailActivity.class);
        host.run(500);
        click(book, R.id.right_iv);
        assertEquals("确认购买", dialogText(R.id.confirm_content_tv));
        // The confirm button is tapped through click, so it keeps the spacing between clicks that
        // the app requires.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        assertEquals("购买成功", toast());
        // After the purchase in the dialog, one more next tap reaches episode 3 and plays it
        // without a dialog.
        click(book, R.id.right_iv);
        host.run(200);
        assertEquals("有声书（3/3）", text(book, R.id.main_title_tv));
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.BOOK));
        assertFalse(buyDialogShown());
    }

    @Test
    public void theLastEpisodePlayedToItsEndCanStillBePushed() {
        Activity books = open(home(), R.id.audio_books_more_tv, AllAudioActivity.class);
        tapRow(books.findViewById(R.id.all_audio_rcv), "小王子");
        Activity book = host.runUntil(AudioDetailActivity.class);
        host.run(500);
        click(book, R.id.right_iv);
        click(book, R.id.right_iv);
        host.run(200);
        // After two next taps and a short run, the third episode plays; 61 seconds of looper time
        // pass its minute, so it completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.run(200);
        // At the last episode, completion leaves the counter at 3/3 rather than moving on.
        assertEquals("有声书（3/3）", text(book, R.id.main_title_tv));
        click(book, R.id.push_tv);
        // The push screen gets the book's title as its content extra.
        assertEquals("小王子", host.runUntil(PushActivity.class).getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT"));
    }

    @Test
    public void collectFlagOfTheServerShowsOnEachScreen() throws IOException {
        home();
        ask("/app/user/collect", "id=21&type=2&action=1");
        ask("/app/user/collect", "id=403&type=4&action=1");
        Activity collects = collectList(R.string.mine_video_title);
        // The page the collect pager shows after collectList chose the video tab.
        View page = currentPage(collects.findViewById(R.id.tab_viewpager));
        tapRow(page.findViewById(R.id.collect_recyclerview), "手指操跟我做");
        Activity video = host.runUntil(VideoDetailActivity.class);
        host.run(500);
        assertEquals("取消收藏", text(video, R.id.video_collect_tv));
        click(video, R.id.video_collect_tv);
        host.run(500);
        assertEquals("收藏", text(video, R.id.video_collect_tv));
        host.back();
        // After uncollecting and going back, the collect page no longer lists the video.
        assertFalse(texts(page).contains("手指操跟我做"));

        // from the home feed: a collected article shows it, one not collected doesn't
        click(host.back(), R.id.tab_home_rb);
        // If the home list is an AdapterView, tapRow clicks through performItemClick so its item
        // listener runs.
        tapRow(host.top().findViewById(R.id.home_coup_listview), "睡前故事的魔力");
        Activity article = host.runUntil(CoupDetailActivity.class);
        host.run(500);
        assertEquals("取消收藏", text(article, R.id.collect_status_tv));
        host.back();
        tapRow(host.top().findViewById(R.id.home_coup_listview), "亲子共读的五个小习惯");
        article = host.runUntil(CoupDetailActivity.class);
        host.run(500);
        assertEquals("收藏", text(article, R.id.collect_status_tv));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndKeepsTenWords() {
        Activity search = open(home(), R.id.home_search_tv, SearchActivity.class);
        searchFor(search, "  ");
        // searchFor does not go through click, so latestToast waits for a toast newer than the
        // count taken at the click that opened search.
        assertEquals("请输入商品名称", latestToast());
        // A refused keyword keeps the history on show instead of the results.
        assertTrue(search.findViewById(R.id.search_history_bubble).isShown());

        String[] words = {"小星星", "恐龙", "儿歌", "故事", "英语", "三字经", "童话", "数学", "晚安", "王子", "小熊"};
        for (String word : words) {
            searchFor(search, word);
            host.back();
        }
        BubbleView history = search.findViewById(R.id.search_history_bubble);
        // Eleven words were searched and ten are kept, newest first: the first, the oldest, was
        // dropped.
        assertEquals(Arrays.asList("小熊", "王子", "晚安", "数学", "童话", "三字经", "英语", "故事", "儿歌", "恐龙"),
                Arrays.asList(history.getText()));

        // a word searched again moves to the front; a new keyword on the results page shows its results
        searchFor(search, "晚安");
        // Searched from the results page, without going back first.
        searchFor(search, "恐龙");
        tapText(search, "视频");
        host.run(300);
        View results = currentPage(search.findViewById(R.id.search_container).findViewById(R.id.tab_viewpager));
        assertTrue(texts(results).contains("恐龙大冒险"));
        host.back();
        // Both words searched again move to the front without being duplicated: before them the
        // list ran from the newest to the oldest, and the ten kept are the two, then the other
        // eight in their old order.
        assertEquals(Arrays.asList("恐龙", "晚安", "小熊", "王子", "数学", "童话", "三字经", "英语", "故事", "儿歌"),
                Arrays.asList(history.getText()));

        // cleared, then a new keyword: its bubble searches again
        click(search, R.id.search_clear);
        // After clearing, the history starts over with this one word.
        searchFor(search, "小熊");
        host.back();
        assertEquals(Arrays.asList("小熊"), Arrays.asList(history.getText()));
        tapBubble(history, "小熊");
        // The bubble of the only history word runs its search, so the results pager is on show
        // again.
        assertTrue(search.findViewById(R.id.tab_viewpager).isShown());
        tapText(search, "音乐");
        host.run(300);
        results = currentPage(search.findViewById(R.id.search_container).findViewById(R.id.tab_viewpager));
        assertTrue(texts(results).contains("小熊的月亮"));
    }

    @Test
    public void aShortPageEndsPaging() {
        MainActivity main = home();
        int[][] lists = {{R.id.video_animate_more_tv, R.id.all_video_rcv}, {R.id.audio_books_more_tv, R.id.all_audio_rcv},
                {R.id.radio_recommend_more_tv, R.id.all_radio_rcv}, {R.id.small_coup_more_tv, R.id.all_coup_rcv}};
        for (int[] list : lists) {
            click(main, list[0]);
            // run(800) waits for the list's first page and returns it as the top.
            Activity all = host.run(800);
            android.support.v7.widget.RecyclerView rows = all.findViewById(list[1]);
            List<String> shown = texts(rows);
            // The latest dialog before the scroll; a further page request is taken to show a new
            // one.
            Dialog loading = ShadowDialog.getLatestDialog();
            // scrolled to its end, the list asks for no more
            rows.smoothScrollToPosition(rows.getAdapter().getItemCount() - 1);
            host.run(800);
            // The same dialog object still being the latest means scrolling to the end asked for
            // no other page.
            assertTrue(all.toString(), loading == ShadowDialog.getLatestDialog());
            rows.scrollToPosition(0);
            host.run(100);
            // Back at the top, the rows show what they showed before the scroll, so nothing was
            // added or reordered.
            assertEquals(shown, texts(rows));
            host.back();
        }
    }

    /** The host's part: Android creates a shown screen's surface. */
    private void surfaceCreated(Activity screen) {
        SurfaceView surface = screen.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Each callback the app added to the fake holder is told the surface exists, as
            // Android would once the screen shows.
            callback.surfaceCreated(holder);
        }
        // 300 ms lets the player begin before isPlaying is checked.
        host.run(300);
    }

    /** Taps a word of a bubble view, once its bubbles have grown. */
    private void tapBubble(BubbleView bubbles, String word) {
        host.run(600);
        // The rectangle list is indexed like the text list, so a word's index picks its bubble; a
        // word not shown gives -1 and the lookup fails.
        android.graphics.RectF bubble = bubbles.getRectFList().get(Arrays.asList(bubbles.getText()).indexOf(word));
        long now = SystemClock.uptimeMillis();
        bubbles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bubble.centerX(), bubble.centerY(), 0));
        // Down and up at the same time and point form a tap at the bubble's centre, given to the
        // view's touch handling.
        bubbles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bubble.centerX(), bubble.centerY(), 0));
        host.run(800);
    }

    /** Types a keyword into the search box and presses the keyboard's search key. */
    private void searchFor(Activity search, String keyword) {
        EditText box = search.findViewById(R.id.home_search_et);
        box.setText(keyword);
        // onEditorAction with the search action runs the box's editor action listener, as the
        // keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(800);
    }

    /** Asks the stand-in directly for the logged-in user, as the user's other phone would. */
    private static String ask(String path, String query) throws IOException {
        // The token is URL-encoded, but the query is appended as given, so callers must pass it
        // already encoded.
        URL url = new URL(server().baseUrl() + path + "?token="
                + URLEncoder.encode(UserManager.getInstance().getToken(), "UTF-8") + "&" + query);
        try (InputStream in = url.openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any reply without a reCode of "0" fails the test, with the reply as the message.
            assertTrue(reply, reply.contains("\"reCode\":\"0\""));
            return reply;
        }
    }

    private static boolean buyDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A buy dialog is told apart by its price view; a dismissed or other dialog gives false.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.buy_price_tv) != null;
    }

    /** A text of the dialog on show. */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog on show", dialog != null && dialog.isShowing());
        // Fails if the view is absent from the dialog or not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The toast last shown, once the app's toast thread has posted it. */
    private String toast() {
        // 200 ms lets the app's toast thread post before latestToast waits for a toast newer than
        // the last click.
        host.run(200);
        return latestToast();
    }

    /** Logs in and waits for the home feed. */
    private MainActivity home() {
        MainActivity main = logIn();
        // 1000 ms lets the home tab fetch and show its feed.
        host.run(1000);
        return main;
    }

    /** Taps a view and waits for the screen of this class, then for its first load. */
    private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        T opened = host.runUntil(screen);
        // 600 ms lets the new screen's first load arrive before its texts are read.
        host.run(600);
        return opened;
    }

    /** The Mine tab's collect list, on the tab of this title. */
    private Activity collectList(int tabTitle) {
        // Requires MainActivity on top; any other activity makes the cast fail.
        MainActivity main = (MainActivity) host.top();
        click(main, R.id.tab_mine_rb);
        Activity collects = open(main, R.id.mine_collect_lyt, CollectActivity.class);
        // The tab is found by its title text, taken from the string resource.
        tapText(collects, app().getString(tabTitle));
        host.run(600);
        return collects;
    }

    /** Of these titles, the ones the list shows, in its order. */
    private static List<String> shownInOrder(ViewGroup list, String... titles) {
        List<String> shown = texts(list);
        // retainAll keeps the list's order and any repeated titles, and drops every text not among
        // the titles.
        shown.retainAll(Arrays.asList(titles));
        return shown;
    }

    /** The row of a list that shows this text, scrolled to as a finger would. */
    private View rowOf(ViewGroup list, String shown) {
        // Only rows attached now are searched; up to ten scrolls of half the list's height each
        // bring others in.
        for (int scrolls = 0; scrolls < 10; scrolls++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(shown)) {
                    return list.getChildAt(i);
                }
            }
            // Half a height at a time keeps an overlap, so no row passes unseen between checks; a
            // list of height zero never moves.
            list.scrollBy(0, list.getHeight() / 2);
            host.run(50);
        }
        throw new AssertionError(shown + " not in " + texts(list));
    }

    /** Taps the row of a list that shows this text. */
    private Activity tapRow(ViewGroup list, String shown) {
        View row = rowOf(list, shown);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // AdapterView rows run the item click listener, so the row's position and id are
            // handed to performItemClick.
            int position = adapterView.getPositionForView(row);
            adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
        } else {
            // Rows of other lists, such as a RecyclerView, handle their own clicks.
            row.performClick();
        }
        return host.run(0);
    }

    /** Taps the view that shows this text. */
    private Activity tapText(Activity screen, String shown) {
        // find searches the whole window, including hidden views, and returns the first match in
        // depth-first order.
        View view = find(screen.getWindow().getDecorView(), shown);
        if (view == null) {
            throw new AssertionError(shown + " not on " + screen);
        }
        view.performClick();
        return host.run(0);
    }

    private static View find(View view, String shown) {
        // The text must match exactly, with no trimming, unlike texts.
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Only the view's own visibility is checked, not its parents' or its window, so rows and
        // pages can be read while not attached; a hidden group also hides its children, since the
        // walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The page a pager is on (drawing, which moves it there, is not run here). */
    private static View currentPage(ViewPager pager) {
        try {
            // The position each page's layout params hold is private in ViewPager.LayoutParams and
            // read by reflection, to match it with getCurrentItem.
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (position.getInt(page.getLayoutParams()) == pager.getCurrentItem()) {
                    return page;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached when the current item's page has not been created yet.
        throw new AssertionError("no page on show");
    }
}
