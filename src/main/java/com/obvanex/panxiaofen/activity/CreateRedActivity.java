/*
 * Lets a user turn song vouchers into a red packet and share it on WeChat. onCreate fills the
 * views from the RecordVoucherInfo passed as the "data" extra, then asks the server for the
 * current voucher count. Tapping the put-in button sets isCreateRed and queries again; the query
 * callback calls createRed only when vouchers remain. createRed sends a createPacket request whose
 * reply comes to this activity's own onHttpRespondContent, which stores packageId and opens the
 * share dialog. Its buttons register this activity for WeChat results, and onResult,
 * onActivityResult and onNewIntent each query the count again.
 */
package com.obvanex.panxiaofen.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.RecordVoucherInfo;
import com.obvanex.panxiaofen.model.RecordVoucherResponse;
import com.obvanex.panxiaofen.model.ShareInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.ShareUtil;
import com.obvanex.panxiaofen.wxapi.WXEntryActivity;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 创建红包
 */
public class CreateRedActivity extends BaseActivity implements OnHttpPostListener, WXEntryActivity.OnWxShareListener {
    private TextView txtCount;
    private EditText etRedCount,etMessage;
    /**
     * 立即创建红包标志
     */
    private boolean isCreateRed;

    /**
     * Must arrive as the "data" extra, since initView reads its fields with no null check;
     * queryVoucher may later swap it for the first voucher returned by the server.
     */
    private RecordVoucherInfo mInfo;
    
