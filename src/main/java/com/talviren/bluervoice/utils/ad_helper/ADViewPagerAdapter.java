/*
 * Supplies the pages of an image carousel to a ViewPager, built from either drawable resource IDs
 * or image URLs. setImageResources or setImageUrls clears the current pages, builds one view per
 * image, repeats the whole set while there are two to seven views, and then notifies the pager.
 * With more than one view the pager sees 32767 positions. instantiateItem maps each position onto
 * the stored views by remainder, so a few views serve a long scroll in both directions. A click on
 * any copy reports that image's index in the input array to the listener.
 */
package com.talviren.bluervoice.utils.ad_helper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talviren.bluervoice.R;
import com.talviren.httplib.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ADViewPagerAdapter extends PagerAdapter {
    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    private List<View> views;
    private OnItemClickListener itemClickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Last container passed to instantiateItem, kept so that loading new images can also remove
     * the old pages from it.
     */
    private ViewGroup container;

    public ADViewPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.views = new ArrayList<>();
    }

    /*******
     * 添加界面入口
     * 添加指定资源文件的页
     * 添加完成后递归判断来添加是否满足滚动条件
     */
    private void addResourceViews(int[] imageResIds, boolean isAppConfig) {

        for (int i = 0; i < imageResIds.length; i++) {
            addItemView(null, imageResIds[i], isAppConfig, i);
        }

        // Repeats the full set until there are at least 8 views, so neighbouring positions map to
        // different view objects; 3 images give 3, 6, then 9 views, 2 images give 8, and 0 or 1
        // image adds no copies.
        if (views.size() > 1 && views.size() < 8) {
            addResourceViews(imageResIds, isAppConfig);
        }
    }

    private void addUrlViews(String[] imageUrls, boolean isAppConfig) {
        for (int i = 0; i < imageUrls.length; i++) {
            addItemView(imageUrls[i], -1, isAppConfig, i);
        }

        if (views.size() > 1 && views.size() < 8) {
            addUrlViews(imageUrls, isAppConfig);
        }
    }

    /**
     * An imageResId of -1 or a null imageUrl means that source is not used; index is the position
     * in the caller's array, so every copy of an image reports the same index.
     */
    private void addItemView(String imageUrl, int imageResId, boolean isAppConfig, final int index) {
        View view;
        ImageView imageView;
        if (isAppConfig) {
            view = inflater.inflate(R.layout.item_ad_img_view, null);
            imageView = (ImageView) view.findViewById(R.id.img_iv);
        } else {
            imageView = new ImageView(context);
            view = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (imageResId != -1) {
            imageView.setImageResource(imageResId);
        }
        if (imageUrl != null) {
            ImageHelper.getInstance().displayImage(context, imageUrl, R.mipmap.home_banner_icon, imageView);
        }
        // The listener field is read at click time, so a listener set after the views are built
        // still receives clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(index);
                }
            }
        });
        views.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        // Wraps the virtual position onto the stored views, e.g. position 16384 with 9 views uses
        // view 16384 % 9 = 4.
        View view = views.get(position % views.size());
        // A view can have only one parent, so a reused view is detached from its earlier container
        // before being added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 适配本地资源
     */
    public void setImageResources(int[] imageResIds, boolean isAppConfig) {
        if (imageResIds != null && views != null) {
            views.clear();
            if (container != null) {
                container.removeAllViews();
            }
            addResourceViews(imageResIds, isAppConfig);
            // 刷新数据
            notifyDataSetChanged();
        }
    }


    /**
     * 适配网络资源
     */
    public void setImageUrls(String[] imageUrls, boolean isAppConfig) {
        if (imageUrls != null && views != null) {
            views.clear();
            if (container != null) {
                container.removeAllViews();
            }
            addUrlViews(imageUrls, isAppConfig);
            // 刷新数据
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Zero or one view is shown as is; with two or more the count is 32767, so the pager can
        // scroll far either way from a middle start.
        return views.size() <= 1 ? views.size() : 32767;
    }
}
