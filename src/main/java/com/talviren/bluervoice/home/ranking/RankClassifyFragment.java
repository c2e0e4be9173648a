/*
 * Shows one ranking tab: a paged music list for the category id read from the fragment arguments.
 * onAttach keeps the host RankingActivity. initData registers this fragment for purchase notices
 * and builds the list, then starts the first refresh. loadData fetches pages of 20 from offset
 * loadedCount and either replaces or appends the adapter data. Row taps and the play-all button
 * are passed to the host activity, and onAlbumPurchased updates rows in place. Any pending request
 * is cancelled before each new load and when the view is destroyed.
 */
package com.talviren.bluervoice.home.ranking;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.home.recommend.RecommendListAdapter;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.response.RankClassfyListResponse;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 作品排行-音乐排行-各分类子项
 *
 */
@ContentView(R.layout.fragment_rank_classify)
public class RankClassifyFragment extends BaseFragment implements OnBuyCallBack {

    @ViewInject(R.id.rank_rcv)
    LRecyclerView recyclerView;
    @ViewInject(R.id.recommend_size_tv)
    TextView recommendSizeTv;
    @ViewInject(R.id.empty_view)
    View emptyView;

    private LRecyclerViewAdapter lRecyclerAdapter;
    private RecommendListAdapter recommendAdapter;
    /**
     * Offset sent as the start of the next page. It is reset to 0 on refresh and set to the
     * adapter's size after each non-empty page, so after two full pages it is 40.
     */
    private int loadedCount = 0;
    private final int pageSize = 20;
    /**
     * The in-flight list request, held so a newer load or destroying the view can cancel it.
     */
    private Callback.Cancelable request = null;
    /**
     * Stays null when the fragment is attached to any other context, so every use is guarded.
     */
    private RankingActivity rankingActivity;
    /**
     * Stays 0 when there are no arguments, as for the "全部分类" tab, and becomes -1 if the bundle
     * lacks "category_id".
     */
    private int categoryId;

    private void initViews() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerDecoration mDivider = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.line_color).build();
        recyclerView.addItemDecoration(mDivider);
        recommendAdapter = new RecommendListAdapter(getActivity());
        lRecyclerAdapter = new LRecyclerViewAdapter(recommendAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        // The header is inflated without a parent, so its width is set explicitly below to make it
        // fill the row.
        View listViewHead = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_list_head_view, null);
        // Injecting the fragment again against the header lets annotated fields and the @Event
        // handler bind to views that sit in the header rather than the fragment layout.
        x.view().inject(this, listViewHead);
        listViewHead.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lRecyclerAdapter.addHeaderView(listViewHead);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        // Called after the refresh listener is set, so the first page comes through
        // loadData(true).
        recyclerView.refresh();
        lRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MusicDto musicDto = recommendAdapter.getItem(position);
                if (rankingActivity != null) {
                    rankingActivity.buyMusic(musicDto);
                }
            }
        });
    }

    private void cancelRequest() {
        // request is cleared only when a cancel actually happens.
        if (null != request && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    /**
     * If checkLogin fails, no request is sent, but refreshComplete still runs so the refresh or
     * load-more indicator stops.
     */
    private void loadData(final boolean isRefresh) {
        cancelRequest();
        if (UserManager.getInstance().checkLogin(getContext())) {
            if (isRefresh) {
                loadedCount = 0;
            }
            request = HttpHelper.getContentRequest().fetchRankClassifyList(UserManager.getInstance().getToken(), categoryId, loadedCount, pageSize, new ResultCallback<RankClassfyListResponse>(getContext()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(RankClassfyListResponse result) {
                    List<MusicDto> musicList = result.getMusicList();
                    // An empty page ends paging; on a refresh it also clears the current list.
                    if (musicList == null || musicList.isEmpty()) {
                        if (isRefresh) {
                            recommendAdapter.setData(new ArrayList<MusicDto>());
                            lRecyclerAdapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    } else {
                        if (isRefresh) {
                            recommendAdapter.setData(musicList);
                        } else {
                            recommendAdapter.addData(musicList);
                        }
                        // Taking the size from the adapter keeps the offset right when a page is
                        // short. For example, 20 rows plus a page of 13 gives 33.
                        loadedCount = recommendAdapter.getData().size();
                        lRecyclerAdapter.notifyDataSetChanged();
                        // A page shorter than pageSize is treated as the last one. If 20 are asked
                        // for and 13 come back, paging stops.
                        if (musicList.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }
                    }
                    // The header count shows the server's total after each successful page, not
                    // just the number of rows loaded.
                    recommendSizeTv.setText(getActivity().getResources().getString(R.string.listen_total_music, result.getTotalCount()));
                }

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    // Completing here instead of in onResultSuccess also stops the loading state
                    // after a failed request, since isSuccess shows this runs for both outcomes.
                    recyclerView.refreshComplete(pageSize);
                }
            });
        } else {
            recyclerView.refreshComplete(pageSize);
        }
    }

    /**
     * Plays only the rows loaded so far, not the server's whole total.
     */
    @Event(value = {R.id.recommend_play_all_tv})
    private void onEvent(View view) {
        if (rankingActivity != null) {
            List<MusicDto> playMusics = recommendAdapter.getData();
            rankingActivity.playMusics(playMusics);
        }
    }

    @Override
    public void initData() {
        if (rankingActivity != null) {
            // Registration comes before initViews, so a purchase made from this tab's first row
            // taps is already routed back here.
            rankingActivity.addBuyCallBack(this);
        }
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RankingActivity) {
            rankingActivity = (RankingActivity) context;
        }
    }

    @Override
    public void onAlbumPurchased(int id) {
        List<MusicDto> musics = recommendAdapter.getData();
        if (musics != null && musics.size() > 0) {
            List<MusicDto> hotMusics = new ArrayList<>();
            for (int i = 0; i < musics.size(); i++) {
                MusicDto musicDto = musics.get(i);
                if (musicDto.getAlbumId() == id) {
                    musicDto.setStatus("0");
                }
                hotMusics.add(musicDto);
            }
            recommendAdapter.setData(hotMusics);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Written by RankingActivity when it builds one tab per category.
            categoryId = bundle.getInt("category_id", -1);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view goes away keeps a late response from touching the recycler
        // view and header.
        cancelRequest();
        super.onDestroyView();
    }
}
