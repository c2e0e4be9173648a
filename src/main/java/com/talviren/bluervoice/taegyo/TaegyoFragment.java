/*
 * A fragment showing a vertical list whose header holds a video SurfaceView and four tappable
 * labels. As the list scrolls, the title bar's orange background fades in according to how far the
 * header has moved up. initData builds the list first, because surfaceView comes from the header,
 * and only then creates the MediaPlayHelper on it. Playback pauses when the fragment is hidden and
 * is released in onDestroy. Only the due-date and start-detection labels open screens.
 */
package com.talviren.bluervoice.taegyo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;
import com.talviren.bluervoice.taegyo.detection.DetectionActivity;
import com.talviren.bluervoice.taegyo.setting.DueDateActivity;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.bluervoice.utils.MediaPlayHelper;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.TaegyoLinearItemDecoration;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_taegyo)
public class TaegyoFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.top_title_rlt)
    View topTitleView;

    @ViewInject(R.id.taegyo_recyclerview)
    RecyclerView recyclerView;

    /**
     * Taken from the list header in setupList, not injected, so it is null until initData runs.
     */
    private SurfaceView surfaceView;//视频图像显示

    private TaegyoRecyclerAdapter adapter;

    private MediaPlayHelper mediaPlayHelper;

    /**
     * A single drawable reused for every scroll update; only its alpha changes.
     */
    private ColorDrawable titleBackground;

    private void setupList() {
        titleBackground = new ColorDrawable(getResources().getColor(R.color.orange));
        LinearLayoutManager mgr = new LinearLayoutManager(getActivity());
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mgr);
        adapter = new TaegyoRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new TaegyoLinearItemDecoration(adapter, ViewUtil.dp2px(getContext(), 14f)));


        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_taegyo_head_view, null);
        surfaceView = (SurfaceView) headerView.findViewById(R.id.surface_view);
        headerView.findViewById(R.id.taegyo_start_detection_tv).setOnClickListener(this);
        headerView.findViewById(R.id.taegyo_detection_record_tv).setOnClickListener(this);
        headerView.findViewById(R.id.taegyo_firnds_data_tv).setOnClickListener(this);
        headerView.findViewById(R.id.taegyo_due_time_tv).setOnClickListener(this);

        adapter.setHeaderView(headerView);

        // Ten Integer items, 0 to 9. TaegyoRecyclerAdapter.bindItem reads nothing from them, so
        // they only set the row count.
        ArrayList<Integer> datas = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            datas.add(i);
        }
        adapter.addData(datas);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                Toast.makeText(getContext(), position + "", Toast.LENGTH_LONG).show();
            }
        });
        // The title alpha is recomputed on every scroll step, in either direction.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTitleAlpha();
            }
        });
    }

    /**
     * changeY is how far the header's top has moved above the list top. scrollTarget is the
     * distance at which the title becomes opaque. Example: surface 600 px and title 150 px give a
     * target of 450; a header top of −225 gives ratio 0.5 and alpha 127; anything past 450 gives
     * 255.
     */
    private void updateTitleAlpha() {
        float changeY = Math.abs(adapter.getHeaderView().getTop());
        float scrollTarget = surfaceView.getHeight() - topTitleView.getHeight();
        Log.d(getClass().getCanonicalName(), "onScrolled: changeY=" + changeY + ",scrollTarget=" + scrollTarget);
        float alphaRatio;
        if (changeY > scrollTarget) {
            alphaRatio = 1f;
        } else {
            alphaRatio = changeY / scrollTarget;
        }
        // When scrollTarget is 0 and the header is at the top, 0/0 is NaN; both comparisons fail,
        // so the alpha is left unchanged.
        if (alphaRatio <= 1 && alphaRatio >= 0) {
            titleBackground.setAlpha((int) (alphaRatio * 255));
            topTitleView.setBackgroundDrawable(titleBackground);
        }
    }

    @Override
    public void initData() {
        ImmerseModeUtils.applyTopPadding(getActivity(), topTitleView);
        setupList();
        mediaPlayHelper = new MediaPlayHelper(getActivity(), surfaceView);
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
        if (visible) {
            mediaPlayHelper.pausePlay("onPause()");
        }
    }

    @Override
    public void onClick(View view) {
        // The detection-record and friends-data labels are registered as listeners but match no
        // case, so tapping them does nothing.
        switch (view.getId()) {
            case R.id.taegyo_due_time_tv:
                startActivity(new Intent(getActivity(), DueDateActivity.class));
                break;
            case R.id.taegyo_start_detection_tv:
                startActivity(new Intent(getActivity(), DetectionActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own teardown.
        mediaPlayHelper.release();
        super.onDestroy();
    }

}
