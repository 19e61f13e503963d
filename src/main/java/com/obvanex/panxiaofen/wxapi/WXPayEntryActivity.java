/*
 * Runs a voucher purchase screen for a song: the user picks a quantity and a payment channel, the
 * server returns order parameters, and these are handed to the WeChat or Alipay SDK. Once the SDK
 * returns, the outcome is read from the server, polled through delayed QUERY_RESULT messages with
 * a growing delay and a cap on attempts. A confirmed payment triggers a request that issues the
 * vouchers, after which an inflated success view offers the record list, using a voucher or
 * sending it on. Server replies arrive in onHttpRespondContent or onException, told apart by
 * request code.
 */
package com.obvanex.panxiaofen.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.BaseActivity;
import com.obvanex.panxiaofen.activity.CreateRedActivity;
import com.obvanex.panxiaofen.activity.RecordVoucherActivity;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.BuySuccessResponse;
import com.obvanex.panxiaofen.model.PayResultResponse;
import com.obvanex.panxiaofen.model.RecordVoucherInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pay.Pay;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, OnClickListener,
		OnHttpPostListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	/** 单价 ：固定为 一元 */
	private static final int PRICE = 1;

	/**
	 * Upper bound for count; the minus button stops at 1, so count stays within 1..100.
	 */
	private static final int MAX = 100;

	private TextView tvCount;
	private TextView tvPrice;

	private RadioGroup radioGroup;
	private Button btnPay;

	private SongInfo mSongInfo;
	private int count;

	private TextView songName;
	/**
	 * Order data from the latest 308 reply; its out trade number keys both status queries and
	 * saved failure records.
	 */
	private PayResultResponse payResultResponse;
	private BuySuccessResponse buySuccessResponse;
	/**
	 * Set once the user confirms using a voucher; picks the result code on leaving: 0 when set, 1
	 * otherwise.
	 */
	private boolean isUse = false;

	private static final int SDK_PAY_FLAG = 100;
	private static final int PAY_SUCCESS = 101;
	private static final int PAY_FAIL = 102;
	private static final int QUERY_RESULT = 103;
	private static final int QUERY_MAX = 5;
	/**
	 * Number of status queries sent for the current order, compared with QUERY_MAX to end polling;
	 * reset when an order is requested or a payment is confirmed.
	 */
	private int queryResultCount = 0;

	/**
	 * Handles SDK_PAY_FLAG, posted by the Alipay thread, and QUERY_RESULT, which sends one status
	 * query.
	 */
	@Override
	public void onResult(Message msg) {

		switch (msg.what) {

		case SDK_PAY_FLAG:
			CommonUI.hideProgressView2();
			CommonUI.showProgressView2(this, "支付结果确认中，请稍后...");
			// The outcome comes from the server query three seconds later; the string the SDK
			// returned in msg.obj is not inspected.
			handler.sendEmptyMessageDelayed(QUERY_RESULT, 3000);
			break;
		case QUERY_RESULT:
			queryPayResult();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pay);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		// Handles the launching intent too, so a WeChat callback that starts this activity reaches
		// onReq or onResp.
		api.handleIntent(getIntent(), this);
		initView();
	}

	private void initView() {

		// Later code reads mSongInfo without a null check, so the launching intent must carry a
		// SongInfo under music_info.
		mSongInfo = (SongInfo) getIntent().getSerializableExtra("music_info");

		count = 1;

		((TextView) findViewById(R.id.tv_title)).setText("确认购买");
		findViewById(R.id.btn_back).setOnClickListener(this);

		tvCount = (TextView) findViewById(R.id.tv_count);
		tvCount.setText(count + "");
		tvPrice = (TextView) findViewById(R.id.tv_price);
		// With PRICE at 1 the label equals the count, e.g. "￥  3" for three vouchers.
		tvPrice.setText("￥  " + count * PRICE);
		radioGroup = (RadioGroup) findViewById(R.id.rg_select_pay);
		btnPay = (Button) findViewById(R.id.btn_pay);
		findViewById(R.id.img_jian).setOnClickListener(this);
		findViewById(R.id.img_plus).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		songName = (TextView) findViewById(R.id.tv_voucher_name);
		songName.setText("《" + mSongInfo.songName + "》" + " - " + mSongInfo.singerName);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The pay click disables the button, so returning to the foreground, for example from a
		// payment app, makes it usable again.
		btnPay.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_jian:
			// At a bound the count is left as is but the labels are still refreshed.
			if (count > 1) {
				count--;
			}
			setTextView();
			break;
		case R.id.img_plus:
			if (count < MAX) {
				count++;
			}
			setTextView();
			break;
		case R.id.btn_pay:

			// Disabled so repeated taps cannot request several orders; replies to 307 and 309,
			// failed 308 replies, any onException and onResume enable it again.
			btnPay.setEnabled(false);
			requestPayParams();

			break;

		case R.id.btn_back:
			setResult(isUse ? 0 : 1);
			finish();

			break;
		// This and the cases below are only reachable once paySuccessView has registered their
		// buttons.
		case R.id.btn_goto_record:
			Intent intent = new Intent(this, RecordVoucherActivity.class);
			startActivity(intent);

			break;

		case R.id.btn_use:
			final Dialog dialog = new Dialog(this, R.style.count_dialog);
			dialog.setContentView(R.layout.dialog_layout);

			dialog.findViewById(R.id.tv_pos).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Rapid repeat taps are ignored so the voucher query runs once per
					// confirmation.
					if (!Util.isFastDoubleClick()) {
						dialog.dismiss();
						Util.queryProductIsBuy(WXPayEntryActivity.this, mSongInfo, false);
						isUse = true;
					}
				}
			});
			dialog.findViewById(R.id.tv_nag).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

			break;
		case R.id.btn_send_red:
			// 发红包

			RecordVoucherInfo info = new RecordVoucherInfo();
			info.singerName = mSongInfo.singerName;
			info.songName = mSongInfo.songName;
			info.productId = mSongInfo.songId;
			info.imageUrl = mSongInfo.imageUrl;
			// buySuccessResponse is set here, because this button is only wired in paySuccessView,
			// which runs after a 309 reply parsed successfully.
			info.ticketNo = buySuccessResponse.ticketNo;
			info.type = mSongInfo.workType;
			info.count = count;;
			Intent intent1 = new Intent(this, CreateRedActivity.class);
			intent1.putExtra("data", info);
			startActivity(intent1);
			break;

		case R.id.tv_title_right:
			setResult(isUse ? 0 : 1);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Same result code as the close buttons, so every way out reports whether a voucher was
		// used.
		setResult(isUse ? 0 : 1);
		super.onBackPressed();
	}

	/**
	 * Asks the server about the song's vouchers: statu 1 puts the song at the front of the play
	 * queue, statu 2 reports all vouchers used; any other code or a parse error changes nothing.
	 */
	private void buySong() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
		params.put(HttpProtocol.FIELD_PRODUCT_ID, mSongInfo.songId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE, mSongInfo.workType + "");
		if (Home.getInstance().getHomeInterfaceImpl().queryProductIsBuy(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int requestCode, int responseCode, String responseContent) {
				CommonUI.hideProgressView();
				try {
					JSONObject object = new JSONObject(responseContent);

					String code = object.getString("code");
					if (!TextUtils.isEmpty(code) && code.equals("0000")) {
						int statu = object.getInt("statu");
						if (statu == 1) {
							MusicService musicService = MusicPlayManager.getInstance().getMusicService();
							musicService.addSongToFirst(mSongInfo);
						} else if (statu == 2) {
							CommonUI.showHintShort(WXPayEntryActivity.this, "唱片券已使用完,请重新购买!");
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onException(int requestCode, Exception e) {
				CommonUI.hideProgressView();

			}
		}) == 0) {
			// The progress view is shown only when the call returns 0, and both callbacks hide it.
			CommonUI.showProgressView(this);
		}

	}

	private void setTextView() {
		tvCount.setText(count + "");
		tvPrice.setText("￥  " + count * PRICE);
	}

	private void paySuccessView() {
		
		// After inflation the stub is replaced and findViewById returns null, so a second call
		// skips inflating and only refreshes the views.
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_success);
		if (null != viewStub) {
			viewStub.inflate();
		}
		TextView ticketCount = (TextView) findViewById(R.id.tv_count_hint);
		// The count is shown in the accent colour between dark text, e.g. 3 gives 成功获得 3 张唱片券.
		ticketCount
				.setText(Html
						.fromHtml("<font color=#212121>成功获得 </font><font color=#30b399>" + count + "</font><font color=#212121> 张唱片券</font>"));
		findViewById(R.id.btn_goto_record).setOnClickListener(this);
		TextView tvName = (TextView) findViewById(R.id.tv_voucher_name_success);
		tvName.setText(songName.getText());
		TextView tvCount = (TextView) findViewById(R.id.tv_buy_count_success);
		tvCount.setText(new StringBuilder(String.valueOf(count)).append("张").toString());
		findViewById(R.id.btn_use).setOnClickListener(this);
		findViewById(R.id.btn_send_red).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("购买完成");
		CommonUI.setViewGone(this, R.id.btn_back, false);
		CommonUI.setViewGone(this, R.id.tv_title_right, true);
		// The right-hand title button closes the screen with the same result code as back.
		findViewById(R.id.tv_title_right).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current; handleIntent routes a WeChat callback in the new
		// intent to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "send req : " + req.openId + "   " + req.transaction);
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + "   " + resp.errStr);

		// 5: WeChat pay response
		if (resp.getType() == 5) {
			// Any response of this type starts polling, whatever errCode says; the first status
			// query runs three seconds later.
			CommonUI.showProgressView2(this, "支付结果确认中，请稍后...");
			handler.sendEmptyMessageDelayed(QUERY_RESULT, 3000);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onPayFinish, errCode = " + "-------------");
	}

	private void requestPayParams() {

		// Each new order gets a fresh retry budget.
		queryResultCount = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		int checkRadiobuttonId = radioGroup.getCheckedRadioButtonId();
		// Stays 0 when no channel is checked; the 308 reply handler only acts on pay types 1 and
		// 9.
		int type = 0;
		if (checkRadiobuttonId == R.id.rb_wechat) {
			type = 9;
			// Without a usable WeChat client no order is requested and the button is enabled
			// again.
			if(!isWXAppInstalledAndSupported()){
				btnPay.setEnabled(true);
				return;
			}
			
		} else if (checkRadiobuttonId == R.id.rb_zhi) {
			type = 1;
		}
		params.put(HttpProtocol.PAY_TYPE, String.valueOf(type));
		// Total in hundredths of the unit price: count * PRICE * 100, so 3 vouchers send 300.
		params.put(HttpProtocol.PAY_TOTALFEE, new StringBuilder(String.valueOf(count * PRICE * 100)).toString());

		// Java always supports UTF-8, so the catch below is not expected to run.
		try {
			params.put(HttpProtocol.PAY_BODY, URLEncoder.encode("芬享音乐", "utf-8")); // 商品描述
			params.put(HttpProtocol.PAY_SUBJECT,
					URLEncoder.encode(new StringBuilder(String.valueOf(mSongInfo.getSongName())).append("-")
							.append(mSongInfo.getSingerName()).toString(), "utf-8"));// 商品名称
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		params.put(HttpProtocol.PAY_USERID, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
		params.put(HttpProtocol.PAY_ORDERTYPE, "1");
		params.put(HttpProtocol.PAY_SOURCEID, "10053");
		params.put(HttpProtocol.PAY_MUSIC_ID, mSongInfo.songId);

		// First non-loopback IPv4 address of the device, or an empty string.
		params.put(HttpProtocol.PAY_EXTER_INVOKE_IP, getLocalHostIp());
		if (Pay.requestPayParams(params, this) == 0) {
			CommonUI.showProgressView(this);
		}

	}

	/**
	 * Walks every interface and every address on it, returning the first address that is IPv4 and
	 * not loopback; if none matches or listing interfaces throws SocketException, the empty string
	 * is returned.
	 */
	private String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("netutil", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}

	/**
	 * Needs the 308 reply to supply the out trade number; without it the failure is shown and
	 * polling stops, as no request goes out. The counter rises only when the query is sent, i.e.
	 * the call returns 0.
	 */
	private void queryPayResult() {

		if (payResultResponse != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(HttpProtocol.PAY_OUT_TRAD_NO, payResultResponse.getOutTrade());
			params.put(HttpProtocol.PAY_CHANNEL_ID, PanConstants.CHANNEL_ID);
			if (Pay.queryPayResult(params, this) == 0) {
				queryResultCount++;
			}
		} else {
			CommonUI.showHintShort(this, "支付失败");
		}

	}

	/**
	 * 向服务器确认购买成功,并返回下载卷编号
	 */
	private void buySuccess() {

		// Requests count vouchers for the song; the 309 reply carries the ticket number used when
		// sending one on.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
		params.put(HttpProtocol.FIELD_TICKET_COUNT, String.valueOf(count));
		params.put(HttpProtocol.FIELD_PRODUCT_ID, mSongInfo.songId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE, String.valueOf(mSongInfo.workType));
		try {
			params.put(HttpProtocol.FIELD_PRODUCT_NAME, URLEncoder.encode(mSongInfo.songName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to the raw name so the field is never missing.
			params.put(HttpProtocol.FIELD_PRODUCT_NAME, mSongInfo.songName);
		}

		if (Home.getInstance().getHomeInterfaceImpl().buySuccess(params, this) == 0) {
			CommonUI.showProgressView2(this, "正在生成下载券，请稍后...");
		}

	}

	@Override
	public void onHttpRespondContent(int requestCode, int responseCode, String responseContent) {

		// 308: pay params request
		if (requestCode == 308) {
			CommonUI.hideProgressView();

			// A fresh object each time, so a new order replaces the previous one's data.
			payResultResponse = new PayResultResponse();

			int result = JSONParser.parse(responseContent, payResultResponse);
			// Result 1 counts as success; payType picks the SDK, matching the type values sent in
			// requestPayParams.
			if (result == 1) {

				String type = payResultResponse.getPayType();
				if (type.equals("1")) {
					zfbPay();
				} else if (type.equals("9")) {
					weiXinPay();
				}

			} else {
				CommonUI.showHintShort(this, "请求支付参数失败");

				btnPay.setEnabled(true);
			}

		// 307: pay result query
		} else if (requestCode == 307) {
			btnPay.setEnabled(true);

			CommonUI.hideProgressView2();

			try {
				JSONObject object = new JSONObject(responseContent);
				String code = object.getString("code");

				// 请求成功
				if (code != null && code.equals("0")) {
					// tradeStaus "0" means paid, "1" failed, anything else unpaid; only "0" leads
					// on to issuing vouchers.
					String tradeStaus = object.getJSONObject("result").getString("tradeStaus");
					// 支付成功
					if (tradeStaus.equals("0")) {

						// Reset so a later order starts with a full retry budget.
						queryResultCount = 0;
						CommonUI.showHintShort(this, "支付成功");
						buySuccess();
					} else if (tradeStaus.equals("1")) {
						CommonUI.showHintShort(this, "支付失败");

					} else {
						CommonUI.showHintShort(this, "未支付");
					}
				} else {

					// Any code other than "0" retries with a delay of queryResultCount seconds:
					// after the first query the counter is 1, so the next waits 1 s, then 2 s, 3
					// s, 4 s; after the fifth query it is 5 and polling ends with failure.
					if (queryResultCount >= QUERY_MAX) {

						CommonUI.showHintShort(this, "支付失败");
					} else {
						handler.sendEmptyMessageDelayed(QUERY_RESULT, queryResultCount * 1000);
					}

				}

			} catch (JSONException e) {
				// No further QUERY_RESULT is posted here, so a malformed reply ends polling.
				e.printStackTrace();
			}

		// 309: buy success confirmation
		} else if (requestCode == 309) {

			btnPay.setEnabled(true);
			CommonUI.hideProgressView2();
			buySuccessResponse = new BuySuccessResponse();
			int result = JSONParser.parse(responseContent, buySuccessResponse);
			if (result != 1) {
				CommonUI.showHintShort(this, "生成下载券失败");
			} else {

				// The success view appears only after vouchers are issued, not merely after
				// payment.
				paySuccessView();
			}

		}

	}

	@Override
	public void onException(int requestCode, Exception e) {
		btnPay.setEnabled(true);
		if (requestCode == 307) {

			// Once the budget is spent, a record keyed by the out trade number is saved as
			// outTrade|count|songId|workType|songName, e.g. T1|2|s9|1|Name; otherwise the query is
			// retried on the same growing delay.
			if (queryResultCount >= QUERY_MAX) {
				CommonUI.hideProgressView();
				CommonUI.hideProgressView2();
				StringBuilder builder = new StringBuilder();
				builder.append(payResultResponse.getOutTrade()).append("|");
				builder.append(count).append("|");
				builder.append(mSongInfo.songId).append("|");
				builder.append(mSongInfo.workType).append("|");
				builder.append(mSongInfo.songName);
				Util.saveBuyFailRecord(this, payResultResponse.getOutTrade(), builder.toString());
			} else {
				handler.sendEmptyMessageDelayed(QUERY_RESULT, queryResultCount * 1000);
			}
		} else {
			CommonUI.hideProgressView();
			CommonUI.hideProgressView2();
		}
	}

	private void weiXinPay() {

		// Expects at least seven &-separated key=value parts in the order assigned below; only
		// position matters, and the text after the first = is kept, so a=1 yields 1. Fewer parts
		// throw ArrayIndexOutOfBoundsException.
		String orderFormStirng = payResultResponse.getOrderFormString();

		String[] arrays = orderFormStirng.split("&");

		final PayReq req = new PayReq();
		req.appId = arrays[0].substring(arrays[0].indexOf("=") + 1, arrays[0].length());
		req.partnerId = arrays[1].substring(arrays[1].indexOf("=") + 1, arrays[1].length());
		req.prepayId = arrays[2].substring(arrays[2].indexOf("=") + 1, arrays[2].length());
		req.packageValue = arrays[3].substring(arrays[3].indexOf("=") + 1, arrays[3].length());
		req.nonceStr = arrays[4].substring(arrays[4].indexOf("=") + 1, arrays[4].length());
		req.timeStamp = arrays[5].substring(arrays[5].indexOf("=") + 1, arrays[5].length());
		req.sign = arrays[6].substring(arrays[6].indexOf("=") + 1, arrays[6].length());

		// WeChat handles the payment; its response comes back through onNewIntent to onResp.
		api.sendReq(req);

	}

	private void zfbPay() {

		// PayTask.pay waits for the Alipay flow to finish, so it runs on a new thread, and its
		// result is posted as SDK_PAY_FLAG so onResult does the UI work.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				String result = alipay.pay(payResultResponse.getOrderFormString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);

			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Requires both an installed client and a supported API level; on failure a hint is shown and
	 * the caller enables the pay button again.
	 */
	private boolean isWXAppInstalledAndSupported() {
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		if (!sIsWXAppInstalledAndSupported) {
			Log.w(TAG, "~~~~~~~~~~~~~~微信客户端未安装，请确认");

			CommonUI.showHintShort(this, "未安装微信客户端!");
		}
		return sIsWXAppInstalledAndSupported;
	}
}
