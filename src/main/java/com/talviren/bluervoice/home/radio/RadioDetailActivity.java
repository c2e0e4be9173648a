/*
 * Shows one radio station's detail page: a 16:9 cover, title, description, play count, repeat
 * days, a subscribe toggle and a list of its programs. The RadioDto comes in through the Intent,
 * and the page closes at once if it is missing. loadPrograms then fetches the server copy,
 * replaces radioDto and redraws both the header and RadioDetailListAdapter. A click on a program
 * stores it in selectedProgram and calls refreshPrice. The buy callbacks then either play that
 * program in RadioPlayActivity or mark the whole list as paid. requestCall holds the one detail
 * request that may be in flight, and it is cancelled before each new load and on destroy.
 */
package com.talviren.bluervoice.home.radio;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.play.RadioPlayActivity;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.DividerItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.ProgramDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.response.RadioInfoResponse;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Function：电台详情页
 */
@ContentView(R.layout.activity_radio_detail)
public class RadioDetailActivity extends BaseActivity implements BuyHelper.OnBuyCallBack, OnItemClickListener {

    @ViewInject(R.id.radio_bg_iv)
    ImageView radioBgIv;
    @ViewInject(R.id.week_time_tv)
    TextView weekTimeTv;
    @ViewInject(R.id.radio_title_tv)
    TextView radioTitleTv;
    @ViewInject(R.id.radio_dec_tv)
    TextView radioDescTv;
    @ViewInject(R.id.radio_listen_tv)
    TextView listenCountTv;
    @ViewInject(R.id.radio_subscribe_tv)
    TextView subscribeTv;
    @ViewInject(R.id.radio_detail_rcv)
    LRecyclerView detailRecyclerView;

    /**
     * Wraps programAdapter to add the header row that holds totalCountTv.
     */
    public LRecyclerViewAdapter recyclerAdapter;
    private RadioDetailListAdapter programAdapter;
    /**
     * Lives in the list header, not in the activity layout, so it is null until initRecyclerView
     * has run.
     */
    private TextView totalCountTv;
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * Number of programs held by the adapter after the last successful load; a refresh resets it
     * to 0.
     */
    private int loadedCount = 0;
    /**
     * A response with fewer programs than this marks the list as having no more. It is also passed
     * to refreshComplete.
     */
    private final int pageSize = 100;
    private RadioDto radioDto;
    /**
     * Set by onItemClick and read by onAlreadyPurchased, so a program click has to come before the
     * purchase callback.
     */
    private ProgramDto selectedProgram; //记录当前选择的播放节目
    private String[] weekNames;
    /**
     * Handle of the in-flight detail request, kept so that cancelRequest can stop it.
     */
    private Cancelable requestCall = null;

    @Override
    public void initContent() {
        // Width available to the cover: the screen width less a 10dp margin on each side. For
        // example, 1080px wide with 30px margins gives 1020px, and 1020 * 9 / 16 = 573.75, which
        // is cut to a height of 573px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(this, 10) * 2;
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) radioBgIv.getLayoutParams();
        imageParams.height = (int) (screenWidth * 9.0f / 16.0f);    //显示16:9的封面图
        radioBgIv.setLayoutParams(imageParams);

        titleView.setText(getResources().getString(R.string.home_radio_detail));
        rhythmView.setVisibility(View.GONE);

        // finish() does not stop this method, so the return is what keeps the steps below from
        // using a null radioDto.
        if (!readRadioExtra(getIntent())) {
            finish();
            return;
        }

