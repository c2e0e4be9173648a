/*
 * Plays through the audio entries of one book. initContent reads a BookDto from the launching
 * intent, starts the purchase check, builds the landscape popup, fetches the entry list and
 * registers a forwarder with MediaManager on the BOOK channel. The field position indexes
 * bookDetailList; the previous and next buttons and track completion move it, then call
 * refreshPlayStatus, which caches the chosen entry in bookDetailDto and redraws the title, cover
 * and price. Playback starts from the purchase callbacks, which play bookDetailDto's music URL.
 * Back returns the book and its favorite flag with result code 115.
 */
package com.talviren.bluervoice.home.audio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.listen.reward.RecordActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.OnMediaListener;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.datepicker.PopupHelper;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.BookDetailDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.response.AudioInfoResponse;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 说书详情
 * 
 *
 */
@ContentView(R.layout.activity_audio_detail)
public class AudioDetailActivity extends BaseActivity implements BuyHelper.OnBuyCallBack{

    /**
     * 点击下一首、上一首的位置
     */
    private int position = 0;
    /**
     * Null until loadAudioInfo succeeds; the button and push handlers check it for null or empty
     * before indexing with position.
     */
    private List<BookDetailDto> bookDetailList; // 音频列表
    /**
     * The entry refreshPlayStatus last selected; onAlreadyPurchased plays its music URL, so an
     * entry must be selected before a purchase callback arrives.
     */
    private BookDetailDto bookDetailDto; // 音频播放详情
    private BookDto bookDto; // 音频详情
    /**
     * Set from the fetch response and flipped after each successful collect request.
     */
    private String isCollect; // 是否收藏(0-已收藏；1-未收藏)
    private PopupHelper popupHelper;
    /**
     * Last value seen by onConfigurationChanged; it stays null until the first rotation, so the
     * center tap opens the popup only once a landscape change has been reported.
     */
    private Configuration configuration;
    
    
    @ViewInject(R.id.bottom_lyt)
	View bottomLayout;
	@ViewInject(R.id.main_title_tv)
	TextView titleTv;
	@ViewInject(R.id.bg_img_iv)
	ImageView bgImage;
	@ViewInject(R.id.collect_status_tv)
	TextView collectStatusTv;
	@ViewInject(R.id.collect_status_tv1)
	TextView collectStatusTv1;

    /**
     * Moves position one step and redraws; a move out of range is clamped back with a toast and no
     * redraw. With three entries at position 2, next makes it 3, which exceeds 2, so it returns to
     * 2; previous at 0 goes to -1 and back to 0.
     */
    @Event(value = {R.id.left_iv, R.id.right_iv })
    private void onClick(View v) {
    	if(bookDetailList == null || bookDetailList.isEmpty()){
			showToast("暂无数据");
			return;
		}
        switch (v.getId()) {
            case R.id.left_iv:
            	// 上一首
                position--;
                if(position < 0){
                	showToast("当前为第一首");
                	position = 0;
                }else{
                	refreshPlayStatus();
                }
                break;
            case R.id.right_iv:
            	// 下一首
                position++;
                if(position > bookDetailList.size() - 1){
                	showToast("已播放至最后一首");
                	position = bookDetailList.size() - 1;
                }else{
                	refreshPlayStatus();
                }
                break;
        }
    }
    
    @Event(value = {R.id.collect_status_tv, R.id.collect_status_tv1, R.id.center_rlt
    		, R.id.reward_tv, R.id.reward_tv1, R.id.push_tv, R.id.push_tv1
    		})
	private void onEvent(View v){
    	switch (v.getId()) {
    	case R.id.center_rlt:
    		// 横屏时弹出底部操作栏
    		if(configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
    			popupHelper.show(v, Gravity.BOTTOM, 0, 0, false);
    	    	Log.d(getClass().getCanonicalName(), "onEvent: 点击事件监听");
    		}
			break;
		case R.id.collect_status_tv:
		case R.id.collect_status_tv1:
			// "0" means collected, so the tap sends type "2"; any other value, including null
			// before the fetch returns, sends "1".
			if("0".equals(isCollect)){
				collect("2");
			}else{
				collect("1");
			}
			break;
		case R.id.reward_tv:
		case R.id.reward_tv1:
			// 打赏
			Intent rewardIntent = new Intent();
			// Request code 0 is shared with the push screen, and onActivityResult only looks at
			// the result code.
			rewardIntent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", bookDto.getBookId());
			rewardIntent.putExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE", "3");
			launchActivityForResult(RecordActivity.class, rewardIntent, 0);
			break;
		case R.id.push_tv:
		case R.id.push_tv1:
			// 推送
			if(bookDetailList != null && !bookDetailList.isEmpty()){
				// position is clamped by onClick and onCompletion, so this is the current entry;
				// its cover and music URL go along with the book title.
				BookDetailDto dto = bookDetailList.get(position);
				Intent pushIntent = new Intent();
				pushIntent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE", "2");
				pushIntent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT", bookDto.getTitle());
				pushIntent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_COVER_IMG", dto.getCoverImgUrl());
				pushIntent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_URL", dto.getMusicUrl());
				launchActivityForResult(PushActivity.class, pushIntent, 0);
			}
			break;
		}
	}
    
