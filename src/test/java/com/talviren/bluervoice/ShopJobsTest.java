/*
 * Drives the app's shop, address, order, wallet, paid-video and QR-scan screens under Robolectric,
 * starting each job from the screen where a user opens it and checking both the visible texts and
 * what the server then reports. Steps such as openMallFrom, buyNow and fillAddress chain clicks,
 * each returning the activity that ends up on top, so one step's result is the next step's input.
 * ask reads the server's JSON using the token UserManager holds, so a test must log in before it
 * queries serverOrder or serverWallet. click, tap, clickText and pickPicture all go through pace,
 * which keeps taps at least 400 ms apart using the shared lastTap field.
 */
package com.talviren.bluervoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talviren.bluervoice.home.scan.ScanActivity;
import com.talviren.bluervoice.home.toys.GoodsDetailActivity;
import com.talviren.bluervoice.home.toys.ToysMallActivity;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.home.video.VideoPlayActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.mine.address.AddressActivity;
import com.talviren.bluervoice.mine.address.AddressEditActivity;
import com.talviren.bluervoice.mine.order.FillInOrderActivity;
import com.talviren.bluervoice.mine.order.LogisticsActivity;
import com.talviren.bluervoice.mine.order.OrderActivity;
import com.talviren.bluervoice.mine.order.OrderDetailActivity;
import com.talviren.bluervoice.mine.order.PayActivity;
import com.talviren.bluervoice.mine.payment.PaymentDetailActivity;
import com.talviren.bluervoice.mine.wallet.FundDetailActivity;
import com.talviren.bluervoice.mine.wallet.WalletActivity;
import com.talviren.bluervoice.mine.wallet.WalletPayActivity;
import com.talviren.bluervoice.mine.wallet.WithdrawalActivity;
import com.talviren.httplib.own.dto.OrderDto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Shop, orders, wallet and payment jobs, each from the screen the app opens it from. Alipay and
 * WeChat answer unpaid; only the test's own calls (markPaid, markRechargePaid and the pay-success
 * broadcast) make a payment.
 */
public class ShopJobsTest extends AppTestBase {

    /**
     * Action that the payment screens listen for on LocalBroadcastManager; tests send it only
     * after marking the payment on the server, so the app sees a paid state when it reloads.
     */
    private static final String PAY_SUCCESS = "com.talviren.bluervoice.ACTION_PAY_SUCCESS";

    // ---- 1. toy mall, order form, order ----

    @Test
    public void aToyBoughtInTheMallBecomesAnUnpaidOrder() {
        Activity form = buyNow(openMall(), "儿童护耳耳机");
        assertTrue(AppHost.visibleTexts(form).contains("请填写收货地址"));
        // click returns the address edit screen; fillAddress saves it, and the form then shows the
        // consignee and the full region plus street.
        fillAddress(click(form, R.id.order_not_address_cdv), "张三", "13912345678", "天河路1号");
        assertEquals("收货人：张三", text(form, R.id.consignee_name_tv));
        assertEquals("广东省广州市天河区石牌街道天河路1号", text(form, R.id.address_tv));
        assertEquals("¥99.00", text(form, R.id.buy_price_tv));
        // One more item doubles the total: 1 × 99.00 becomes 2 × 99.00 = 198.00.
        click(form, R.id.add_iv);
        assertEquals("2", text(form, R.id.goods_count_tv));
        assertEquals("¥198.00", text(form, R.id.buy_price_tv));
        click(form, R.id.buy_tv);
        // runUntil, not a fixed run, because the order is created by a server round trip before
        // the detail screen opens.
        OrderDetailActivity detail = host.runUntil(OrderDetailActivity.class);
        assertEquals("待付款", text(detail, R.id.order_status_tv));
        assertEquals("¥198.00", text(detail, R.id.buy_price_tv));
        assertEquals("广东省广州市天河区石牌街道天河路1号", text(detail, R.id.address_tv));
        assertEquals("去支付", text(detail, R.id.pay_tv));
        // back closes the order, its form and the goods page: the mall again
        assertTrue(host.back() instanceof ToysMallActivity);
        // The detail activity is still readable after back; its intent carries the OrderDto whose
        // id is used to query the server.
        JsonObject order = serverOrder(orderOf(detail).getOrderId());
        assertEquals(2, order.get("count").getAsInt());
        assertEquals("13912345678", order.get("userPhone").getAsString());
    }

