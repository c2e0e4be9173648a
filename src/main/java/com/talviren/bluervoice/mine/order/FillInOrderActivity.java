/*
 * Order form for one goods item passed as a serializable intent extra. It shows the item, a
 * quantity changed by add and reduce buttons, the total price, and a shipping address stored as
 * JSON in shared preferences. initContent finishes when there are no goods; otherwise it shows
 * them and the address, and onResume reads the address again each time the screen comes back. The
 * buy button sends createOrder and opens OrderDetailActivity with the returned order. A result
 * code of 108 from a launched screen is passed back, and this screen closes.
 */
package com.talviren.bluervoice.mine.order;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.address.AddressEditActivity;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.AddressDto;
import com.talviren.httplib.own.dto.GoodsDto;
import com.talviren.httplib.own.dto.OrderDto;
import com.talviren.httplib.own.response.OrderInfoResponse;
import com.google.gson.Gson;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fill_in_order)
public class FillInOrderActivity extends BaseActivity {

    @ViewInject(R.id.order_not_address_cdv)
    View notAddressView;
    @ViewInject(R.id.order_address_cdv)
    View addressView;
    @ViewInject(R.id.consignee_name_tv)
    TextView consigneeNameTv;
    @ViewInject(R.id.phone_tv)
    TextView phoneTv;
    @ViewInject(R.id.address_tv)
    TextView addressTv;

    @ViewInject(R.id.goods_img_iv)
    ImageView goodsImgIv;
    @ViewInject(R.id.goods_name_tv)
    TextView goodsNameTv;
    @ViewInject(R.id.goods_count_tv)
    TextView goodsCountTv;
    @ViewInject(R.id.all_price_tv)
    TextView allPriceTv;
    @ViewInject(R.id.buy_price_tv)
    TextView buyPriceTv;

    private GoodsDto goods;
    private AddressDto address;

    /**
     * Always two decimals with at least one integer digit: 12.5 gives "12.50" and 0.456 gives
     * "0.46".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * Quantity starts at 1; onChangeCountEvent never lets it drop below 1 and sets no upper bound.
     */
    private int count = 1;
    private Gson gson = new Gson();

    private boolean loadGoodsFromIntent(Intent intent) {
        goods = (GoodsDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_GOODS_DTO");
        return goods != null;
    }

    private void loadAddress() {
        String addressJson = SharePreferenceUtils.getInstance(this).getString("com.talviren.bluervoice.SHARE_ADDRESS_DTO");

        // Reset first, so missing or unparseable JSON leaves no stale address from an earlier
        // read; a parse exception is caught and leaves it null.
        address = null;
        try {
            address = gson.fromJson(addressJson, AddressDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no address, the placeholder card is shown instead of the filled one, and
        // submitOrder refuses to send.
        if (address == null) {
            notAddressView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.GONE);
        } else {
            notAddressView.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);

            consigneeNameTv.setText(
                    getResources().getString(R.string.order_consignee_name, address.getName()));
            phoneTv.setText(address.getPhone());
            // Province, city, area, street and detail are joined without separators, and
            // submitOrder sends this joined text as the address.
            addressTv.setText(address.getProvince() + address.getCity()
                    + address.getArea() + address.getStreet() + address.getAddress());
        }
    }

    private void showGoods() {
        ImageHelper.getInstance().loadImage(this,
                goods.getCoverImg(), R.mipmap.home_coup_icon, goodsImgIv);
        goodsNameTv.setText(goods.getTitle());
        // The unit price is multiplied by the quantity and formatted: a price of 19.9 times 3 is
        // 59.699..., which formats as "59.70". The same text fills both the total and the buy
        // price.
        String price = getResources().getString(R.string.goods_price,
                priceFormat.format(goods.getPrice() * count));
        allPriceTv.setText(price);
        buyPriceTv.setText(price);

        goodsCountTv.setText(String.valueOf(count));
    }

    @Event({R.id.add_iv, R.id.reduce_iv})
    private void onChangeCountEvent(View view) {
        switch (view.getId()) {
            case R.id.add_iv:
                ++count;
                break;
            case R.id.reduce_iv:
                --count;
                // Decrement, then clamp: reducing from 1 gives 0, which is reset to 1. showGoods
                // then redraws the count and the price.
                if (count <= 1) {
                    count = 1;
                }
                break;
        }
        showGoods();
    }

    @Event({R.id.order_not_address_cdv, R.id.order_address_cdv, R.id.buy_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.order_not_address_cdv:
            case R.id.order_address_cdv: {
                // With an address, the edit screen gets it as an extra and is launched for a
                // result; without one, it is launched plainly. Either way, onResume reads the
                // stored address again on return.
                if (address != null) {
                    Intent intent = new Intent();
                    intent.putExtra("com.talviren.bluervoice.EXTRA_ADDRESS_DTO", address);
                    launchActivityForResult(AddressEditActivity.class, intent, 0);
                } else {
                    launchActivity(AddressEditActivity.class);
                }
                break;
            }
            case R.id.buy_tv: {
                submitOrder();
                break;
            }
        }
    }

    private void submitOrder() {
        // Without an address, a toast asks for one and no order is sent.
        if (address == null) {
            showToast("请填写收货地址");
        } else if (UserManager.getInstance().checkLogin(this)) {
            // The address sent is addressTv's text, so it must hold the joined address built in
            // loadAddress.
            HttpHelper.getGoodsRequest().createOrder(
                    UserManager.getInstance().getToken(),
                    goods.getGoodsId(), address.getName(),
                    address.getPhone(), addressTv.getText().toString().trim(),
                    count,
                    new ResultCallback<OrderInfoResponse>(this) {
                        @Override
                        public void onResultSuccess(OrderInfoResponse response) {
                            super.onResultSuccess(response);

                            OrderDto orderDto = response.getOrderInfo();
                            // If the response carries no order, nothing more happens.
                            if (orderDto != null) {
                                Intent intent = new Intent();
                                intent.putExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO", orderDto);
                                // Launched for a result, so a 108 result from the order detail
                                // reaches onActivityResult here.
                                launchActivityForResult(OrderDetailActivity.class, intent, 0);
                            }
                        }
                    });
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.order_fill_in_order));
        if (!loadGoodsFromIntent(getIntent())) {
            finish();
        } else {
            showGoods();
            loadAddress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 108 is handled: it is passed on to this screen's caller and the screen
        // closes. Any other code, and the request code, are ignored.
        if (108 == resultCode) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored address again each time the screen returns to the foreground, so an
        // address stored while away is shown.
        loadAddress();
    }
}
