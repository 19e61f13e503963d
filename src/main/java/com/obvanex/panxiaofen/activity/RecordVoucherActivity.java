/*
 * Shows the user's record vouchers: a total count, an available list and a used list. onCreate
 * sets up the views and sends the voucher query. A reply that parses with result 1 goes through
 * updateData, which fills both lists and copies the count into the shared user info. Leaving by
 * the title-bar back button or the system back key sets PersonCenterFragment.RESULT_CODE as the
 * result. A result for REQUEST_BUY triggers a fresh query.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.RecordVoucherAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.fragment.PersonCenterFragment;
import com.obvanex.panxiaofen.model.RecordVoucherResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.view.NoScrollListView;

import java.util.HashMap;

public class RecordVoucherActivity extends BaseActivity implements
		OnHttpPostListener {
	private static final String TAG = "RecordVoucherActivity";
	/**
	 * Request code matched in onActivityResult. Any result for it re-runs the voucher query,
	 * whatever the resultCode.
	 */
	public static final int REQUEST_BUY = 1;

	private TextView tvTotalCount;

	private NoScrollListView listView;
	private NoScrollListView usedListView;

	private RecordVoucherResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_record);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		initView();
		queryVoucher();
	}

	@Override
	protected void onPause() {
		// Hides any progress view still showing from a pending query when the screen pauses.
		super.onPause();
		CommonUI.hideProgressView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("唱片券");

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(PersonCenterFragment.RESULT_CODE);
				finish();

			}
		});
		findViewById(R.id.tv_use_protocol).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecordVoucherActivity.this,
								RecordHelpActivity.class);
						startActivity(intent);
					}
				});
		tvTotalCount = (TextView) findViewById(R.id.tv_voucher_total_count);

		listView = (NoScrollListView) findViewById(R.id.lv_record_voucher);
		usedListView = (NoScrollListView) findViewById(R.id.lv_used_record);
	}

	private void updateData() {
		tvTotalCount.setText(new StringBuilder().append(response.count)
				.toString());
		// Writes the reply's count into the shared user info as well as the label.
		PanXiaoFenApplication.getInstance().getUserInfo()
				.setCouponsCount(response.count);

		RecordVoucherAdapter adapter = new RecordVoucherAdapter(this,
				response.voucherList);
		adapter.setType(RecordVoucherAdapter.AVAILABLE);
		listView.setAdapter(adapter);
		// tv_not_used is made visible first and hidden again only when the used list is null or
		// empty, so each reply resets it.
		CommonUI.setViewGone(this, R.id.tv_not_used, true);
		RecordVoucherAdapter adapter1 = new RecordVoucherAdapter(this,
				response.usedVoucherList);
		adapter1.setType(RecordVoucherAdapter.EXPRIE);
		usedListView.setAdapter(adapter1);
		if (response.usedVoucherList == null
				|| response.usedVoucherList.size() == 0) {
			CommonUI.setViewGone(this, R.id.tv_not_used, false);
		}
	}

	public void queryVoucher() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication
				.getInstance().getUserInfo().getMobile());
		// Progress is shown only when the request call returns 0.
		if (Home.getInstance().getHomeInterfaceImpl()
				.queryVoucher(params, this) == 0) {
			CommonUI.showProgressView(this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		switch (what) {
		case ProtocolCMD.CMD_QUERY_VOUCHER:
			response = new RecordVoucherResponse();
			// A parse result other than 1 leaves the previous display untouched, even though
			// response has already been replaced.
			if (JSONParser.parse(content, response) == 1) {
				updateData();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Sets the same result as the title-bar back button, so the caller gets it either way.
		setResult(PersonCenterFragment.RESULT_CODE);
		super.onBackPressed();
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		// A failure here shows only a short hint and leaves the lists as they were, unlike the
		// error hint used on the other screens.
		CommonUI.showHintShort(this, "网络异常");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BUY:
			queryVoucher();
			break;
		}
	};
}
