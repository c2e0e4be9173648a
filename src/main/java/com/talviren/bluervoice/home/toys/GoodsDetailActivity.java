/*
 * Shows one product passed in the intent as a GoodsDto and lets the user buy it. initContent reads
 * the extra and finishes the screen when it is missing. Otherwise showGoodsDetail fills an image
 * pager, the name, the description, the current and struck-through original prices, an HTML body
 * in the WebView and the pay price. The buy button forwards the same GoodsDto to
 * FillInOrderActivity, and onActivityResult may close this screen when that screen returns.
 */
package com.talviren.bluervoice.home.toys;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.mine.order.FillInOrderActivity;
import com.talviren.bluervoice.utils.WebViewUtils;
import com.talviren.bluervoice.utils.ad_helper.ViewPagerHelper;
import com.talviren.httplib.own.dto.GoodsDto;
import com.talviren.httplib.own.dto.GoodsImgDto;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends BaseActivity {

    @ViewInject(R.id.goods_detail_viewpager)
    ViewPager viewPager;

    @ViewInject(R.id.viewGroup)
    ViewGroup indicatorContainer;

    @ViewInject(R.id.name_tv)
    TextView nameView;

    @ViewInject(R.id.desc_tv)
    TextView descView;

    @ViewInject(R.id.price_tv)
    TextView priceView;

    @ViewInject(R.id.original_price_tv)
    TextView originalPriceView;

    @ViewInject(R.id.webview)
    WebView webView;

    @ViewInject(R.id.pay_price_tv)
    TextView payPriceView;

    private ViewPagerHelper viewPagerHelper;

    /**
     * Local drawables the pager falls back on, passed to the helper both when there are no image
     * URLs and alongside real URLs.
     */
    private int[] placeholderIcons;

    /**
     * Always two decimals with at least one integer digit, so 12.5 gives "12.50" and 0.5 gives
     * "0.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    private GoodsDto goodsDto;

    /**
     * Returns false when the intent carries no GoodsDto under the key that ToysMallActivity
     * writes, leaving goodsDto null.
     */
    private boolean readGoodsExtra(Intent intent) {
        goodsDto = (GoodsDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_GOODS_DTO");
        if (goodsDto == null) {
            return false;
        }
        return true;
    }

    private void showGoodsDetail() {
        // Must be filled before initViewPager, which hands this array to the pager helper.
        placeholderIcons = new int[]{
                R.mipmap.goods_detail_img_icon
        };
        initViewPager();

        nameView.setText(goodsDto.getTitle());
        // A null or empty description leaves descView with whatever text the layout gives it.
        if (!TextUtils.isEmpty(goodsDto.getDesc())) {
            descView.setText(goodsDto.getDesc());
        }

        priceView.setText(getResources().getString(R.string.goods_price, priceFormat.format(goodsDto.getPrice())));
        // Draws the original price struck through, next to the current price.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceView.setText(getResources().getString(R.string.goods_price, priceFormat.format(goodsDto.getOriPrice())));

        WebViewUtils.loadHtml(goodsDto.getContent(), webView);

        payPriceView.setText(getResources().getString(R.string.goods_price, priceFormat.format(goodsDto.getPrice())));
    }

    private void initViewPager() {
        viewPagerHelper = new ViewPagerHelper(this, viewPager, indicatorContainer);
        List<GoodsImgDto> imgDtoList = goodsDto.getGoodsImgList();
        // With no image list the pager shows only the placeholder and auto-play is never started.
        // Otherwise each image URL is copied in list order, and the pager turns every 5000 ms.
        if (imgDtoList == null || imgDtoList.isEmpty()) {
            viewPagerHelper.setImages(null, placeholderIcons, false,
                    R.drawable.home_point_nor_shape, R.drawable.home_point_pre_shape);
        } else {
            String[] urls = new String[imgDtoList.size()];
            for (int i = 0; i < imgDtoList.size(); i++) {
                urls[i] = imgDtoList.get(i).getImgUrl();
            }
            viewPagerHelper.setImages(urls, placeholderIcons, false,
                    R.drawable.home_point_nor_shape, R.drawable.home_point_pre_shape);
            viewPagerHelper.startAutoPlay(5000);
        }
    }

    @Event(value = {
            R.id.buy_now_tv
    })
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.buy_now_tv: {
                Intent intent = new Intent();
                // Forwards the same GoodsDto under the same extra key, with request code 0.
                intent.putExtra("com.talviren.bluervoice.EXTRA_GOODS_DTO", goodsDto);
                launchActivityForResult(FillInOrderActivity.class, intent, 0);
                break;
            }
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.goods_detail));
        rhythmView.setVisibility(View.GONE);

        // Returns right after finish() so that showGoodsDetail never runs with a null goodsDto.
        if (!readGoodsExtra(getIntent())) {
            finish();
            return;
        }
        showGoodsDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order screen returns 108 when this page should close as well
        if (108 == resultCode) {
            finish();
        }
    }
}
