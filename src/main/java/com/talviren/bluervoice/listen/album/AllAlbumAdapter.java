/*
 * Fills a RecyclerView with album cards from the AlbumDto items held by ListBaseAdapter. The
 * constructor computes one square cover size from the screen width. onCreateViewHolder inflates
 * item_pop_album_view. onBindViewHolder applies the cover size, loads the cover through
 * ImageHelper, and sets the title, play count and a paid-status label. ViewHolder fields are
 * filled by xUtils view injection, so their ids must exist in the inflated layout.
 */
package com.talviren.bluervoice.listen.album;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.AlbumDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页 -- 专辑
 *
 */
public class AllAlbumAdapter extends ListBaseAdapter<AlbumDto>
{

	private Context context;
	private LayoutInflater inflater;
	//item的宽度
	private int itemWidth;

	public AllAlbumAdapter(Context context)
	{
		this.context = context;
		//添加解析器
		inflater = LayoutInflater.from(context);
		// Must run after context is assigned, since initItemWidth reads it through getContext.
		initItemWidth();
	}

	//获取上下问对象
	private Context getContext()
	{
		return context;
	}
	//初始化专辑封面的宽度
	private void initItemWidth()
	{
		// Three covers share the screen width minus 40dp. If ViewUtil.dp2px turns 40dp into 120px,
		// a 1080px-wide screen gives (1080 - 120) / 3 = 320, so each cover is 320 by 320.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		//获取屏幕宽度
		int screenWidth = wm.getDefaultDisplay().getWidth();
        //设置宽度 = (屏幕宽度 - 40dp) / 3
		itemWidth = (int) ((screenWidth - ViewUtil.dp2px(getContext(), 40f)) / 3f);
	}


	/**
	 * 创建ViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = inflater.inflate(R.layout.item_pop_album_view, parent, false);
		return new ViewHolder(view);
	}
	//向ViewHodler填入数据
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		super.onBindViewHolder(viewHolder, position);
		// Only this adapter's own ViewHolder is filled here; any other holder type keeps just what
		// the base call bound.
		if(viewHolder instanceof ViewHolder)
		{
			//获取到ViewHolder
			ViewHolder holder = (ViewHolder) viewHolder;
			//设置专辑封面的宽度与高度
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			// A fresh square LayoutParams is set on every bind, so each recycled card gets the
			// itemWidth computed once in the constructor.
			holder.albumCardView.setLayoutParams(params);
			//获取到专辑数据
			AlbumDto data = items.get(position);

			//加载封面图片
			ImageHelper.getInstance().loadImage(getContext(), data.getCoverImgUrl(), R.mipmap.home_album_icon, holder.albumImage);
			//设置专辑标题
			holder.titleText.setText(data.getTitle());
			//设置播放次数
			holder.playCountText.setText(String.valueOf(data.getPlayCount()));


			//加载标签
			String status = data.getStatus();
			//专辑是否收费  1 免费  2 收费  3 付费
			if("1".equals(status))
			{
				// Every branch sets the label's visibility because holders are recycled; a row
				// bound earlier as paid would otherwise keep its visible label. Status "2" shows
				// the label selected with the not-free text, "3" shows it unselected with the
				// charges-paid text, and "1", null or any other value hides it.
				holder.freeLabelText.setVisibility(View.GONE);
			}
			else if("2".equals(status))
			{
				holder.freeLabelText.setVisibility(View.VISIBLE);
				holder.freeLabelText.setSelected(true);
				holder.freeLabelText.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
			}
			else if("3".equals(status))
			{
				holder.freeLabelText.setVisibility(View.VISIBLE);
				holder.freeLabelText.setSelected(false);
				holder.freeLabelText.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
			}
			else
			{
				holder.freeLabelText.setVisibility(View.GONE);
			}

		}
	}
	//view holder
	class ViewHolder extends RecyclerView.ViewHolder
	{
		//专辑封面图
		@ViewInject(R.id.album_img_iv)
		ImageView albumImage;
		//cardView
		@ViewInject(R.id.album_cardview)
		CardView albumCardView;
		//播放次数
		@ViewInject(R.id.album_play_count_tv)
		TextView playCountText;
		//专辑标题
		@ViewInject(R.id.album_title_tv)
		TextView titleText;
		//是否免费标签
		@ViewInject(R.id.is_free_tv)
		TextView freeLabelText;

		public ViewHolder(View view)
		{
			super(view);
			// Binds the @ViewInject fields to views found in the item view; before this call they
			// are null.
			x.view().inject(this, view);
		}
	}
}