    /**
     * Set from a successful create reply and used to build the share link.
     */
    private String packageId;
    /**
     * Kept so onResult can close the share dialog after WeChat answers.
     */
    private Dialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_red);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        initView();
        // Runs after initView because it needs mInfo.productId and the txtCount view.
        queryVoucher();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	queryVoucher();
    }
    
    
    private void initView() {

    	((TextView) findViewById(R.id.tv_title)).setText("发红包");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	setResult(RESULT_CANCELED);
                finish();
            }
        });


        mInfo = (RecordVoucherInfo) getIntent().getSerializableExtra("data");
        
        etRedCount = (EditText) findViewById(R.id.et_red_count);
        txtCount = (TextView) findViewById(R.id.tv_voucher_count);
        // Shows the count from the extra until the first query reply replaces it.
        txtCount.setText("您还拥有" + mInfo.count + "张唱片券");

        ImageView songImg = (ImageView) findViewById(R.id.img_create_red_song);
        ImageLoader.getInstance().displayImage(mInfo.imageUrl, songImg);

        TextView songName = (TextView) findViewById(R.id.tv_create_red_song_name);
        songName.setText(mInfo.songName);

        TextView singerName = (TextView) findViewById(R.id.tv_create_red_singer);
        singerName.setText(mInfo.singerName);
        
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Copies the song fields the purchase screen needs; its result leads to a fresh
                // count in onActivityResult.
                SongInfo info = new SongInfo();
                info.songName = CreateRedActivity.this.mInfo.songName;
                info.singerName = CreateRedActivity.this.mInfo.singerName;
                info.songId = CreateRedActivity.this.mInfo.productId;
                info.workType = CreateRedActivity.this.mInfo.type;

                Intent intent = new Intent();
                intent.setClass(CreateRedActivity.this, WXPayEntryActivity.class);
                intent.putExtra("music_info", info);
                startActivityForResult(intent, 0);
            }
        });
        
        findViewById(R.id.ll_put_in_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The packet is not created here; the flag tells the query callback to call
            	// createRed once the count is confirmed.
            	isCreateRed = true;
            	queryVoucher();
            }
        });
        
        etRedCount.setOnFocusChangeListener(focusChangerListener);
    }


	/**
	 * Asks the server for the user's vouchers for this song and refreshes the shown count. When
	 * isCreateRed is set, it then goes on to create the packet. A network failure leaves the old
	 * count, says so and drops a pending isCreateRed.
	 */
	private void queryVoucher() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
		params.put(HttpProtocol.FIELD_SONG_ID, mInfo.productId);
		Home.getInstance().getHomeInterfaceImpl()
				.queryVoucher(params, new OnHttpPostListener() {
					
					@Override
					public void onHttpRespondContent(int arg0, int arg1, String result) {
						RecordVoucherResponse resp = new RecordVoucherResponse();
						int ret = JSONParser.parse(result, resp);
						
						boolean isBuy = false;
						// A parse failure (ret != 1) is treated the same as an empty count. The
						// user is told to buy, and the pending create request is dropped.
						if (ret != 1){
							isBuy = true;
						} else if (resp.count == 0){
							isBuy = true;
						}
						if (isBuy){
							CommonUI.showHintShort(CreateRedActivity.this, "您的唱片券已使用完，请购买");
							
							mInfo.count = 0;
							isCreateRed = false;
						}else{
						    // Once mInfo is replaced on the next lines, the count shown at 175 and
						    // checked in createRed is the list entry's own count field, not
						    // resp.count.
						    mInfo.count = resp.count;
							if (resp.voucherList != null && resp.voucherList.size() > 0){
								mInfo = resp.voucherList.get(0);
							}
							
							if (isCreateRed){
								// The flag is cleared after createRed returns, even when createRed
								// rejects the input, so each tap yields at most one attempt.
								createRed();
								isCreateRed = false;
							}
						}
						// Runs on both branches, so a parse failure also shows zero.
						txtCount.setText("您还拥有" + mInfo.count + "张唱片券");
					}
					
					@Override
					public void onException(int arg0, Exception arg1) {
						isCreateRed = false;
						CommonUI.showHintShort(CreateRedActivity.this, "网络异常");
					}
				});
	}
   
    
    private void createRed() {
    	int count = 0;
    	try {
    		String temp = etRedCount.getText().toString().trim();
    		// An empty or non-numeric field throws NumberFormatException and ends with a hint,
    		// with no request sent.
    		count = Integer.parseInt(temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			CommonUI.showHintShort(CreateRedActivity.this, "请输入要创建的红包数!");
			return;
		}
    	if (count == 0){
    		CommonUI.showHintShort(CreateRedActivity.this, "红包数不能为0");
    		return;
    	}
		// For example, asking for 3 packets with 2 vouchers left shows the buy hint and sends
		// nothing.
		if (count > mInfo.count){
			CommonUI.showHintShort(CreateRedActivity.this, "唱片券数量不够，请购买");
		}else{
			String[] strs = mInfo.ticketNo.split(",");
			String ticketNo = "";
			for (int i = 0; i < count; i++) {
				ticketNo += strs[i];
				ticketNo += ",";
			}
			if (ticketNo.endsWith(",")){
				ticketNo = ticketNo.substring(0, ticketNo.length() - 1);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(HttpProtocol.FIELD_TICKET_NO, ticketNo);
			params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
			params.put(HttpProtocol.FIELD_PRODUCT_ID, mInfo.productId);
			params.put(HttpProtocol.FIELD_PRODUCT_TYPE, mInfo.type + "");
			
			// The progress view is shown only when createPacket returns 0; the reply arrives in
			// onHttpRespondContent below, since this activity is passed as the listener.
			if (Home.getInstance().getHomeInterfaceImpl().createPacket(params, CreateRedActivity.this) == 0) {
				CommonUI.showProgressView(CreateRedActivity.this);
			}
		}
    
       
	}

	
	@Override
	public void onHttpRespondContent(int requestID, int faildCode, String result) {
		// Hidden before the request id is checked, so any reply clears the progress view.
		CommonUI.hideProgressView();
		// 288: create red packet request
		if ( requestID == 288) {
			try {
				// getString throws JSONException when a key is missing, so a reply with code
				// "0000" but no packageId shows the success hint and then "创建红包失败".
				final JSONObject obj = new JSONObject(result);
				String code = obj.getString("code");
				if ( code != null && code.equals("0000")) {
					CommonUI.showHintShort(this, "红包已生成");
					packageId = obj.getString("packageId");
					showSharePacketDialog();
				} else {
					CommonUI.showHintShort(this, "创建红包错误：" + obj.getString("desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUI.showHintShort(this, "创建红包失败");
			}
		}
	}

	@Override
	public void onException(int arg0, Exception arg1) {
		// Reached when the createPacket request fails; query failures use their own listener in
		// queryVoucher.
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, "网络异常");
	}

	/**
	 * 焦点监听器
	 */
	private View.OnFocusChangeListener focusChangerListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View arg0, boolean hasFocus) {
			if (hasFocus) {
				String redCount = etRedCount.getText().toString().trim();
				if (!TextUtils.isEmpty(redCount)) {
					// Puts the caret after any existing text when the field gains focus.
					etRedCount.setSelection(redCount.length());
				}
			}
		}
	};
	
	private void showSharePacketDialog() {
		dialog = new Dialog(this, R.style.count_dialog);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = (int) (displayMetrics.widthPixels - getResources().getDimension(
				R.dimen.x64));
		int height = (int) (displayMetrics.heightPixels * 0.68);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = (int) (displayMetrics.heightPixels * 0.01);
		window.setAttributes(lp);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		View view = LayoutInflater.from(this).inflate(R.layout.share_packet_dialog,
				null);
		// Both buttons share one listener, which branches on the view id.
		CommonUI.setViewOnClick(view, R.id.btn_send_wx_circle, shareOnClickListener);
		CommonUI.setViewOnClick(view, R.id.btn_send_wx_gray, shareOnClickListener);
		dialog.setContentView(view, params);
		dialog.show();
	}
	
	private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Registered on each tap so WeChat's reply is delivered to onResult here.
			WXEntryActivity.setOnWxShareListener(CreateRedActivity.this);
			ShareInfo info = new ShareInfo();
			info.setAuthor(mInfo.singerName);
			// The link combines packageId from the create reply with the user's mobile, so sharing
			// is only meaningful after a successful create.
			info.setTargetUrl(ShareUtil.getRedTargetUrl(packageId, PanXiaoFenApplication.getInstance().getUserInfo().getMobile()));
			info.setTitle(getResources().getString(R.string.share_red_title));
			info.setContent("芬享音乐红包，赶快来领哦!");
			info.setImgId(R.drawable.hongbao);
			if ( view.getId() == R.id.btn_send_wx_circle) {
				ShareUtil.shareRedToWXCircle(CreateRedActivity.this, info, null);
			} else if ( view.getId() == R.id.btn_send_wx_gray) {
				ShareUtil.shareRedToWeiXin(CreateRedActivity.this, info, null);
			}
			
		}
	};
	
    @Override
	public void onBackPressed() {
    	setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onResult(BaseResp resp) {
		String result = "";
		// Only success and user cancel close the dialog and refresh the count; a denied or unknown
		// result leaves the dialog open for another try.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			if ( dialog != null ) {
				dialog.dismiss();
			}
			queryVoucher();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			if ( dialog != null ) {
				dialog.dismiss();
			}
			queryVoucher();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			break;
		default:
			result = "出现异常";
			break;
		}
		Toast.makeText(CreateRedActivity.this, result, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Queries on every return from the purchase screen, whatever the request or result code,
		// so the count reflects any vouchers bought.
		queryVoucher();
	}
}
