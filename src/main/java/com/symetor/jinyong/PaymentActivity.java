/*
 * Builds a full-screen payment page from the intent's extras. It picks a product code from the
 * version and position, shows the title and both prices, and adds one button for each of three
 * payment channels. Each button passes its channel and the product code to BillingClient.purchase
 * and shows a dialog only when the result is unpaid. Back, from the key or the top bar, finishes
 * the page, and onDestroy releases the top bar and the bitmap cache.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.jinyong.other.BitmapCache;
import com.symetor.jinyong.other.DeviceInfo;
import com.symetor.jinyong.other.Values;

import stubs.billing.BillingClient;

/**
 * The payment page: the book's title and price, and a button per payment service. Extras as
 * BookTypeActivity sends them: bookid, book_position ("1".."12", "13" for all twelve), title,
 * version ("0" old, "1" new), list, price_usd, price_rmb.
 */
public class PaymentActivity extends Activity {
    private BitmapCache bitmapCache;
    private PaymentTopBar paymentTopBar;
    /**
     * Set once in onCreate and read by every button's click, so all three channels buy the same
     * product.
     */
    private String productCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceInfo.getDeviceSize(this);
        bitmapCache = new BitmapCache();

        Bundle extras = getIntent().getExtras();
        // Any version other than "0", including a missing one, counts as the new edition.
        boolean isNew = !"0".equals(extras.getString("version"));
        // parseInt throws if book_position is missing or not a number, and that stops onCreate.
        int position = Integer.parseInt(extras.getString("book_position"));
        // Positions are 1-based: position 13 (all twelve books) reads index 12, so each code array
        // needs 13 entries for that case.
        productCode = (isNew ? Values.book_md5_v2 : Values.book_md5_v1)[position - 1];
        // The %%type%% marker is replaced with the old or new edition name; a title without the
        // marker is shown unchanged.
        String title = extras.getString("title").replace("%%type%%", getString(isNew ? R.string.book_v2 : R.string.book_v1));

        FrameLayout bgLayer = new FrameLayout(this);
        bgLayer.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(this, R.raw.payment_bg)));
        setContentView(bgLayer);

        paymentTopBar = new PaymentTopBar(this);
        bgLayer.addView(paymentTopBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.size(110), Gravity.TOP));
        paymentTopBar.setOnPaymentTopBarListener(new PaymentTopBar.OnPaymentTopBarListener() {
            @Override
            public void onData(String data, String action) {
                if (action.equals("back"))
                    finish();
            }
        });

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        contentLp.setMargins(DeviceInfo.size(40), DeviceInfo.size(200), DeviceInfo.size(40), 0);
        bgLayer.addView(content, contentLp);
        content.addView(text(title, 60));
        // Both prices share one line, USD after a dollar sign and RMB after a yen sign, separated
        // by three spaces.
        content.addView(text(getString(R.string.price_usd_str) + " $" + extras.getString("price_usd") + "   "
                + getString(R.string.price_rmb_str) + " \u00a5" + extras.getString("price_rmb"), 45));
        addPayButton(content, R.raw.payment_btn_alipay, "alipay");
        addPayButton(content, R.raw.payment_btn_paypal, "paypal");
        addPayButton(content, R.raw.payment_btn_unionpay, "unionpay");
    }

    private TextView text(String value, int size) {
        TextView txt = new TextView(this);
        txt.setTextColor(Color.parseColor("#462E19"));
        txt.setGravity(Gravity.CENTER);
        txt.getPaint().setTextSize(DeviceInfo.size(size));
        txt.setText(value);
        // The 30-unit bottom padding separates the title from the price line and the price line
        // from the first button.
        txt.setPadding(0, 0, 0, DeviceInfo.size(30));
        return txt;
    }

    private void addPayButton(LinearLayout content, int image, final String channel) {
        Button button = new Button(this);
        button.setBackground(new BitmapDrawable(getResources(), bitmapCache.getBitmapFromRaw(this, image)));
        // Each button is 766 by 140 units with 20 units above it, and the column's gravity centres
        // it horizontally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceInfo.size(766), DeviceInfo.size(140));
        lp.setMargins(0, DeviceInfo.size(20), 0, 0);
        content.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingClient.purchase(PaymentActivity.this, channel, productCode, new BillingClient.PurchaseListener() {
                    @Override
                    public void onResult(boolean paid, String code) {
                        // Only an unpaid result is handled here; on success the returned code is
                        // ignored and the page stays open.
                        if (!paid)
                            new AlertDialog.Builder(PaymentActivity.this)
                                    .setMessage(R.string.payment_unpaid)
                                    .setPositiveButton(R.string.ok_txt, null)
                                    .show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this page directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (paymentTopBar != null)
            paymentTopBar.destroy();
        if (bitmapCache != null)
            bitmapCache.destroy();
        super.onDestroy();
    }
}