    @Test
    public void anOrderNeedsAnAddressAndTheAddressAllItsParts() {
        Activity form = buyNow(openMall(), "儿童护耳耳机");
        // Buying with no address shows a toast and stays on the form.
        click(form, R.id.buy_tv);
        waitForToast("请填写收货地址");
        Activity edit = click(form, R.id.order_not_address_cdv);
        type(edit, R.id.name_et, "张三");
        type(edit, R.id.phone_et, "13912345678");
        // Name and phone are filled but no region: the region check fires before the street check,
        // as the toast order shows.
        click(edit, R.id.top_right_btn);
        waitForToast("请选择地区");
        pickFirstRegion(edit);
        click(edit, R.id.top_right_btn);
        waitForToast("请填写详细地址");
        // Every failed save leaves the edit screen on top.
        assertSame(edit, host.top());
    }

    // ---- 2. shipping address ----

    @Test
    public void anAddressAddedFromMineIsOnTheOrderFormAndEditedThere() {
        MainActivity main = logIn();
        click(main, R.id.tab_mine_rb);
        Activity list = click(main, R.id.mine_address_tv);
        assertTrue(list instanceof AddressActivity);
        Activity edit = click(list, R.id.add_iv);
        assertEquals("添加收货地址", text(edit, R.id.title_tv));
        fillAddress(edit, "李四", "13987654321", "文三路5号");
        // Saving from the address list returns to that list, not to an order form.
        assertSame(list, host.top());
        host.back();

        // The form picks up the saved address without any address step.
        Activity form = buyNow(openMallFrom(main), "绘本套装（10册）");
        assertEquals("收货人：李四", text(form, R.id.consignee_name_tv));
        // With an address present, the form shows a different card (order_address_cdv) that opens
        // the editor prefilled.
        edit = click(form, R.id.order_address_cdv);
        assertEquals("编辑收货地址", text(edit, R.id.title_tv));
        assertEquals("文三路5号", text(edit, R.id.address_detail_et));
        type(edit, R.id.name_et, "王五");
        // Only the name changes; the phone kept from the first save is checked below.
        click(edit, R.id.top_right_btn);
        assertSame(form, host.top());
        assertEquals("收货人：王五", text(form, R.id.consignee_name_tv));
        assertEquals("13987654321", text(form, R.id.phone_tv));
    }

    // ---- 3. orders ----

    @Test
    public void aShippedOrderShowsItsLogisticsAndIsConfirmedReceived() {
        OrderDetailActivity placed = placeOrder();
        int orderId = orderOf(placed).getOrderId();
        // Both state changes are made directly on the server, so the app only learns of them by
        // reloading.
        server().markPaid(orderId);
        server().shipOrder(orderId);
        // Back from the order detail lands on a screen with the my-orders entry, which opens the
        // order list.
        Activity orders = click(host.back(), R.id.my_order_tv);
        assertTrue(orders instanceof OrderActivity);
        // The list loads from the server; 300 ms of host time lets the reply arrive before its
        // texts are read.
        host.run(300);
        assertTrue(AppHost.visibleTexts(orders).contains("已发货"));

        Activity detail = clickText(orders, "儿童护耳耳机");
        assertEquals("已发货", text(detail, R.id.order_status_tv));
        // For a shipped order the same button reads as a logistics link instead of a pay button.
        assertEquals("查看物流", text(detail, R.id.pay_tv));
        Activity logistics = click(detail, R.id.pay_tv);
        assertTrue(logistics instanceof LogisticsActivity);
        host.run(300);
        assertEquals("物流状态：运输中", text(logistics, R.id.status_tv));
        assertEquals("顺丰速运", text(logistics, R.id.company_tv));
        assertTrue(AppHost.visibleTexts(logistics).contains("快件已揽收，正在发往目的地"));
        host.back();

        // logistics_tv confirms receipt; the detail refreshes to completed and the server reports
        // status "6".
        click(detail, R.id.logistics_tv);
        host.run(300);
        assertEquals("已完成", text(detail, R.id.order_status_tv));
        assertEquals("6", serverOrder(orderId).get("status").getAsString());
        // The order list, shown again, reflects the completed state.
        assertSame(orders, host.back());
        assertTrue(AppHost.visibleTexts(orders).contains("已完成"));
    }

    // ---- 4. paying an order ----