        // Must be loaded before showRadio, because showRepeatTips indexes this array.
        weekNames = getResources().getStringArray(R.array.Week);
        // Must run before showRadio, because showRadio writes to totalCountTv, which this call
        // creates. It also starts the first program load.
        initRecyclerView();
        showRadio(radioDto);
        // Passes this activity as the BuyHelper.OnBuyCallBack, so onAlreadyPurchased, onBuySuccess
        // and onDismissed come back here.
        startBuy("4", radioDto.getRadioId(), this);
    }

    /**
     * Plays the program picked in onItemClick and opens the play page with request code 0. The
     * program and radio are passed both as Intent extras and through the application object.
     */
    @Override
    public void onAlreadyPurchased() {
        //开始播放选中的节目
        MediaManager.getInstance().play(MediaType.RADIO, selectedProgram.getAudioUrl());

        Intent audioIntent = new Intent();
        audioIntent.putExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO", selectedProgram);
        audioIntent.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", radioDto);
        getMyApplication().setProgram(selectedProgram);
        getMyApplication().setRadio(radioDto);
        // 点击跳转到播放详情页
        launchActivityForResult(RadioPlayActivity.class, audioIntent,0);
    }

    /**
     * After a purchase, sets every loaded program's status to "0" so that RadioDetailListAdapter
     * shows non-free items as paid. It also sets the radio's status to "3", the value
     * RadioRecyclerAdapter shows as paid. When the list is empty, nothing changes.
     */
    @Override
    public void onBuySuccess() {
        List<ProgramDto> adapterData = programAdapter.getData();
        if (adapterData != null && adapterData.size() > 0) {
            List<ProgramDto> secAdapterData = new ArrayList<>();
            for (int i = 0; i < adapterData.size(); i++) {
                ProgramDto data = adapterData.get(i);
                data.setStatus("0");
                secAdapterData.add(data);
            }
            programAdapter.setData(secAdapterData);
            radioDto.setStatus("3");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 109 from any activity started here, for example the play page, starts
        // purchase() from this page.
        if (109 == resultCode) {
            purchase();
        }
    }

    /**
     * Closing the buy flow leaves this page as it is.
     */
    @Override
    public void onDismissed(boolean isManual) {

    }

    /**
     * 显示电台基本信息
     */
    private void showRadio(RadioDto radioDto) {
        if (radioDto != null) {

            // Resets the total to 0 on every redraw. loadPrograms writes the real count right
            // after this only when the list is not empty, so an empty station shows 0.
            totalCountTv.setText(getResources().getString(R.string.radio_total_program, 0));
            ImageHelper.getInstance().displayImage(this, radioDto.getCoverImgUrl(), R.mipmap.raido_bg_icon, radioBgIv);
            showRepeatTips(radioDto.getUpdateDesc());
            radioTitleTv.setText(radioDto.getTitle());
            radioDescTv.setText(radioDto.getDesc());
            listenCountTv.setText(String.valueOf(radioDto.getPlayCount()));
            updateSubscribeText();
        }
    }

    /**
     * 显示重复播放的周
     *
     * @param updateDesc 重复播放[0, 1, ... , 6]
     */
    private void showRepeatTips(String updateDesc) {
        // updateDesc is a comma-separated list of day indexes into weekNames. Exactly seven
        // entries show the all-days text without checking the values. "1,3,5" gives
        // weekNames[1]、weekNames[3]、weekNames[5].
        if (updateDesc == null || TextUtils.isEmpty(updateDesc)) {
            weekTimeTv.setVisibility(View.GONE);
        } else {
            weekTimeTv.setVisibility(View.VISIBLE);
            String[] weekInts = updateDesc.split(",");
            if (weekInts.length == 7) {
                weekTimeTv.setText(getResources().getString(R.string.radio_repeat_all_day_tips));
            } else {
                StringBuilder weekNamesBuilder = new StringBuilder();
                for (int i = 0; i < weekInts.length; i++) {
                    String weekStr = weekInts[i];
                    // An empty entry ends the loop, and the text is built from the days read
                    // before it.
                    if (weekStr == null || TextUtils.isEmpty(weekStr)) {
                        break;
                    }
                    try {
                        int week = Integer.valueOf(weekStr);
                        weekNamesBuilder.append(weekNames[week]);
                        if (i != weekInts.length - 1) {
                            weekNamesBuilder.append("、");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        weekTimeTv.setVisibility(View.GONE);
                    }
                }
                String fullRepeatWeeks = weekNamesBuilder.toString();
                weekTimeTv.setText(getResources().getString(R.string.radio_repeat_time_tips, fullRepeatWeeks));
            }
        }

    }

    /**
     * 加载电台中的节目列表
     */
    private void loadPrograms(final boolean isRefresh) {
        // Cancelling first keeps at most one detail request in flight, so a stale response cannot
        // overwrite a newer one.
        cancelRequest();
        // When checkLogin returns false, nothing is fetched and loadedCount keeps its old value.
        if (!UserManager.getInstance().checkLogin(this)) return;

        if (isRefresh) {
            loadedCount = 0;
        }

        requestCall = HttpHelper.getContentRequest().fetchRadioDetail(UserManager.getInstance().getToken(), radioDto.getRadioId(), new ResultCallback<RadioInfoResponse>(this) {
            @Override
            public void onResultSuccess(RadioInfoResponse result) {
                RadioDto radioInfo = result.getRadioInfo();
                if (radioInfo != null) {
                    // The server copy replaces the Intent copy, so subscribe and status flags read
                    // later come from the server.
                    radioDto = radioInfo;
                    showRadio(radioDto);
                    List<ProgramDto> secProgramList =  radioDto.getProgramList();
                    if (secProgramList == null || secProgramList.isEmpty()) {
                        detailRecyclerView.setNoMore(true);
                        return;
                    }
                    totalCountTv.setText(getResources().getString(R.string.radio_total_program, secProgramList.size()));
                    if (isRefresh) {
                        // A refresh replaces the list and a load-more appends to it; loadedCount
                        // then follows the adapter size either way.
                        programAdapter.setData(secProgramList);
                    } else {
                        programAdapter.addData(secProgramList);
                    }
                    loadedCount = programAdapter.getData().size();
                    recyclerAdapter.notifyDataSetChanged();

                    // For example, 40 programs returned is less than 100, so the list is marked as
                    // having no more.
                    if (secProgramList.size() < pageSize) {
                        detailRecyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public boolean onResultStart() {
                return true;
            }

            @Override
            public void onResultFinished(boolean status) {
                super.onResultFinished(status);
                // Runs whether the request succeeded or failed, so the list's refresh state always
                // ends.
                detailRecyclerView.refreshComplete(pageSize);
            }
        });
    }

    /**
     * 读取Intent中的电台数据
     * @return 如果没有返回false，否则返回true
     */
    private boolean readRadioExtra(Intent data) {
        // The same key is used by onAlreadyPurchased for the extra sent to
        // RadioPlayActivity.
        radioDto = (RadioDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO");
        return radioDto != null;
    }


    /**
     * 取消或订阅电台
     * @param action 1 、订阅电台 2、取消订阅
     */
    private void changeSubscribe(final String action) {
        // Subscribing sets isSubscribe to "0" and cancelling sets it to "1". In this file "0"
        // therefore means subscribed, which updateSubscribeText and onClick both rely on.
        if (!UserManager.getInstance().checkLogin(this)) return;
        HttpHelper.getRadioRequest().subscribeRadio(UserManager.getInstance().getToken(), radioDto.getRadioId(), action, new ResultCallback<BaseResponse>(this) {
            @Override
            public void onResultSuccess(BaseResponse result) {
                super.onResultSuccess(result);
                if ("1".equals(action)) {
                    showToastResource(R.string.radio_collect_success);
                    radioDto.setIsSubscribe("0");
                } else {
                    radioDto.setIsSubscribe("1");
                }
                updateSubscribeText();
            }
        });
    }

    @Event({R.id.radio_subscribe_tv, R.id.radio_reward_tv})
    private void onClick(View view) {
        switch (view.getId()) {
            // With isSubscribe "0" (subscribed), a tap sends action "2" to cancel; any other value
            // sends "1" to subscribe.
            case R.id.radio_subscribe_tv:
                if ("0".equals(radioDto.getIsSubscribe())) {
                    //取消订阅
                    changeSubscribe("2");
                } else {
                    //订阅电台
                    changeSubscribe("1");
                }
                break;
            case R.id.radio_reward_tv:
                // Opens the reward record page for this radio with record type "5", using request
                // code 0.
                Intent userIntent = new Intent();
                userIntent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", radioDto.getRadioId());
                userIntent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE", "5");
                launchActivityForResult(RecordActivity.class, userIntent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化RecyclerView，设置Adapter，加载监听
     */
    private void initRecyclerView() {
        programAdapter = new RadioDetailListAdapter(this);
        detailRecyclerView.setRefreshHeader(new MyRefresh(this));
        detailRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        detailRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerAdapter = new LRecyclerViewAdapter(programAdapter);
        // The header holds the total-count text. It has to be added before setAdapter so that it
        // shows as the first row.
        View headView = LayoutInflater.from(this).inflate(R.layout.item_radio_detail_list_head_view, null);
        totalCountTv = (TextView) headView.findViewById(R.id.radio_all_count_tv);
        recyclerAdapter.addHeaderView(headView);
        detailRecyclerView.setAdapter(recyclerAdapter);

        // Pull-to-refresh and load-more are both turned off, so the explicit loadPrograms(true)
        // below does the first fetch.
        detailRecyclerView.setPullRefreshEnabled(false);
        detailRecyclerView.setLoadMoreEnabled(false);
        detailRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPrograms(true);
            }
        });
        detailRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPrograms(false);
            }
        });
        detailRecyclerView.refresh();
        loadPrograms(true);
        // Positions passed to onItemClick are used directly as indexes into programAdapter.
        recyclerAdapter.setOnItemClickListener(this);
    }

    /**
     * 更新订阅标签的文本显示
     */
    private void updateSubscribeText() {
        // "0" means subscribed, so the label offers to cancel.
        if ("0".equals(radioDto.getIsSubscribe())) {
            subscribeTv.setText(getResources().getString(R.string.radio_cancel_collect));
        } else {
            subscribeTv.setText(getResources().getString(R.string.radio_collect));
        }
    }

    /**
     * 取消加载电台详情的网络请求
     */
    private void cancelRequest() {
        // requestCall is cleared only when it is cancelled here. A request that has already
        // finished or been cancelled keeps its handle until the next load.
        if (requestCall != null && !requestCall.isCancelled()) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedProgram = programAdapter.getItem(position);
        Log.d(getClass().getCanonicalName(), "onItemClick: mSecProgramDto=" + selectedProgram);
        if (selectedProgram != null) {
            // When radioDto is null, the title is null and the yearly price is -1.
            refreshPrice(selectedProgram.getIsFree(), selectedProgram.getStatus(), radioDto != null ? radioDto.getTitle() : null, radioDto != null ? radioDto.getYearPrice() : -1d);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the current radio, possibly updated by loadPrograms or changeSubscribe, and its
        // subscribe flag with result code 114, then closes the page.
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO", radioDto);
        intent.putExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE", radioDto.getIsSubscribe());
        setResult(114, intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Stops a pending detail request so that its callback does not update views after destroy.
        cancelRequest();
        super.onDestroy();
    }
}
