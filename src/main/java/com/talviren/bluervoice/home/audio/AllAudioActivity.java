/*
 * Shows a paged three-column grid of audio books in the "1" (new) or "2" (hot) sort order, with
 * the total count above it. Pull-to-refresh, load-more and taps on the empty view call loadBooks,
 * and the sort radio group starts a refresh. loadBooks cancels any pending request, checks login
 * and fetches a page of twenty from listOffset. A successful page replaces or extends the
 * adapter's data and moves listOffset to the new data size, and a short or empty page stops
 * further loading. Tapping a book opens AudioDetailActivity for a result, and result code 115
 * replaces the tapped item with the returned book.
 */
package com.talviren.bluervoice.home.audio;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.response.AllAudioListResponse;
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

@ContentView(R.layout.activity_all_audio)
public class AllAudioActivity extends BaseActivity {

    private AllAudioAdapter adapter;
    public LRecyclerViewAdapter recyclerAdapter;
    /**
     * Index of the next book to request. It is reset to 0 on refresh and set to the loaded data
     * size after each non-empty page, for example 20 after one full page and 40 after two.
     */
    private int listOffset = 0;
    private final int pageSize = 20;
    /**
     * Handle of the last request, cancelled before each new load and in onDestroy; it is set to
     * null only when cancelRequest actually cancels it.
     */
    private Callback.Cancelable pendingRequest = null;
    private String sortType = "1"; // 1 - be new, 2 - be hot
    /**
     * Position of the last tapped item, used by onActivityResult to pick the item to replace; -1
     * until the first tap.
     */
    private int clickedPosition = -1;

    @ViewInject(R.id.all_audio_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.all_album_count_tv)
    TextView albumCountView;

    @ViewInject(R.id.all_album_rg)
    RadioGroup filterGroup;

    @ViewInject(R.id.album_new_rb)
    RadioButton newRadio;

    @ViewInject(R.id.album_hot_rb)
    RadioButton hotRadio;

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.home_all_audio_books));
        rhythmView.setVisibility(View.GONE);
        albumCountView.setText(getResources().getString(R.string.listen_total_audio, 0));
        readExtras(getIntent());
        initRadioGroup();
        initRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 115 carries an updated book; any other result code, RESULT_CANCELED (0)
        // included, leaves the list unchanged.
        if (115 == resultCode) {
            BookDto book = (BookDto)data.getSerializableExtra("com.talviren.bluervoice.EXTRA_AUDIO_DETAIL_DTO");
            adapter.setItem(clickedPosition, book);
        }
    }

    private void loadBooks(final boolean isRefresh) {
        // Cancelling first keeps refresh, load-more and sort changes from running two fetches at
        // once.
        cancelRequest();
        final UserManager userMgr = UserManager.getInstance();
        // When this check fails, no request is sent, and the else branch still calls
        // refreshComplete to end the loading state.
        if (userMgr.checkLogin(AllAudioActivity.this)) {
            if (isRefresh) {
                listOffset = 0;
            }
            pendingRequest = HttpHelper.getContentRequest().fetchBookList(userMgr.getToken(), listOffset, pageSize, sortType, new ResultCallback<AllAudioListResponse>(this) {

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                    // Ends the refresh or load-more state once the callback reports that the
                    // result has finished.
                    recyclerView.refreshComplete(pageSize);
                }

                @Override
                public boolean onResultStart() {
                    return true;
                }

                @Override
                public void onResultSuccess(AllAudioListResponse response) {
                    List<BookDto> books = response.getBookList();
                    // An empty page ends paging; on a refresh it also clears the shown items.
                    if (books == null || books.isEmpty()) {
                        if (isRefresh) {
                            adapter.setData(new ArrayList<BookDto>());
                            recyclerAdapter.notifyDataSetChanged();
                        }
                        recyclerView.setNoMore(true);
                    } else {
                        if (isRefresh) {
                            adapter.setData(books);
                        } else {
                            adapter.addData(books);
                        }
                        // The offset follows the adapter's data size, not a page count: a refresh
                        // of 20 books followed by a load-more of 7 gives 27, and that 7 < 20 short
                        // page also sets no more.
                        listOffset = adapter.getData().size();
                        recyclerAdapter.notifyDataSetChanged();
                        if (books.size() < pageSize) {
                            recyclerView.setNoMore(true);
                        }
                    }
                    // The total is updated even when the page is empty.
                    albumCountView.setText(getResources().getString(R.string.listen_total_audio, response.getTotalCount()));
                }
            });
        } else {
            recyclerView.refreshComplete(pageSize);
        }
    }

    private void readExtras(Intent i) {
        // A missing extra keeps the default "1"; any other value is kept as given, and
        // initRadioGroup checks the hot button for anything but "1".
        String type = i.getStringExtra("com.talviren.bluervoice.EXTRA_ALBUM_TYPE");
        if (type != null) {
            sortType = type;
        }
    }

    private void initRadioGroup() {
        if ("1".equals(sortType)) {
            newRadio.setChecked(true);
        } else {
            hotRadio.setChecked(true);
        }

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.album_new_rb:
                        sortType = "1"; // BE NEW
                        break;
                    case R.id.album_hot_rb:
                        sortType = "2"; // BE HOT
                        break;
                    default:
                        break;
                }
                // Any checked change, even an id matching neither case, starts a full refresh,
                // which resets listOffset to 0.
                recyclerView.refresh();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));

        adapter = new AllAudioAdapter(this);
        recyclerAdapter = new LRecyclerViewAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(this, 10.0f)));

        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBooks(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadBooks(false);
            }
        });

        // Starts the first load through the refresh listener registered above.
        recyclerView.refresh();

        recyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickedPosition = position;
                // The position saved above is the one onActivityResult uses to put back the edited
                // book.
                BookDto book = adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("com.talviren.bluervoice.EXTRA_AUDIO_DTO", book);
                launchActivityForResult(AudioDetailActivity.class, intent, 0);
            }
        });
    }

    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        loadBooks(true);
    }

    private void cancelRequest() {
        // Clears the handle only when it cancels something; a request that has already been
        // cancelled keeps its reference until the next assignment.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any load still pending before the base teardown runs.
        cancelRequest();
        super.onDestroy();
    }
}
