/*
 * Shows the article list page by page in an LRecyclerView backed by CoupRecyclerAdapter.
 * Pull-to-refresh and load-more both call loadData, which cancels a pending request, resets
 * pageOffset on refresh and afterwards sets it to the number of rows held. A short or empty page
 * marks the list as having no more rows. Tapping a row opens CoupDetailActivity and remembers the
 * row; a result with code 100 replaces that row with the returned article.
 */
package com.talviren.bluervoice.home.coup;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.IntercomItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.ArticleDto;
import com.talviren.httplib.own.response.AllCoupListResponse;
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

/**
 * 百宝箱列表
 * 
 *
 */
@ContentView(R.layout.activity_all_coup)
public class AllCoupActivity extends BaseActivity{

    /**
     * 下次加载的起始位置
     */
    private int pageOffset = 0;
    /**
     * 每页加载的数量
     */
    private final int pageSize = 20;
    /**
     * Handle of the pending fetch, cancelled and cleared by cancelRequest before each new load and
     * on destroy.
     */
    private Callback.Cancelable request = null;
    private CoupRecyclerAdapter adapter;
    public LRecyclerViewAdapter recyclerViewAdapter;
    
    /**
     * Row whose detail screen is open; onActivityResult writes the returned article back into it.
     */
    private int clickedPosition; // 被点击的item position 
    
    @ViewInject(R.id.all_coup_rcv)
    LRecyclerView recyclerView;
    @ViewInject(R.id.empty_view)
    View emptyView;
    
    /**
     * 加载文章列表数据
     * @param isRefresh 是否是刷新
     */
    private void loadData(final boolean isRefresh){
    	// Any earlier request is cancelled first, so a refresh replaces a pending load-more
    	// instead of racing it.
    	cancelRequest();
    	if(UserManager.getInstance().checkLogin(this)){
    		if(isRefresh){
    			pageOffset = 0;
    		}
    		request = HttpHelper.getContentRequest().fetchArticleList(UserManager.getInstance().getToken()
        			, pageOffset
        			, pageSize
        			, new ResultCallback<AllCoupListResponse>(this) {

                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

    					@Override
    					public void onResultSuccess(AllCoupListResponse response) {
                            // With pageSize 20: a refresh returning 20 rows sets pageOffset to 20;
                            // a load-more returning 7 appends them, sets it to 27 and, since 7 is
                            // under 20, marks no more rows.
                            List<ArticleDto> articleList = response.getArticleList();
                            // An empty page sets no-more; an empty refresh also clears the old rows.
                            if(articleList == null || articleList.isEmpty()){
                                if(isRefresh){
                                    adapter.setData(new ArrayList<ArticleDto>());
                                    recyclerViewAdapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMore(true);
                                return;
                            }
                            if(isRefresh){
                                adapter.setData(articleList);
                            }else {
                                adapter.addData(articleList);
                            }
                            pageOffset = adapter.getData().size();
                            recyclerViewAdapter.notifyDataSetChanged();
                            if(articleList.size() < pageSize){
                                recyclerView.setNoMore(true);
                            }
    					}

                        @Override
                        public void onResultFinished(boolean success) {
                            super.onResultFinished(success);
                            // refreshComplete runs after each finished request, success or not, so
                            // the header or footer stops its loading state; the else branch does
                            // the same when checkLogin fails.
                            recyclerView.refreshComplete(pageSize);
                        }
                    });
    	}else {
    		recyclerView.refreshComplete(pageSize);
    	}
    }
    
    /**
     * 初始化列表
     */
    private void initRecyclerView(){
        recyclerView.setEmptyView(emptyView);
    	recyclerView.setRefreshHeader(new MyRefresh(this));
		adapter = new CoupRecyclerAdapter(this);
		recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new IntercomItemDecoration(ViewUtil.dp2px(this, 14)));
		recyclerView.setAdapter(recyclerViewAdapter);
		// Both listeners are set before refresh() below, so the first refresh reaches
		// loadData(true).
		recyclerView.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh() {
                loadData(true);
			}
			
		});
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
                loadData(false);
			}
			
		});
		recyclerView.refresh();
		recyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				ArticleDto dto = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("com.talviren.bluervoice.EXTRA_ARTICLE_DTO", dto);
				launchActivityForResult(CoupDetailActivity.class, intent, 0);
				// Stored so the result handler knows which row to replace.
				clickedPosition = position;
			}
		});
    }
    
    /**
     * 取消正在进行的请求
     */
    private void cancelRequest(){
        if (request != null && !request.isCancelled()) {
            request.cancel();
            request = null;
        }
    }

    /**
     * 重新加载
     */
    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        // The empty view reloads from the first page.
        loadData(true);
    }

    @Override
    public void initContent() {
    	// Hides the base layout's rhythm view, sets the title and starts the list.
    	rhythmView.setVisibility(View.GONE);
    	titleView.setText(getResources().getString(R.string.home_small_coup));
    	
        initRecyclerView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// CoupDetailActivity sets result code 100 on back, carrying the article with its current
    	// favorite flag.
    	if(resultCode == 100){
    		ArticleDto itemDto = (ArticleDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_ARTICLE_DTO");
    		// 更新
    		adapter.setItem(clickedPosition, itemDto);
    	}
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending fetch when the screen goes away.
        cancelRequest();
        super.onDestroy();
    }
}
