/*
 * Shows two bubble views, one with the local search history and one with a hot-search list fetched
 * from the server. Both reload on resume and whenever the fragment is shown again after being
 * hidden, because the host hides and shows it instead of recreating it. Taps on either view are
 * relayed to the listener set by the host. The clear button empties the history view and removes
 * the preference key that SearchActivity writes.
 */
package com.talviren.bluervoice.home.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.bluervoice.view.BubbleView;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.SearchHisDto;
import com.talviren.httplib.own.response.HotSearchListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_search_guide)
public class SearchGuideFragment extends BaseFragment implements BubbleView.OnBubbleClickListener {
    private OnBubbleClickListener listener;
    private Gson gson = new Gson();
    @ViewInject(R.id.search_history_bubble)
    private BubbleView historyBubble;
    @ViewInject(R.id.search_hot_bubble)
    private BubbleView hotBubble;

    @Override
    public void initData() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment takes both views' clicks. The sender argument tells the host which view
        // was tapped.
        historyBubble.setOnBubbleClickListener(this);
        hotBubble.setOnBubbleClickListener(this);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBubbleClick(BubbleView sender, String keyword, int position) {
        // Until the host sets a listener, taps are dropped.
        if (listener != null) {
            listener.onBubbleClick(sender, keyword, position);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadHotSearch();
            loadSearchHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHotSearch();
        loadSearchHistory();
    }

    private void loadSearchHistory() {
        String searchHistoryStr;
        searchHistoryStr = SharePreferenceUtils.getInstance(getActivity()).getString("com.talviren.bluervoice.SHARE_SEARCH_HISTORY_STR");
        List<String> searchHistories = gson.fromJson(searchHistoryStr, new TypeToken<List<String>>() {
        }.getType());
        // With no stored history the method returns and leaves the bubble as it is, which after a
        // clear is empty.
        if (searchHistories == null || searchHistories.isEmpty()) {
            return;
        }
        String[] result = new String[searchHistories.size()];
        for (int i = 0; i < searchHistories.size(); i++) {
            result[i] = searchHistories.get(i);
        }
        historyBubble.setText(result);
    }

    private void loadHotSearch() {
        // Hot searches are requested only when checkLogin passes. Otherwise the hot bubble keeps
        // whatever it showed before.
        if (UserManager.getInstance().checkLogin(getActivity())) {
            HttpHelper.getContentRequest().fetchHotSearchList(UserManager.getInstance().getToken(), 0, 10, new ResultCallback<HotSearchListResponse>(getActivity()) {
                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(HotSearchListResponse response) {
                    super.onResultSuccess(response);
                    List<SearchHisDto> searchHisDtos = response.getSearchHisList();
                    // An empty or missing list from the server leaves the previous hot keywords in
                    // place.
                    if (searchHisDtos == null || searchHisDtos.isEmpty()) {
                        return;
                    }
                    String[] result = new String[searchHisDtos.size()];
                    for (int i = 0; i < searchHisDtos.size(); i++) {
                        result[i] = searchHisDtos.get(i).getName();
                    }
                    hotBubble.setText(result);
                }
            });
        }
    }

    @Event(R.id.search_clear)
    private void onClick(View v) {
        // Only the clear button is routed here. It empties the bubble first, then deletes the
        // stored history.
        switch (v.getId()) {
            case R.id.search_clear:
                // search history clear
                historyBubble.setText(null);
                SharePreferenceUtils.getInstance(getActivity()).remove("com.talviren.bluervoice.SHARE_SEARCH_HISTORY_STR");
                break;
        }
    }

    /**
     * Implemented by SearchActivity, which turns a tapped keyword into a search.
     */
    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleView sender, String keyword, int position);
    }

}