    @Test
    public void anOrderStaysUnpaidUntilThePaymentIsReallyMade() {
        OrderDetailActivity detail = placeOrder();
        int orderId = orderOf(detail).getOrderId();
        Activity pay = click(detail, R.id.pay_tv);
        assertTrue(pay instanceof PayActivity);
        // The pay screen shows the amount without the currency sign used elsewhere.
        assertEquals("99.00", text(pay, R.id.price_tv));
        click(pay, R.id.alipay_tv);
        waitForToast("支付失败");
        // WeChat gives no toast; the screen stays and the server still reports status "1", unpaid.
        click(pay, R.id.wechat_pay_tv);
        host.run(500);
        assertSame(pay, host.top());
        assertEquals("1", serverOrder(orderId).get("status").getAsString());

        server().markPaid(orderId);
        // Only after markPaid does the broadcast close the pay screen, leaving the detail, which
        // then shows paid.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(PAY_SUCCESS));
        assertSame(detail, host.run(300));
        assertEquals("已付款", text(detail, R.id.order_status_tv));
    }

    // ---- 5. wallet: recharge, withdraw, fund history ----

    @Test
    public void aRechargeIsCreditedOnlyWhenPaid() {
        WalletActivity wallet = openWallet(logIn());
        // The gold shown on the wallet screen is the server's balance field.
        int gold = serverWallet().get("balance").getAsInt();
        assertEquals(String.valueOf(gold), text(wallet, R.id.gold_tv));
        Activity recharge = click(wallet, R.id.wallet_pay_cdv);
        assertTrue(recharge instanceof WalletPayActivity);
        // Gold is ten per yuan: the default 6 yuan gives 60, choosing 30 yuan gives 300.
        assertEquals("应付金额：6元（60金币）", text(recharge, R.id.amount_payable_tv));
        clickText(recharge, "30元");
        assertEquals("应付金额：30元（300金币）", text(recharge, R.id.amount_payable_tv));
        click(recharge, R.id.alipay_tv);
        waitForToast("支付失败");
        assertSame(recharge, host.top());
        // A failed payment leaves the balance unchanged.
        assertEquals(gold, serverWallet().get("balance").getAsInt());

        // Marks the pending recharge of this phone paid; the broadcast then returns to the wallet,
        // which reloads gold + 300.
        server().markRechargePaid(PHONE);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(PAY_SUCCESS));
        assertSame(wallet, host.run(300));
        assertEquals(String.valueOf(gold + 300), text(wallet, R.id.gold_tv));
    }

    @Test
    public void withdrawingSendsTheCodeAndTakesThePoints() {
        WalletActivity wallet = openWallet(logIn());
        // points is a double, so the screen text compares with String.valueOf, for example 100.0
        // rather than 100.
        double points = serverWallet().get("points").getAsDouble();
        assertEquals(String.valueOf(points), text(wallet, R.id.fortunella_venosa_tv));
        PopupWindow popup = openWithdrawal(wallet, "20");
        View form = popup.getContentView();
        String account = "zhangsan@example.com";
        ((TextView) form.findViewById(R.id.account_et)).setText(account);
        ((TextView) form.findViewById(R.id.name_et)).setText("张三");
        // Asks the server for a code; after 300 ms the server has stored it and lastCode reads it
        // back for this account.
        tap(form.findViewById(R.id.get_code_tv));
        host.run(300);
        ((TextView) form.findViewById(R.id.code_et)).setText(server().lastCode(account));
        tap(form.findViewById(R.id.submit_tv));
        assertSame(wallet, host.run(300));
        // The 20 withdrawn points are gone from the wallet as shown.
        assertEquals(String.valueOf(points - 20), text(wallet, R.id.fortunella_venosa_tv));

        Activity funds = click(wallet, R.id.wallet_consume_detail_cdv);
        assertTrue(funds instanceof FundDetailActivity);
        // Selects the points tab of the fund history by its label before reading the entries.
        clickText(funds, "金桔");
        host.run(300);
        assertTrue(AppHost.visibleTexts(funds).contains("提现到支付宝 " + account));
        // The entry names the payout account and shows the amount with two decimals.
        assertTrue(AppHost.visibleTexts(funds).contains("-20.00"));
    }

    @Test
    public void aWrongCodeOrTooManyPointsWithdrawNothing() {
        WalletActivity wallet = openWallet(logIn());
        double points = serverWallet().get("points").getAsDouble();
        Activity withdrawal = click(wallet, R.id.wallet_withdrawal_cdv);
        // One point more than the balance, for example 101.0 when 100.0 is held; the screen
        // refuses with a toast and opens no popup.
        type(withdrawal, R.id.money_et, String.valueOf(points + 1));
        click(withdrawal, R.id.submit_tv2);
        waitForToast("提现金额超出可提现余额");

        View form = openWithdrawal(wallet, "20").getContentView();
        ((TextView) form.findViewById(R.id.account_et)).setText(PHONE);
        ((TextView) form.findViewById(R.id.name_et)).setText("张三");
        tap(form.findViewById(R.id.get_code_tv));
        host.run(300);
        String code = server().lastCode(PHONE);
        ((TextView) form.findViewById(R.id.code_et)).setText(code.equals("000000") ? "111111" : "000000");
        tap(form.findViewById(R.id.submit_tv));
        host.run(300);
        waitForToast("验证码错误");
        // A wrong code keeps the withdrawal screen up and takes no points, checked with zero
        // tolerance.
        assertTrue(host.top() instanceof WithdrawalActivity);
        assertEquals(points, serverWallet().get("points").getAsDouble(), 0);
    }

    // ---- 6. buying paid content with gold ----

    @Test
    public void enoughGoldBuysAnEpisodeAndTheBuyIsInTheHistories() {
        MainActivity main = logIn();
        int gold = serverWallet().get("balance").getAsInt();
        Activity video = openVideo(main, "恐龙大冒险");
        // Episode 2 is paid content, so tapping it opens a confirm dialog instead of playing.
        clickText(video, "2");
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals("确认购买", ((TextView) buy.findViewById(R.id.confirm_content_tv)).getText().toString());
        tap(buy.findViewById(R.id.confirm_tv));
        host.run(300);
        waitForToast("购买成功");
        // The episode costs 5 gold, taken from the server balance.
        assertEquals(gold - 5, serverWallet().get("balance").getAsInt());
        // bought: the episode now plays instead of asking to buy
        assertTrue(clickText(video, "2") instanceof VideoPlayActivity);
        host.back();
        // Two backs leave the player and the video detail, returning to the main screen.
        host.back();
        WalletActivity wallet = openWallet(main);
        assertEquals(String.valueOf(gold - 5), text(wallet, R.id.gold_tv));
        Activity funds = click(wallet, R.id.wallet_consume_detail_cdv);
        host.run(300);
        // The purchase shows up in the fund history of the wallet.
        assertTrue(AppHost.visibleTexts(funds).contains("购买视频《恐龙大冒险》"));
        host.back();
        host.back();
        // openWallet left the mine tab selected, so the payment-details entry is on screen.
        Activity payments = click(main, R.id.mine_pay_detail_tv);
        assertTrue(payments instanceof PaymentDetailActivity);
        host.run(300);
        assertTrue(AppHost.visibleTexts(payments).contains("购买视频《恐龙大冒险》"));
    }

    @Test
    public void tooLittleGoldRechargesThenBuys() {
        // A second account whose gold runs short after one purchase.
        MainActivity main = logIn("13800000002", PASSWORD);
        Activity video = openVideo(main, "趣味数学课");
        // Buys an episode of another video first; the balance left, 2, is checked below and is
        // less than the 5 this episode costs.
        clickText(video, "2");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        host.run(300);
        host.back();
        video = openVideo(main, "恐龙大冒险");
        clickText(video, "2");
        Dialog buy = ShadowDialog.getLatestDialog();
        // With too little gold the dialog offers recharge-and-buy instead of a plain confirm.
        assertEquals("充值并购买", ((TextView) buy.findViewById(R.id.confirm_content_tv)).getText().toString());
        tap(buy.findViewById(R.id.confirm_tv));
        // Confirming opens the recharge screen at once; nothing is spent yet.
        Activity recharge = host.run(0);
        assertTrue(recharge instanceof WalletPayActivity);
        assertEquals(2, serverWallet().get("balance").getAsInt());

        // the recharge paid, the screen that offered the episode buys it
        click(recharge, R.id.alipay_tv);
        waitForToast("支付失败");
        server().markRechargePaid("13800000002");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(PAY_SUCCESS));
        // After the recharge is paid, the recharge screen closes and the video screen performs the
        // buy.
        assertSame(video, host.run(300));
        waitForToast("购买成功");
        // 2 + 60 - 5 = 57: the default 6-yuan recharge adds 60 gold and the episode takes 5.
        assertEquals(2 + 60 - 5, serverWallet().get("balance").getAsInt());
        assertTrue(clickText(video, "2") instanceof VideoPlayActivity);
    }

    // ---- 7. QR scan from a gallery picture ----

    @Test
    public void aPlainTextCodeIsOfferedToCopy() throws Exception {
        ScanActivity scan = openScan();
        // Mixed non-ASCII and ASCII text checks that the decoded content round-trips.
        pickPicture(scan, qrPicture("蓝声 hello"));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertTrue(find(result.getWindow().getDecorView(), "蓝声 hello") != null);
        // The positive button copies the decoded text to the clipboard.
        tap(((AlertDialog) result).getButton(Dialog.BUTTON_POSITIVE));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("蓝声 hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("已复制到剪贴板");
    }

    @Test
    public void appCodesAreCheckedAndOtherPicturesFail() throws Exception {
        ScanActivity scan = openScan();
        // a goods code is taken: no text to copy, no complaint
        pickPicture(scan, qrPicture("{\"type\":\"1\",\"id\":61}"));
        // No AlertDialog and no toast: the goods code is handled without a result dialog or error.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(latestToast());
        // Type "3" is not accepted, giving the invalid-code toast.
        pickPicture(scan, qrPicture("{\"type\":\"3\",\"id\":5}"));
        waitForToast("无效的二维码");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // A picture with no code drawn in it, so decoding finds nothing.
        File plain = File.createTempFile("plain", ".png");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPicture(scan, plain);
        waitForToast("未能识别二维码");
    }

    // ---- steps ----

    private Activity openMall() {
        // Logs in with the base class's default account.
        return openMallFrom(logIn());
    }

    /** Mine, my devices, buy a device: the toy mall. */
    private Activity openMallFrom(MainActivity main) {
        click(main, R.id.tab_mine_rb);
        Activity devices = click(main, R.id.mine_device_tv);
        // Lets the device list load before its buy button is used.
        host.run(300);
        Activity mall = click(devices, R.id.buy_device_cdv);
        assertTrue(mall instanceof ToysMallActivity);
        // Runs until the mall's goods load and returns the top screen, the mall.
        return host.run(300);
    }

    /** From the mall: the goods page of this toy, then its order form. */
    private Activity buyNow(Activity mall, String toy) {
        Activity goods = clickText(mall, toy);
        assertTrue(goods instanceof GoodsDetailActivity);
        assertEquals(toy, text(goods, R.id.name_tv));
        Activity form = click(goods, R.id.buy_now_tv);
        assertTrue(form instanceof FillInOrderActivity);
        return form;
    }

    /** An order of one pair of earmuffs with an address: its detail page. */
    private OrderDetailActivity placeOrder() {
        Activity form = buyNow(openMall(), "儿童护耳耳机");
        fillAddress(click(form, R.id.order_not_address_cdv), "张三", "13912345678", "天河路1号");
        click(form, R.id.buy_tv);
        return host.runUntil(OrderDetailActivity.class);
    }

    /**
     * Works only on screens opened with this extra; other screens return null.
     */
    private static OrderDto orderOf(Activity detail) {
        return (OrderDto) detail.getIntent().getSerializableExtra("com.talviren.bluervoice.EXTRA_ORDER_DTO");
    }

    /** On the address form: name, phone, the first region the picker offers, the street; saves. */
    private void fillAddress(Activity edit, String name, String phone, String street) {
        assertTrue(edit instanceof AddressEditActivity);
        type(edit, R.id.name_et, name);
        type(edit, R.id.phone_et, phone);
        pickFirstRegion(edit);
        type(edit, R.id.address_detail_et, street);
        // Saves; where the app goes next is checked by the caller.
        click(edit, R.id.top_right_btn);
    }

    private void pickFirstRegion(Activity edit) {
        click(edit, R.id.address_rlt);
        // The region picker has four levels; each shows a dialog with a list, the first row is
        // taken, and run(0) lets the next level's dialog appear.
        for (int level = 0; level < 4; level++) {
            ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // These item clicks bypass pace; getChildAt(0) needs the list laid out with at least
            // one row.
            list.performItemClick(list.getChildAt(0), 0, 0);
            host.run(0);
        }
    }

    private WalletActivity openWallet(MainActivity main) {
        click(main, R.id.tab_mine_rb);
        click(main, R.id.mine_wallet_tv);
        // runUntil because the wallet opens after the mine tab switch settles; the extra 300 ms
        // loads the balances.
        WalletActivity wallet = host.runUntil(WalletActivity.class);
        host.run(300);
        return wallet;
    }

    /** Withdraw, this many points: the popup asking for the Alipay account. */
    private PopupWindow openWithdrawal(WalletActivity wallet, String points) {
        Activity withdrawal = click(wallet, R.id.wallet_withdrawal_cdv);
        assertTrue(withdrawal instanceof WithdrawalActivity);
        type(withdrawal, R.id.money_et, points);
        click(withdrawal, R.id.submit_tv2);
        // The popup is found through the application shadow, as it is not part of the activity's
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Home: the video of this title from the home grid. */
    private Activity openVideo(MainActivity main, String title) {
        click(main, R.id.tab_home_rb);
        // Lets the home grid load before searching it for the title.
        host.run(300);
        Activity video = clickText(main, title);
        assertTrue(video instanceof VideoDetailActivity);
        return host.run(300);
    }

    private ScanActivity openScan() {
        // Permissions are granted first so the scan screen opens without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = logIn();
        click(main, R.id.tab_home_rb);
        // The home screen's sidebar button opens the scanner; the cast fails the test if anything
        // else opens.
        return (ScanActivity) click(main, R.id.sidebar_iv);
    }

    /** Taps the gallery button and plays the gallery: the picture picked is this file. */
    private void pickPicture(ScanActivity scan, File picture) {
        pace();
        scan.findViewById(R.id.title_right_text).performClick();
        // Robolectric records the gallery intent instead of launching anything; the test checks it
        // is a pick.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's URI, as a gallery would.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A full second of host time lets the picture be decoded and its result shown.
        host.run(1000);
    }

    private static File qrPicture(String content) throws Exception {
        // A 300 × 300 QR matrix; the UTF-8 hint makes non-ASCII content encode as the decoder
        // expects.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules become black pixels, the rest white; matrix.get takes column then
                // row.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void waitForToast(String toast) {
        // Polls on the wall clock for up to 10 s, advancing the host 100 ms at a time; the final
        // assert then shows the last toast seen if it never matched.
        long end = System.currentTimeMillis() + 10000;
        while (!toast.equals(latestToast()) && System.currentTimeMillis() < end) {
            host.run(100);
        }
        assertEquals(toast, latestToast());
    }

    // ---- what the server holds ----

    private static JsonObject serverOrder(int orderId) {
        // The order detail response nests the order under orderInfo.
        return ask("/app/order/detail", "orderId=" + orderId).getAsJsonObject("orderInfo");
    }

    private static JsonObject serverWallet() {
        return ask("/app/user/wallet/query", "").getAsJsonObject("userWalletInfo");
    }

    private static JsonObject ask(String path, String query) {
        // The token comes from the logged-in user; query follows an ampersand, so an empty query
        // leaves a trailing one.
        try (InputStream in = new URL(server().baseUrl() + path + "?token=" + UserManager.getInstance().getToken()
                + "&" + query).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // Any I/O failure fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    // ---- tapping ----

    /** xUtils drops a click that comes within 300 ms of the one before; a person is slower. */
    private long lastTap;

    private void pace() {
        // For example, a last tap at 1000 ms and now 1250 ms gives wait 150, so the host runs 150
        // ms; the first call, with lastTap 0, never waits.
        long wait = lastTap + 400 - System.currentTimeMillis();
        if (wait > 0) {
            host.run(wait);
        }
        // Recorded after the wait, so the next tap is spaced from this one.
        lastTap = System.currentTimeMillis();
    }

    @Override
    protected Activity click(Activity activity, int id) {
        pace();
        return super.click(activity, id);
    }

    private Activity tap(View view) {
        pace();
        view.performClick();
        // Runs queued work and returns the activity now on top.
        return host.run(0);
    }

    /** Taps the list row (or the view itself) that shows this text. */
    private Activity clickText(Activity activity, String text) {
        // Searches only shown views; the error lists the visible texts to show what was there
        // instead.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity + ": " + AppHost.visibleTexts(activity));
        }
        // Climbs from the text view to the first ancestor that handles clicks; a list met on the
        // way gets an item click with the row's position and id instead.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                pace();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return host.run(0);
            }
            view = parent;
        }
        // With no clickable ancestor and no list, the loop ends at the root and that view is
        // tapped.
        return tap(view);
    }

    /**
     * Depth-first in child order; hidden subtrees are skipped and text is compared after trimming.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ListView depth-first, with no visibility check.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
