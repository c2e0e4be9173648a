/*
 * Shows one album's header (cover, title, description, play count, labels, collect state) above a
 * paged list of its tracks, with play, collect, reward and buy actions. initContent reads an album
 * or an album id from the Intent, starts the buy flow, binds the header, then sets up the list.
 * Each load fetches up to 100 tracks, replaces the album with the server's copy and redraws the
 * header. A tapped track is kept in currentMusic so onAlreadyPurchased can queue and play it.
 * Scrolling fades in the title bar, and Back returns the album and its collect flag to the caller
 * with result code 113.
 */
package com.talviren.bluervoice.listen.album;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.DividerItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.response.AlbumInfoResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Wherever an album id is needed and no album object exists yet, albumId is parsed with
 * Integer.valueOf, so an id-only Intent has to carry a decimal integer. The activity serves as its
 * own click, list item click and buy callback.
 */
@ContentView(R.layout.activity_album_detail)
public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener, BuyHelper.OnBuyCallBack, OnItemClickListener {

    /**
     * 列表头部布局
     */
    private View headView;

    /**
     * 头部中的控制栏布局，可见时其高度不计入标题栏渐变距离
     */
    private View controlLayout;

    /**
     * 标题栏背景色
     */
    private ColorDrawable titleBackground;

    /**
     * 音乐列表adapter
     */
    private AmDetailListAdapter adapter;

    /**
     * 专辑对象
     */
    private AlbumDto album;

    /**
     * 专辑ID
     */
    private String albumId;

    @ViewInject(R.id.top_title_rlt)
    RelativeLayout topTitleLayout;

    @ViewInject(R.id.album_detail_rcv)
    LRecyclerView albumRecycler;

    @ViewInject(R.id.album_img_iv)
    ImageView coverImage;

    @ViewInject(R.id.album_title_tv)
    TextView titleText;

    @ViewInject(R.id.album_desc_tv)
    TextView descText;

    @ViewInject(R.id.album_playcount_tv)
    TextView playCountText;

    @ViewInject(R.id.album_label_lyt)
    LinearLayout labelLayout;

    @ViewInject(R.id.album_all_count_tv)
    TextView totalCountText;

    /**
     * collectText's id is looked up in the header layout, and initHeadView injects these fields
     * from that header, so showAlbum and refreshCollectText depend on initHeadView having run
     * first.
     */
    @ViewInject(R.id.album_collect_tv)
    TextView collectText;

    /**
     * Wraps adapter and adds the header row; notify this wrapper after changing adapter data, and
     * updateTitleAlpha reads the header from it.
     */
    public LRecyclerViewAdapter recyclerAdapter;

    private DecimalFormat decimalFormat = new DecimalFormat(".##");

    /**
     * Offset of the next track page: a refresh resets it to 0, and each non-empty page sets it to
     * the adapter's item count, e.g. 100 after one full page.
     */
    private int pageOffset = 0;

    /**
     * Tracks asked for per page; a page that returns fewer than this turns off load-more.
     */
    private final int pageSize = 100;

    /**
     * Handle of the album-detail request in flight, cancelled before each new load and in
     * onDestroy so an older load does not run alongside a newer one or outlive the activity.
     */
    private Callback.Cancelable pendingRequest = null;

    /**
     * Track last tapped in the list; onAlreadyPurchased plays it.
     */
    private MusicDto currentMusic = null;

    /**
     * A null album does nothing. The play count is shown as a plain number string. The collect
     * label and tag rows are redrawn from the same object, and since loadMusics calls this on
     * every successful page, the labels are rebuilt each time.
     */
    private void showAlbum(AlbumDto album) {
        if (album != null) {
            ImageHelper.getInstance().displayImage(this, album.getCoverImgUrl(),
                    R.color.gray_e0, coverImage);
            titleText.setText(album.getTitle());
            descText.setText(album.getDesc());
            playCountText.setText(String.valueOf(album.getPlayCount()));
            refreshCollectText();
            loadLabels(album);
        }
    }

    /**
     * Does nothing unless checkLogin passes and the list is non-empty. Track ids are joined with
     * commas, e.g. ids 7, 8, 9 give "7,8,9" and a single track gives "7". The local playlist is
     * set and PlayActivity opened only after the server accepts the playlist request.
     */
    private void playMusicList(final List<MusicDto> musics) {
        if (UserManager.getInstance().checkLogin(this)) {
            if (musics != null && !musics.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                if (musics.size() == 1) {
                    builder.append(musics.get(0).getMusicId());
                } else {
                    for (int i = 0; i < musics.size(); i++) {
                        MusicDto musicDto = musics.get(i);
                        if (i == musics.size() - 1) {
                            builder.append(musicDto.getMusicId());
                        } else {
                            builder.append(musicDto.getMusicId()).append(",");
                        }
                    }
                }
                HttpHelper.getContentRequest().addToPlaylist(UserManager.getInstance().getToken(), builder.toString(), new ResultCallback<BaseResponse>(this) {
                    @Override
                    public void onResultSuccess(BaseResponse response) {
                        super.onResultSuccess(response);
                        MusicManager.getInstance().setPlaylist(musics);
                        launchActivity(PlayActivity.class);
                    }
                });
            }
        }
    }

    /**
     * The tags are built after labelLayout's next global layout, when its measured width is known.
     * The listener removes itself at once, so it runs once per call. The comma-separated label
     * string becomes rows of tag TextViews that wrap to a new row when the running width passes
     * the usable width.
     */
    private void loadLabels(final AlbumDto album) {
        if (album != null) {
            labelLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            labelLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Usable width leaves out the container's left and right padding.
                            int pWidth = labelLayout.getMeasuredWidth() -
                                    labelLayout.getPaddingLeft() -
                                    labelLayout.getPaddingRight();
                            Log.d(getClass().getCanonicalName(), "onGlobalLayout: 标签父布局宽度 pWidth = " + pWidth);
                            // Old rows are cleared first, so a null or empty label string leaves
                            // the area empty.
                            labelLayout.removeAllViews();
                            String labelString = album.getLabel();
                            if (labelString != null && !TextUtils.isEmpty(labelString)) {
                                String[] labels = labelString.split(",");
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout ll = new LinearLayout(AlbumDetailActivity.this);
                                ll.setLayoutParams(layoutParams);
                                ll.setOrientation(LinearLayout.HORIZONTAL);
                                int width = 0;
                                int i = 0;
                                // A LinkedHashMap keyed by row keeps rows in creation order, and
                                // although a row is put once per tag it holds, it is added to the
                                // layout only once.
                                Map<LinearLayout, Boolean> map = new LinkedHashMap<>();
                                for (String l : labels) {
                                    TextView textView = new TextView(AlbumDetailActivity.this);
                                    textView.setBackgroundResource(R.drawable.listen_album_tv_bg_shape);
                                    textView.setPadding(
                                            ViewUtil.dp2px(AlbumDetailActivity.this, 10),
                                            ViewUtil.dp2px(AlbumDetailActivity.this, 2),
                                            ViewUtil.dp2px(AlbumDetailActivity.this, 10),
                                            ViewUtil.dp2px(AlbumDetailActivity.this, 2));
                                    textView.setTextColor(getResources().getColor(R.color.white));
                                    textView.setTextSize(12);
                                    textView.setText(l);
                                    // Measuring with UNSPECIFIED gives the tag's natural
                                    // single-line width before it has any parent.
                                    textView.measure(
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    int labelWidth = textView.getMeasuredWidth();
                                    // Each tag after the first in a row gets a 5dp left margin,
                                    // and that margin counts toward the row width.
                                    if (i > 0) {
                                        LinearLayout.LayoutParams tvLayoutParams =
                                                new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                        tvLayoutParams.leftMargin = ViewUtil.dp2px(AlbumDetailActivity.this, 5);
                                        textView.setLayoutParams(tvLayoutParams);
                                        labelWidth += ViewUtil.dp2px(AlbumDetailActivity.this, 5);
                                    }
                                    width += labelWidth;
                                    Log.d(getClass().getCanonicalName(), "onGlobalLayout: 标签子布局宽度 labelWidth = " +
                                            labelWidth + "," + width);
                                    i++;
                                    // 超出父布局宽度时换到新的一行
                                    if (width > pWidth) {
                                        // Worked case with 5dp = 10px and pWidth = 300: tags of
                                        // 120, 120 and 120 px give running widths 120, 250, then
                                        // 380. The third tag therefore starts a new row with
                                        // margin 0, and the width restarts at 120, which is its
                                        // width without the margin. Setting i = 1 gives the next
                                        // tag its margin again.
                                        ll = new LinearLayout(AlbumDetailActivity.this);
                                        layoutParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        // Rows after the first sit 5dp below the row above.
                                        layoutParams.setMargins(0, ViewUtil.dp2px(AlbumDetailActivity.this, 5), 0, 0);
                                        ll.setLayoutParams(layoutParams);
                                        ll.setOrientation(LinearLayout.HORIZONTAL);
                                        LinearLayout.LayoutParams tvLayoutParams =
                                                new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                        tvLayoutParams.leftMargin = 0;
                                        textView.setLayoutParams(tvLayoutParams);
                                        width = labelWidth - ViewUtil.dp2px(AlbumDetailActivity.this, 5);
                                        i = 1;
                                    }
                                    ll.addView(textView);
                                    map.put(ll, true);
                                }
                                // Rows go into labelLayout in the order they were created.
                                Set set = map.entrySet();
                                Iterator it = set.iterator();
                                Log.d(getClass().getCanonicalName(), "initView: 标签=" + map.size());
                                while (it.hasNext()) {
                                    Map.Entry entry = (Map.Entry) it.next();
                                    View view = (View) entry.getKey();
                                    labelLayout.addView(view);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Option "1" collects and "2" cancels, as chosen in onClick. On success the local flag is
     * flipped without refetching: it becomes "0" after collecting and "1" after cancelling, and
     * then the button text is redrawn. The success path writes to album, so callers check album
     * for null first, as onClick does.
     */
    private void collectAlbum(final String option) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getUserRequest().collect(UserManager.getInstance().getToken(),
                    album != null ? album.getAlbumId() : Integer.valueOf(albumId),
                    "1",
                    option,
                    new ResultCallback<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            super.onResultSuccess(response);
                            if ("1".equals(option)) {
                                showToastResource(R.string.listen_collect_success);
                                album.setIsCollect("0");
                            } else {
                                album.setIsCollect("1");
                            }
                            refreshCollectText();
                        }
                    });
        }
    }

    /**
     * Cancels any pending load, then for a logged-in user fetches pageSize tracks starting at
     * pageOffset. A refresh replaces the list and a load-more appends. Pages of 100 and then 40
     * leave pageOffset at 140, and because 40 < 100 load-more is turned off.
     */
    private void loadMusics(final boolean isRefresh) {
        cancelRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            if (isRefresh) {
                pageOffset = 0;
            }
            pendingRequest = HttpHelper.getContentRequest().fetchAlbumDetail(UserManager.getInstance().getToken(),
                    album != null ? album.getAlbumId() : Integer.valueOf(albumId),
                    pageOffset,
                    pageSize,
                    new ResultCallback<AlbumInfoResponse>(this) {
                        @Override
                        public void onResultFinished(boolean isSuccess) {
                            super.onResultFinished(isSuccess);
                            // Runs after success or failure and ends the list's refresh or
                            // load-more state.
                            albumRecycler.refreshComplete(pageSize);
                        }

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(AlbumInfoResponse response) {
                            AlbumDto albumInfo = response.getAlbumInfo();
                            if (albumInfo != null) {
                                // The album in each response replaces the local one, so collect
                                // state, price and labels follow the server on every page.
                                album = albumInfo;
                                showAlbum(album);
                                totalCountText.setText(getResources().getString(
                                        R.string.listen_total_music,
                                        album.getMusicTotal()));
                                List<MusicDto> musicDtoList = album.getMusicDto();
                                Log.d(getClass().getCanonicalName(), "onResultSuccess: 音乐播放111 = " + musicDtoList);
                                if (musicDtoList != null && !musicDtoList.isEmpty()) {
                                    if (isRefresh) {
                                        adapter.setData(musicDtoList);
                                    } else {
                                        adapter.addData(musicDtoList);
                                    }
                                    // The offset is read from the adapter size rather than summed,
                                    // so it matches what the list holds.
                                    pageOffset = adapter.getData().size();
                                    recyclerAdapter.notifyDataSetChanged();

                                    if (musicDtoList.size() < pageSize) {
                                        albumRecycler.setNoMore(true);
                                    }
                                } else {
                                    albumRecycler.setNoMore(true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Both extras are read. Wherever an id is needed the album object comes first and albumId is
     * only the fallback. Returns false when there is neither an album nor a non-empty id, and
     * initContent then finishes.
     */
    private boolean readIntent(Intent intent) {
        album = (AlbumDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO");
        albumId = intent.getStringExtra("com.talviren.bluervoice.EXTRA_ALBUM_ID");
        return album != null || (albumId != null && !TextUtils.isEmpty(albumId));
    }

    /**
     * Here an isCollect of "0" means collected, so the button offers cancelling. Any other value,
     * null included, offers collecting. A null album leaves the text unchanged.
     */
    private void refreshCollectText() {
        if (album != null) {
            if ("0".equals(album.getIsCollect())) {
                collectText.setText(getResources().getString(R.string.listen_cancel_collect));
            } else {
                collectText.setText(getResources().getString(R.string.listen_collect));
            }
        }
    }

    /**
     * Builds the list header, sends its reward, collect and play-all clicks to onClick, and
     * injects the annotated fields from it so showAlbum can fill them. It must run before
     * initRecyclerView, which adds headView to the list. It must also run only once, because each
     * call adds the title bar height to the header's top padding again.
     */
    private void initHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.item_album_detail_list_head_view, null);
        headView.findViewById(R.id.album_reward_tv).setOnClickListener(this);
        headView.findViewById(R.id.album_collect_tv).setOnClickListener(this);
        headView.findViewById(R.id.album_play_all_tv).setOnClickListener(this);
        x.view().inject(this, headView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headView.setLayoutParams(layoutParams);

        View headerLayout = headView.findViewById(R.id.album_detail_lyt);

        controlLayout = headView.findViewById(R.id.control1_lyt);

        /*先测量标题栏和头部 view 的尺寸*/
        int widSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heiSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measured with UNSPECIFIED because nothing has been laid out yet; controlLayout's
        // measured height is what updateTitleAlpha later subtracts.
        topTitleLayout.measure(widSpec, heiSpec);
        headerLayout.measure(widSpec, heiSpec);
        controlLayout.measure(widSpec, heiSpec);

        int titleBarHei = topTitleLayout.getMeasuredHeight();
        // Pushes the header content down by the title bar's height so it starts below the bar
        // instead of at the top.
        headerLayout.setPadding(headerLayout.getPaddingLeft(), titleBarHei + headerLayout.getPaddingTop(),
                headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
        ImmerseModeUtils.applyTopPadding(AlbumDetailActivity.this, headerLayout);
    }

    private void initRecyclerView() {
        // Orange title bar background whose alpha updateTitleAlpha changes; it is first applied to
        // the bar on the first scroll.
        titleBackground = new ColorDrawable(getResources().getColor(R.color.orange));
        adapter = new AmDetailListAdapter(this);
        albumRecycler.setRefreshHeader(new MyRefresh(this));
        albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerAdapter.addHeaderView(headView);
        albumRecycler.setAdapter(recyclerAdapter);
        // Pull-to-refresh is off, so tracks load through load-more and the explicit
        // loadMusics(true) call below.
        albumRecycler.setPullRefreshEnabled(false);
        albumRecycler.setLoadMoreEnabled(true);
        albumRecycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMusics(true);
            }
        });
        albumRecycler.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMusics(false);
            }
        });
        albumRecycler.refresh();
        albumRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step recomputes the title bar's alpha from the header's position.
                updateTitleAlpha();
            }
        });
        // loadMusics cancels any request still pending before sending its own, so a single
        // first-page request is left in flight.
        loadMusics(true);
        recyclerAdapter.setOnItemClickListener(this);
    }

    private void cancelRequest() {
        // Only a handle that is not yet cancelled is cancelled and dropped; an already cancelled
        // handle stays in the field.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Stores the tapped track for onAlreadyPurchased and passes its free flag, its status, the
        // album title and the album price to refreshPrice. Without an album the title is null and
        // the price is -1.0. A null item is ignored.
        currentMusic = adapter.getItem(position);
        if (currentMusic != null) {
            refreshPrice(
                    currentMusic.getIsFree(),
                    currentMusic.getStatus(),
                    album != null ? album.getTitle() : null,
                    album != null ? album.getPrice() : -1.0);
        }
    }

    @Override
    public void initContent() {
        // A missing album and id closes the activity at once. Order matters: initHeadView injects
        // the header views that showAlbum fills, and initRecyclerView adds that header to the
        // list. The count reads 0 until the first page arrives.
        if (!readIntent(getIntent())) {
            finish();
        } else {
            startBuy("1", album != null ? album.getAlbumId() : Integer.valueOf(albumId), this);
            initHeadView();
            showAlbum(album);
            initRecyclerView();
            ImmerseModeUtils.applyTopPadding(this, topTitleLayout);
            totalCountText.setText(getResources().getString(R.string.listen_total_music, 0));
        }
    }

    @Override
    public void onAlreadyPurchased() {
        // Plays only the last tapped track, through the same login check and playlist request as
        // play-all.
        List<MusicDto> musicList = new ArrayList<>();
        musicList.add(currentMusic);
        playMusicList(musicList);
    }

    @Override
    public void onBuySuccess() {
        // After a purchase, every loaded track gets status "0" and the album gets status "3". With
        // no tracks loaded nothing changes, the album included.
        List<MusicDto> musicDtos = adapter.getData();
        if (musicDtos != null && musicDtos.size() > 0) {
            List<MusicDto> musicDtoList = new ArrayList<>();
            for (int i = 0; i < musicDtos.size(); i++) {
                MusicDto musicDto = musicDtos.get(i);
                musicDto.setStatus("0");
                musicDtoList.add(musicDto);
            }
            adapter.setData(musicDtoList);
            album.setStatus("3");
        }
    }

    @Override
    public void onDismissed(boolean isManual) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 109 from any child started for result, such as the reward page, starts
        // purchase(); the request code is not checked.
        if (109 == resultCode) {
            purchase();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns result 113 carrying the current album, as updated by the latest load and any
        // collect toggle, and its collect flag. AllAlbumActivity uses 113 to replace the grid item
        // that was tapped.
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO", album);
        intent.putExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE", album != null ? album.getIsCollect() : null);
        setResult(113, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens RecordActivity for this album with record type "1".
            case R.id.album_reward_tv:
                if (album != null) {
                    Intent intent = new Intent();
                    intent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", album.getAlbumId());
                    intent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE", "1");
                    launchActivityForResult(RecordActivity.class, intent, 0);
                }
                break;
            case R.id.album_collect_tv:
                if (album != null) {
                    // A collected album ("0") is cancelled with "2"; any other state is collected
                    // with "1".
                    if ("0".equals(album.getIsCollect())) {
                        collectAlbum("2");
                    } else {
                        collectAlbum("1");
                    }
                }
                break;
            case R.id.album_play_all_tv:
                // Sends every loaded track; playMusicList does nothing when none are loaded.
                playMusicList(adapter.getData());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending load before teardown so it does not outlive the activity.
        cancelRequest();
        super.onDestroy();
    }

    /**
     * LRecyclerView 列表移动时改变标题栏透明度
     */
    public void updateTitleAlpha() {
        View firstView = recyclerAdapter.getHeaderView();
        if (firstView != null) {
            int titleBarHeightInRec = topTitleLayout.getMeasuredHeight();
            int conHeightInRec = (controlLayout.getVisibility() == View.VISIBLE) ?
                    controlLayout.getMeasuredHeight() : 0;
            // Fade distance is header height minus title bar height minus control bar height when
            // that bar is visible. For example, 600 - 100 - 80 = 420: with the header's top at
            // -210 the fraction is 0.5 and the alpha 127, and at -420 or beyond the alpha stays
            // 255.
            int totalDistance = firstView.getMeasuredHeight() - titleBarHeightInRec - conHeightInRec;
            float movedDistance = Math.abs(firstView.getTop());
            float movedPercent;
            if (movedDistance > totalDistance) {
                movedPercent = 1;
            } else {
                movedPercent = movedDistance / totalDistance;
            }
            // Only a 0/0 case, where the distance is zero and the header has not moved, gives NaN,
            // and this check skips it.
            if (movedPercent <= 1 && movedPercent >= 0) {
                titleBackground.setAlpha((int) (movedPercent * 255));
                topTitleLayout.setBackgroundDrawable(titleBackground);
            }
        }
    }
}
