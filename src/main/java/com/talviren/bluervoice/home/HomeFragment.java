/*
 * Builds the home screen: a banner pager, album and video grids, a horizontal audiobook list,
 * radio and article lists, and buttons that open other screens. initData gives each section an
 * empty adapter and then fetches the home data with a ResultCallback tied to CACHE_KEY_HOME_DATA.
 * The success callback fills a section only from a non-empty list, so a section keeps its earlier
 * content when its list comes back empty. onHiddenChanged restarts or stops the banner, reloads if
 * the last load failed and matches the spectrum bar to album playback, and onDestroyView cancels
 * the request and stops the banner.
 */
package com.talviren.bluervoice.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.constants.CacheKeyConstants;
import com.talviren.bluervoice.home.audio.AllAudioActivity;
import com.talviren.bluervoice.home.audio.AudioDetailActivity;
import com.talviren.bluervoice.home.coup.AllCoupActivity;
import com.talviren.bluervoice.home.coup.CoupDetailActivity;
import com.talviren.bluervoice.home.pay_wife.PayWifeActivity;
import com.talviren.bluervoice.home.radio.AllRadioActivity;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.home.ranking.RankingActivity;
import com.talviren.bluervoice.home.recommend.RecommendActivity;
import com.talviren.bluervoice.home.scan.ScanActivity;
import com.talviren.bluervoice.home.search.SearchActivity;
import com.talviren.bluervoice.home.video.AllVideoActivity;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.home.web.BannerActivity;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.listen.album.AllAlbumActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.listen.play.RadioPlayActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ad_helper.ViewPagerHelper;
import com.talviren.bluervoice.view.CustomGridView;
import com.talviren.bluervoice.view.CustomListView;
import com.talviren.bluervoice.view.SpectrumBar;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.ArticleDto;
import com.talviren.httplib.own.dto.BannerDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.dto.ProgramDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.dto.UserInfoDto;
import com.talviren.httplib.own.dto.VideoDto;
import com.talviren.httplib.own.response.HomeDataResponse;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：首页
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    /**
     * 封装了banner功能
     */
    private ViewPagerHelper bannerHelper;
    /**
     * Local drawables shown in the banner before any server banners arrive; initData sets a single
     * icon.
     */
    private int[] bannerIcons;
    @ViewInject(R.id.home_viewpager)
    ViewPager bannerPager;
    @ViewInject(R.id.viewGroup)
    ViewGroup bannerPointGroup;

    @ViewInject(R.id.rhythm_iv)
    SpectrumBar rhythmView;

    private PopAlbumGridAdapter albumAdapter;
    @ViewInject(R.id.album_cardview)
    CardView albumCard;
    @ViewInject(R.id.home_gridview)
    CustomGridView albumGrid;

    private RecyclerViewAdapter bookAdapter;
    @ViewInject(R.id.audio_recyclerview)
    RecyclerView bookList;

    private VideoGridAdapter videoAdapter;
    @ViewInject(R.id.video_cardview)
    CardView videoCard;
    @ViewInject(R.id.home_video_gridview)
    CustomGridView videoGrid;

    private RadioListAdapter radioAdapter;
    @ViewInject(R.id.home_redio_listview)
    CustomListView radioList;

    private CoupListAdapter coupAdapter;
    @ViewInject(R.id.home_coup_listview)
    CustomListView coupList;

    /**
     * Null until a reply carries a non-empty banner list. The banner click handler uses it to map
     * a page position to a BannerDto, so clicks on the default image are ignored.
     */
    private List<BannerDto> banners = null;

    /**
     * Handle to the home data request, cancelled in onDestroyView if it is still pending.
     */
    private Callback.Cancelable loadCall = null;

    /**
     * True when the last load succeeded, so its reply is cached. Switching back then skips the reload.
     */
    private boolean cacheUsed = false;

    private void setupBanner() {
        // Starts from the local icons with a 3000 ms autoplay interval. loadHomeData later swaps
        // in the server URLs and restarts autoplay at the same interval.
        bannerHelper = new ViewPagerHelper(getContext(), bannerPager, bannerPointGroup);
        bannerHelper.setImages(null, bannerIcons, false, R.drawable.home_point_nor_shape, R.drawable.home_point_pre_shape);
        bannerHelper.startAutoPlay(3000);
        bannerHelper.setOnItemClickListener(new ViewPagerHelper.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 数据未加载时显示的是默认图片
                if (banners == null || position >= banners.size()) {
                    return;
                }
                BannerDto bannerDto = banners.get(position);
                // Skips banners whose URL is null or blank after trimming, so no web page opens
                // for them.
                if (bannerDto == null || bannerDto.getUrl() == null || TextUtils.isEmpty(bannerDto.getUrl().trim())) {
                    return;
                }
                // 加载内容
                Intent toWebView = new Intent();
                toWebView.putExtra("com.talviren.bluervoice.EXTRA_BANNER_DTO", bannerDto);
                toWebView.setClass(getContext(), BannerActivity.class);
                startActivity(toWebView);
            }
        });
    }

    private void setupAlbumGrid() {
        // Column width is the screen width minus the card's margins and padding, the grid's
        // margins and padding, and three horizontal spacings, divided by 3. With a width of 1080,
        // card margins of 24 each, no card padding, grid padding of 12 each and spacing 12,
        // leftWidth = 48 + 24 + 36 = 108 and colWidth = 972 / 3 = 324.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int scrennWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) albumCard.getLayoutParams();
        ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams) albumGrid.getLayoutParams();
        int leftWidth = cardParams.leftMargin + cardParams.rightMargin + albumCard.getPaddingLeft() +
                albumCard.getPaddingRight();
        leftWidth += gridParams.leftMargin + gridParams.rightMargin + albumGrid.getPaddingLeft() +
                albumGrid.getPaddingRight();
        leftWidth += albumGrid.getRequestedHorizontalSpacing() * 3;
        float colWidth = (scrennWidth - leftWidth) / 3.0f;
        albumAdapter = new PopAlbumGridAdapter(getActivity(), colWidth);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转专辑详情页
                Intent toAlbumDetail = new Intent();
                toAlbumDetail.setClass(getActivity(), AlbumDetailActivity.class);
                // The album is looked up by the clicked position and passed as an extra.
                toAlbumDetail.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO", albumAdapter.getAlbum(position));
                startActivity(toAlbumDetail);
            }
        });
    }

    private void setupBookList() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        bookList.setLayoutManager(linearLayout);
        bookAdapter = new RecyclerViewAdapter(getActivity());
        bookList.setAdapter(bookAdapter);
        // 美化一下
        bookList.addItemDecoration(new LinearItemDecoration(36));
        bookAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // getItem returns Object, so the cast assumes bookAdapter holds only BookDto
                // items, as setData receives in loadHomeData.
                BookDto bookDto = (BookDto) bookAdapter.getItem(position);
                Intent toBookDetail = new Intent();
                toBookDetail.setClass(getActivity(), AudioDetailActivity.class);
                toBookDetail.putExtra("com.talviren.bluervoice.EXTRA_AUDIO_DTO", bookDto);
                startActivity(toBookDetail);
            }
        });
    }

    private void setupVideoGrid() {
        // The same calculation for two columns with two spacings. With a width of 1080, margins
        // 48, padding 24 and spacing 12, leftWidth = 96 and colWidth = 984 / 2 = 492.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int scrennWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) videoCard.getLayoutParams();
        ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams) videoGrid.getLayoutParams();
        int leftWidth = cardParams.leftMargin + cardParams.rightMargin + videoCard.getPaddingLeft() +
                videoCard.getPaddingRight();
        leftWidth += gridParams.leftMargin + gridParams.rightMargin + videoGrid.getPaddingLeft() +
                videoGrid.getPaddingRight();
        leftWidth += videoGrid.getRequestedHorizontalSpacing() * 2;
        float colWidth = (scrennWidth - leftWidth) / 2.0f;
        videoAdapter = new VideoGridAdapter(getActivity(), colWidth);
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoDto entity = videoAdapter.getVideo(position);
                // 跳转详情页
                Intent toVideoDetail = new Intent();
                toVideoDetail.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", entity);
                toVideoDetail.setClass(getContext(), VideoDetailActivity.class);
                startActivity(toVideoDetail);
            }
        });
    }

    private void setupRadioList() {
        radioAdapter = new RadioListAdapter(getActivity());
        radioList.setAdapter(radioAdapter);
        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转详情页
                Intent toRadioDetail = new Intent();
                toRadioDetail.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", radioAdapter.getRadio(position));
                toRadioDetail.setClass(getContext(), RadioDetailActivity.class);
                startActivity(toRadioDetail);
            }
        });
    }

    private void setupCoupList() {
        coupAdapter = new CoupListAdapter(getActivity());
        coupList.setAdapter(coupAdapter);
        coupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转详情页
                ArticleDto articleDto = coupAdapter.getArticle(position);
                Intent toCoupDetail = new Intent();
                toCoupDetail.putExtra("com.talviren.bluervoice.EXTRA_ARTICLE_DTO", articleDto);
                toCoupDetail.setClass(getContext(), CoupDetailActivity.class);
                startActivity(toCoupDetail);
            }
        });
    }

    private void loadHomeData() {
        // Without a login nothing is requested and every section keeps its current content.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            // 判断是否登陆过，才能更新数据
            UserInfoDto user = UserManager.getInstance().getUserInfo();
            // The cache key is the second constructor argument, and the success override gets an
            // isFromCache flag. Cached and network replies are handled the same way apart from the
            // log line.
            loadCall = HttpHelper.getContentRequest().fetchHomeData(user.getToken(), new ResultCallback<HomeDataResponse>(getActivity(),
                    CacheKeyConstants.CACHE_KEY_HOME_DATA) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(HomeDataResponse result, boolean isFromCache) {
                    Log.d("ContentValues", "onResultSuccess: 是否是缓存返回:fromCache=" + isFromCache + "," + result);
                    // 更新滚动视图
                    List<BannerDto> bannerList = result.getBannerList();
                    // Only a non-empty list replaces banners. urls[i] is built from
                    // banners.get(i), so a page position indexes both arrays alike and the click
                    // handler finds the right BannerDto.
                    if (bannerList != null && !bannerList.isEmpty()) {
                        banners = bannerList;
                        String[] urls = new String[banners.size()];
                        for (int i = 0; i < banners.size(); i++) {
                            urls[i] = banners.get(i).getImgUrl();
                        }
                        // Images now come from the URL array, with null passed for the local icon
                        // array.
                        bannerHelper.setImages(urls, null, false, R.drawable.home_point_nor_shape, R.drawable.home_point_pre_shape);
                        bannerHelper.startAutoPlay(3000);
                    }
                    // 听专辑
                    List<AlbumDto> albums = result.getAlbumList();
                    // Each section below is updated only when its list is non-null and non-empty,
                    // so a missing section in the reply never blanks it.
                    if (albums != null && !albums.isEmpty()) {
                        albumAdapter.setAlbums(albums);
                    }
                    // 听有声书
                    List<BookDto> books = result.getBookList();
                    if (books != null && !books.isEmpty()) {
                        bookAdapter.setData(books);
                    }
                    // 视频
                    List<VideoDto> videos = result.getVideoList();
                    if (videos != null && !videos.isEmpty()) {
                        videoAdapter.setVideos(videos);
                    }
                    // 听电台
                    List<RadioDto> radios = result.getRadioList();
                    if (radios != null && !radios.isEmpty()) {
                        radioAdapter.setRadios(radios);
                    }
                    // 小编推荐
                    List<ArticleDto> articles = result.getArticleList();
                    if (articles != null && !articles.isEmpty()) {
                        coupAdapter.setArticles(articles);
                    }
                }

                @Override
                public void onResultFinished(boolean success) {
                    super.onResultFinished(success);
                    // Read by onHiddenChanged(): a reload happens on switching back only if the last load did
                    // not succeed (a successful reply is cached).
                    cacheUsed = success;
                }
            });
        }
    }

    @Event({R.id.rhythm_iv, R.id.sidebar_iv, R.id.home_search_tv, R.id.home_recommend_tv, R.id.home_ranking_tv,
            R.id.home_pay_fine, R.id.pop_album_more_tv, R.id.audio_books_more_tv,
            R.id.video_animate_more_tv, R.id.radio_recommend_more_tv, R.id.small_coup_more_tv})
    private void onClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.pop_album_more_tv:
                // 专辑更多
                intent = new Intent(getActivity(), AllAlbumActivity.class).putExtra("com.talviren.bluervoice.EXTRA_ALBUM_TYPE", "2");
                startActivity(intent);
                break;
            case R.id.audio_books_more_tv:
                // 听有声书
                startActivity(new Intent(getActivity(), AllAudioActivity.class));
                break;
            case R.id.video_animate_more_tv:
                // 视频
                startActivity(new Intent(getActivity(), AllVideoActivity.class));
                break;
            case R.id.radio_recommend_more_tv:
                // 听电台
                startActivity(new Intent(getActivity(), AllRadioActivity.class));
                break;
            case R.id.small_coup_more_tv:
                // 小编推荐
                startActivity(new Intent(getActivity(), AllCoupActivity.class));
                break;
            case R.id.sidebar_iv:
                startActivity(new Intent(getActivity(), ScanActivity.class));
                break;
            case R.id.home_ranking_tv:
                // 榜单
                startActivity(new Intent(getActivity(), RankingActivity.class));
                break;
            case R.id.home_recommend_tv:
                // 热门推荐
                startActivity(new Intent(getActivity(), RecommendActivity.class));
                break;
            case R.id.home_search_tv:
                // 搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.rhythm_iv:
                // 获取当前正在播放的节目和电台
                ProgramDto program = getMyApplication().getProgram();
                RadioDto radio = getMyApplication().getRadio();
                // Opens the radio player only when radio is playing and the application holds both
                // the current program and station. Otherwise the general play screen opens with no
                // extras.
                if (MediaManager.getInstance().isPlaying(MediaType.RADIO) && program != null && radio != null) {
                    // 跳转当前播放界面
                    Intent toPlay = new Intent();
                    toPlay.putExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO", program);
                    toPlay.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", radio);
                    toPlay.setClass(getActivity(), RadioPlayActivity.class);
                    startActivity(toPlay);
                } else {
                    startActivity(new Intent(getActivity(), PlayActivity.class));
                }
                break;
            case R.id.home_pay_fine:
                startActivity(new Intent(getActivity(), PayWifeActivity.class));
                break;
        }
    }

    /**
     * 节奏线开始
     */
    public void onPlayStart() {
        // Called to start the spectrum bar; onHiddenChanged calls it when album playback is
        // running.
        rhythmView.startAnimation();
    }

    /**
     * 节奏线停止
     */
    public void onPlayStop() {
        // Called to stop the spectrum bar; onHiddenChanged calls it when no album is playing.
        rhythmView.stopAnimation();
    }

    // ******************************************** 生命周期 ********************************************

    @Override
    public void initData() {
        // banner
        bannerIcons = new int[]{R.mipmap.home_banner_icon};
        // bannerIcons has to be set first, because setupBanner passes it to setImages.
        setupBanner();

        // 专辑
        setupAlbumGrid();

        // 有声书
        setupBookList();

        // 视频
        setupVideoGrid();

        // 电台
        setupRadioList();

        // 小编推荐
        setupCoupList();

        // Runs after every adapter exists, since the success callback writes to all of them.
        loadHomeData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 界面切回
            if (!cacheUsed) {
                // 缓存没有用到，每次切回来都刷新
                loadHomeData();
            }
            // The banner was stopped when the fragment was hidden, so autoplay restarts here at
            // the same 3000 ms.
            bannerHelper.startAutoPlay(3000);
            // 计算播放状态
            boolean isPlaying = MediaManager.getInstance().isPlaying(MediaType.ALBUM);
            if (isPlaying) {
                onPlayStart();
            } else {
                onPlayStop();
            }
        } else {
            // Hiding only stops the banner; the spectrum bar and any pending request are left as
            // they are.
            bannerHelper.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // A pending load is cancelled and the banner stopped before super.onDestroyView(). bannerHelper is
        // null-checked because only init creates it.
        if (loadCall != null && !loadCall.isCancelled()) {
            loadCall.cancel();
        }
        if (bannerHelper != null) {
            bannerHelper.stop();
        }
        super.onDestroyView();
    }
}