    /**
     * 初始化popupWindow
     */
    private void initPopup(){
    	// Injects this activity's annotated fields and events against the popup's root view as
    	// well; initContent runs this before loadAudioInfo, whose result writes collectStatusTv1.
    	popupHelper = new PopupHelper(this);
    	popupHelper.setAnimationStyle(R.style.popwindow_upload_anim_style);	
    	View root = popupHelper.setContentLayout(R.layout.include_audio_detail_bottom_view
    			, WindowManager.LayoutParams.MATCH_PARENT);
    	x.view().inject(this, root);
    }
    
    /**
     * 获取音频详情参数
     */
    private boolean readIntent(Intent intent) {
    	bookDto = (BookDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_AUDIO_DTO");

        return bookDto != null;
    }
    
    /**
     * 收藏、取消收藏
     */
    private void collect(final String type){
    	if(UserManager.getInstance().checkLogin(this)){
    		HttpHelper.getUserRequest().collect(UserManager.getInstance().getToken()
        			, bookDto.getBookId(), "3", type
        			, new ResultCallback<BaseResponse>(this) {

    					@Override
    					public void onResultSuccess(BaseResponse response) {
    						super.onResultSuccess(response);
    						
    						// Type "1" marks the book collected ("0") with a toast; any other type
    						// marks it uncollected ("1"). Both labels are then redrawn.
    						if("1".equals(type)){
    							showToastResource(R.string.listen_collect_success);
    							isCollect = "0";
    						}else{
    							isCollect = "1";
    						}
    						
    						refreshCollectStatus();
    					}
    				});
    	}
    }
    
    /**
     * 刷新收藏操作
     */
    private void refreshCollectStatus(){
    	// Only "0" shows the cancel label; null or "1" show the collect label.
    	if("0".equals(isCollect)){
    		collectStatusTv.setText(getResources().getString(R.string.listen_cancel_collect));
		}else{
			collectStatusTv.setText(getResources().getString(R.string.listen_collect));
		}
    	
    	if("0".equals(isCollect)){
    		collectStatusTv1.setText(getResources().getString(R.string.listen_cancel_collect));
		}else{
			collectStatusTv1.setText(getResources().getString(R.string.listen_collect));
		}
    }
    
    /**
     * 刷新播放界面
     */
    private void refreshPlayStatus(){
    	// With no entries, the title shows 0 of 0 and the cover and price stay as they were.
    	if(bookDetailList == null || bookDetailList.isEmpty()){
    		// 音频详情
    		titleTv.setText(getResources().getString(R.string.home_audio_books_title, 0, 0));
    		return;
    	}
    	// The title uses a one-based index: position 0 in a list of 5 gives 1 and 5. refreshPrice
    	// gets the entry's free flag and status plus the book title and price, or null and -1.0
    	// without a book.
    	bookDetailDto = bookDetailList.get(position);
    	Log.d(getClass().getCanonicalName(), "refreshPlayStatus: mSecPosition=" 
				+ position + ",bookDetailDto=" + bookDetailDto);
    	// 音频详情
		titleTv.setText(getResources().getString(R.string.home_audio_books_title, position+1, bookDetailList.size()));
		// 封面
    	Glide.with(getApplicationContext())
    		.load(bookDetailDto.getCoverImgUrl())
    		.crossFade()
    		.into(bgImage);
    	
    	// 打赏状态
    	refreshPrice(bookDetailDto.getIsFree(), bookDetailDto.getStatus(),
				bookDto!=null?bookDto.getTitle():null, bookDto!=null?bookDto.getPrice():-1.0);
    }
    
    /**
     * 加载音频信息
     */
    private void loadAudioInfo(){
    	// The success callback is the only place both refresh methods run, so until then the title
    	// keeps its 0 of 0 placeholder.
    	if(UserManager.getInstance().checkLogin(this)){
    		HttpHelper.getContentRequest().fetchBookDetail(UserManager.getInstance().getToken()
        			, bookDto.getBookId()
        			, new ResultCallback<AudioInfoResponse>(this) {

    					@Override
    					public void onResultSuccess(AudioInfoResponse response) {
                            super.onResultSuccess(response);
    						
    						bookDetailList = response.getBookDetailList();
    						isCollect = response.getIsCollect();
    						Log.d(AudioDetailActivity.this.getClass().getCanonicalName(), "onResultSuccess: isCollect=" + isCollect);
    						
    						refreshCollectStatus();
    						refreshPlayStatus();
    					}
    				});
    	}
    }

    /**
     * OnMediaListener's onStop() cannot be implemented by this activity, whose onStop() is the
     * lifecycle method, so the player's events reach it through this forwarder.
     */
    private OnMediaListener mediaListener = new OnMediaListener() {
        @Override
        public void onStart() {
            onMediaStart();
        }

        @Override
        public void onPause2() {
            AudioDetailActivity.this.onPause2();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            AudioDetailActivity.this.onPrepared(mp);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AudioDetailActivity.this.onBufferingUpdate(mp, percent);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return AudioDetailActivity.this.onError(mp, what, extra);
        }

        @Override
        public void onStop() {
            onMediaStop();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            AudioDetailActivity.this.onCompletion(mp);
        }
    };

    /**
     * Empty hooks that mediaListener forwards to; onError reports the error as not handled by
     * returning false.
     */
    public void onMediaStart() {

    }

    public void onPause2() {

    }

    public void onPrepared(MediaPlayer mp) {

    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onMediaStop() {

    }

    /**
     * With 4 entries, finishing index 2 moves to 3 and redraws; finishing 3 moves to 4, past the
     * end, so it is set back to 3.
     */
    public void onCompletion(MediaPlayer mp) {
        // 自动播放下一首
        position++;
        // After the last item finishes, position stays at the last index and nothing reloads.
        if(position <= bookDetailList.size() - 1){
        	refreshPlayStatus();
        }else{
        	position = bookDetailList.size() - 1;
        }
    }

	/**
	 * A manual dismissal of the buy prompt closes this screen; other dismissals leave it open.
	 */
	@Override
	public void onDismissed(boolean isManual) {
		// 关闭打赏
		if(isManual){
			finish();
		}
	}

	/**
	 * bookDto must come from the intent before startBuy and loadAudioInfo use its id.
	 * SCREEN_ORIENTATION_SENSOR lets the device rotate, which drives onConfigurationChanged;
	 * popupHelper already exists by then.
	 */
	@Override
	public void initContent() {
		if (!readIntent(getIntent())) {
			// 缺少参数，关闭activity
			finish();
		}else{
			// 打赏
			startBuy("3", bookDto.getBookId(), this);
			
			initPopup();
			
			titleTv.setText(getResources().getString(R.string.home_audio_books_title, 0, 0));
			
			loadAudioInfo();
			
			MediaManager.getInstance().addListener(MediaType.BOOK, mediaListener);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

    @Override
    public void onAlreadyPurchased() {
    	// Plays on the BOOK channel, whose listener initContent registered.
    	MediaManager.getInstance().play(MediaType.BOOK, bookDetailDto.getMusicUrl());
    }

    /**
     * After playing, the book status becomes "3" and every entry's status "0", so the next
     * refreshPlayStatus passes these values to refreshPrice.
     */
    @Override
    public void onBuySuccess() {
        // 重新打开播放
        onAlreadyPurchased();

        // 更新打赏信息
        bookDto.setStatus("3");
        for (BookDetailDto dto : bookDetailList) {
            dto.setStatus("0");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen launched from here that returns 109 triggers purchase(), whatever the request
        // code.
        if (109 == resultCode) {
            purchase();
        }
    }

    @Override
    public void onBackPressed() {
    	Intent intent = new Intent();
		intent.putExtra("com.talviren.bluervoice.EXTRA_AUDIO_DETAIL_DTO", bookDto);
		intent.putExtra("com.talviren.bluervoice.EXTRA_IS_SUBSCRIBE", isCollect);
		setResult(115, intent);
        finish();
    }
    
    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Landscape hides the bottom bar and stretches the cover with FIT_XY; portrait restores
    	// the bar, centers the cover and closes an open popup.
    	super.onConfigurationChanged(newConfig);
    	configuration = newConfig;
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomLayout.setVisibility(View.GONE);
			bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	bottomLayout.setVisibility(View.VISIBLE);
        	bgImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if(popupHelper.isShowing()){
            	popupHelper.dismiss();
            }
        }
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Glide's clearMemory must run on the main thread, hence the check.
		MediaManager.getInstance().removeListener(MediaType.BOOK);
		MediaManager.getInstance().stop();
    	if(Util.isOnMainThread()){
    		Glide.get(getApplicationContext()).clearMemory();
    	}
	}
}
