/*
 * Shows one article. The ArticleDto from the launching intent is rendered at once, then fetched
 * again and rendered anew if the server returns one. The favorite button toggles through collect,
 * which updates both isCollect and articleDto, so the change goes back with the article. Reward
 * opens RecordActivity with record type "4", share opens a popup with a link built from the
 * article id, and back returns the article with result code 100, which AllCoupActivity uses to
 * replace the tapped row.
 */
package com.talviren.bluervoice.home.coup;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.SharePopupUtils;
import com.talviren.bluervoice.utils.WebViewUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.ArticleDto;
import com.talviren.httplib.own.response.ArticleInfoResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 百宝箱详情
 * 
 *
 */
@ContentView(R.layout.activity_coup_detail)
public class CoupDetailActivity extends BaseActivity{

    /**
     * 文章详情
     */
    private ArticleDto articleDto;
    /**
     * 是否收藏(0-已收藏；1-未收藏)
     */
    private String isCollect;
    private SharePopupUtils sharePopup;
    
    @ViewInject(R.id.name_tv)
	TextView nameTv;
	@ViewInject(R.id.collect_status_tv)
	TextView collectStatusTv;
    @ViewInject(R.id.main_img_iv)
	ImageView mainImage;
    @ViewInject(R.id.webview)
	WebView webView;

    /**
     * 百宝箱详情操作按钮：收藏、打赏、分享
     */
    @Event(value = { R.id.collect_status_tv, R.id.share_tv, R.id.reward_tv })
    private void onCollectEvent(View v) {
    	switch(v.getId()){
		case R.id.collect_status_tv:
			// 收藏
			if("0".equals(isCollect)){
				collect("2");
			}else{
				collect("1");
			}
			break;
		case R.id.reward_tv:
			// 打赏
			Intent rewardIntent = new Intent();
			rewardIntent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", articleDto.getArticleId());
			rewardIntent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE", "4");
			launchActivityForResult(RecordActivity.class, rewardIntent, 0);
			break;
		case R.id.share_tv:
			sharePopup.show(v, "http://203.0.113.10/share/html/tip.html?id=" + articleDto.getArticleId());
			break;
		}
    }
    
    /**
     * 获取文章详情参数
     */
    private boolean readIntent(Intent intent) {
    	// A missing extra makes this return false, and initContent then finishes the screen.
    	articleDto = (ArticleDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_ARTICLE_DTO");

        return articleDto != null;
    }
    
    /**
     * 收藏、取消收藏
     */
    private void collect(final String type){
    	if(UserManager.getInstance().checkLogin(this)){
    		HttpHelper.getUserRequest().collect(UserManager.getInstance().getToken()
        			, articleDto.getArticleId(), "4", type
        			, new ResultCallback<BaseResponse>(this) {

    					@Override
    					public void onResultSuccess(BaseResponse response) {
    						super.onResultSuccess(response);
    						
    						// Type "1" marks the article collected ("0") with a toast; other types
    						// mark it uncollected ("1").
    						if("1".equals(type)){
    							showToastResource(R.string.listen_collect_success);
    							isCollect = "0";
    						}else{
    							isCollect = "1";
    						}
    						
    						// Copying the flag into articleDto is what lets onBackPressed return
    						// the new state.
    						articleDto.setIsCollect(isCollect);
    						
    						refreshCollectStatus();
    					}
    				});
    	}
    }
    
    /**
     * 显示文章详情
     */
    private void showArticle(){
    	// Also takes the favorite flag from articleDto, so a fresh fetch resets isCollect to the
    	// server's value.
    	ImageHelper.getInstance().loadImage(this, articleDto.getMainImgUrl()
				, R.color.coup_img_color, mainImage);
		nameTv.setText(articleDto.getTitle());
		WebViewUtils.loadHtml(articleDto.getContent(), webView);
		
    	isCollect = articleDto.getIsCollect();
    	refreshCollectStatus();
    }
    
    /**
     * 刷新收藏状态
     */
    private void refreshCollectStatus(){
    	if("0".equals(isCollect)){
    		collectStatusTv.setText(getResources().getString(R.string.listen_cancel_collect));
		}else{
			collectStatusTv.setText(getResources().getString(R.string.listen_collect));
		}
    }
    
    /**
     * 加载文章详情
     */
    private void loadArticle(){
    	if(UserManager.getInstance().checkLogin(this)){
    		HttpHelper.getContentRequest().fetchArticleDetail(UserManager.getInstance().getToken()
        			, articleDto.getArticleId()
        			, new ResultCallback<ArticleInfoResponse>(this) {

    					@Override
    					public void onResultSuccess(ArticleInfoResponse response) {
                            super.onResultSuccess(response);
    						
    						ArticleDto articleInfo = response.getArticleInfo();
    						// A null article leaves the intent's copy on screen.
    						if (articleInfo != null) {
    							articleDto = articleInfo;
    							showArticle();
    						}
    					}
    				});
    	}
    }

	@Override
	public void initContent() {
		titleView.setText(getResources().getString(R.string.mine_coup_detail_title));
		
		if (!readIntent(getIntent())) {
			finish();
		}else{
			sharePopup = new SharePopupUtils(this);
			// loadArticle only sends the request; showArticle renders the intent's copy now, and a
			// successful fetch renders again.
			loadArticle();
	        showArticle();
		}
	}
    
    @Override
	public void onBackPressed() {
    	Intent intent = new Intent();
		intent.putExtra("com.talviren.bluervoice.EXTRA_ARTICLE_DTO", articleDto);
		// Read from articleDto, which collect and loadArticle keep current.
		intent.putExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE", articleDto.getIsCollect());
		setResult(100, intent);
		finish();
	}
}
