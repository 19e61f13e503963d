/*
 * Binds voucher records to list rows and handles each row's two buttons, in one of two modes set
 * through setType. In AVAILABLE mode both buttons get a MyOnClickListener. The use button turns
 * the voucher into a SongInfo and opens a confirm dialog. On confirm, the dialog asks the server
 * whether the product counts as bought; if it does, it queues the song first in the player and
 * makes the host RecordVoucherActivity reload its vouchers. The send button starts
 * CreateRedActivity for a result. In EXPRIE mode rows show a status label and hide the send
 * button.
 */
package com.obvanex.panxiaofen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.CreateRedActivity;
import com.obvanex.panxiaofen.activity.RecordVoucherActivity;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.model.RecordVoucherInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordVoucherAdapter extends BaseAdapter {

	/**
	 * Mode values accepted by setType; any other value, including the initial 0, matches neither
	 * branch in getView, so rows get no listeners.
	 */
	public static final int AVAILABLE = 1;
	public static final int EXPRIE = 2;

	private LayoutInflater inflater;
	private ArrayList<RecordVoucherInfo> voucherList;
	private Activity mContext;
	/**
	 * Starts at 0 until setType is called, so setType must come before the list is drawn.
	 */
	private int mType;

	/**
	 * An Activity rather than a Context is required: sending calls startActivityForResult on it,
	 * and the dialog casts it to RecordVoucherActivity.
	 */
	public RecordVoucherAdapter(Activity context, ArrayList<RecordVoucherInfo> data) {
		this.mContext = context;
		voucherList = data;
		inflater = LayoutInflater.from(context);
	}

	public void setType(int type) {
		mType = type;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return voucherList == null ? 0 : voucherList.size();
	}

	@Override
	public Object getItem(int position) {
		return voucherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// View-holder pattern: child views are looked up once, when a row is inflated, and
		// recycled rows reuse them through the tag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.record_voucher_item, null);
			holder = new ViewHolder();
			holder.tvImmediateUse = (Button) convertView.findViewById(R.id.btn_voucher_immediate_use);
			holder.tvSendRed = (Button) convertView.findViewById(R.id.btn_voucher_send_red);
			holder.tvVoucherCount = (TextView) convertView.findViewById(R.id.tv_voucher_count);
			holder.tvVoucherName = (TextView) convertView.findViewById(R.id.tv_voucher_name);
			holder.tvVoucherUse = (TextView) convertView.findViewById(R.id.tv_voucher_use);
			holder.tvVoucherValidityDate = (TextView) convertView.findViewById(R.id.tv_voucher_validity_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecordVoucherInfo info = voucherList.get(position);

		// 代金券的名字和歌手
		holder.tvVoucherName.setText(info.songName + " - " + info.singerName);
		// 代金券的数量
		holder.tvVoucherCount.setText(info.count + "张");
		// 代金券的使用
		holder.tvVoucherUse.setText("仅限客户端下载使用");
		
		// Both buttons carry the voucher as their tag, so the shared click listener can read back
		// which voucher was tapped without knowing the position.
		holder.tvImmediateUse.setTag(info);
		holder.tvSendRed.setTag(info);

		if (mType == AVAILABLE) {
			holder.tvImmediateUse.setOnClickListener(new MyOnClickListener());
			holder.tvSendRed.setOnClickListener(new MyOnClickListener());

			// type 1 gets the song background and 2 the MV background; any other type leaves the
			// background unchanged.
			if (info.type == 1) {
				convertView.setBackgroundResource(R.drawable.voucher_song_nor);
			} else if (info.type == 2) {
				convertView.setBackgroundResource(R.drawable.voucher_mv_nor);
			}
		} else if (mType == EXPRIE) {

			// Status 2, 3 and 4 map to the shared, used and expired labels; any other status
			// leaves the button text as it was.
			if (info.status == 2) {
				holder.tvImmediateUse.setText("已分享");
				
			} else if (info.status == 3) {
				holder.tvImmediateUse.setText("已使用");
			} else if (info.status == 4) {
				holder.tvImmediateUse.setText("已过期");
			}
			
			if (info.type == 1) {
				convertView.setBackgroundResource(R.drawable.voucher_song);
			} else if (info.type == 2) {
				convertView.setBackgroundResource(R.drawable.voucher_mv);
			}
			// Vouchers that are no longer valid cannot be sent on, so the send button is removed
			// from the row.
			holder.tvSendRed.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {

		Button tvImmediateUse;// 立即使用
		Button tvSendRed;
		TextView tvVoucherCount;// 数量
		TextView tvVoucherName;// 代金券的名字
		TextView tvVoucherUse;// 代金券的使用
		TextView tvVoucherValidityDate;// 有效期
	}

	/**
	 * One listener class serves both buttons and branches on the clicked view's id.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Taps that come too quickly after the previous one are ignored, so one tap opens at
			// most one dialog or screen.
			if (!Util.isFastDoubleClick()) {
				RecordVoucherInfo info = (RecordVoucherInfo) v.getTag();
				if (v.getId() == R.id.btn_voucher_immediate_use) {

					// The voucher's productId becomes songId and its type becomes workType,
					// because the purchase query and the player read those fields.
					final SongInfo songInfo = new SongInfo();
					songInfo.songName = info.songName;
					songInfo.singerName = info.singerName;
					songInfo.downUrl = info.downUrl;
					songInfo.imageUrl = info.imageUrl;
					songInfo.workType = info.type;
					songInfo.songId = info.productId;

					showDialog(songInfo);
				} else if (v.getId() == R.id.btn_voucher_send_red) {

					Intent i = new Intent(mContext, CreateRedActivity.class);
					i.putExtra("data", info);
					// Request code 1; the host activity handles the result.
					mContext.startActivityForResult(i, 1);
				}
			}
		}

	}

	/**
	 * Keeps only the first 10 characters, e.g. "abcdefghijklm" gives "abcdefghij". A shorter or
	 * null string makes substring throw; the exception is caught and the input is returned
	 * unchanged.
	 */
	private String formatDate(String strDate) {
		String temp = strDate;
		try {
			temp = strDate.substring(0, 10);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	/**
	 * Shows the confirm dialog. The positive button spends the voucher by querying purchase state,
	 * and the negative button only closes the dialog.
	 */
	@SuppressLint("NewApi")
	private void showDialog(final SongInfo songInfo) {
		final Dialog dialog = new Dialog(mContext, R.style.count_dialog);
		dialog.setContentView(R.layout.dialog_layout);
		dialog.findViewById(R.id.tv_pos).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					// The dialog closes before the request is sent, so a second confirm cannot be
					// tapped while the reply is pending.
					dialog.dismiss();
					HashMap<String, String> params = new HashMap<String, String>();
					// The request carries the logged-in user's mobile number, the product id and
					// the product type as a string, e.g. workType 2 is sent as "2".
					params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
					params.put(HttpProtocol.FIELD_PRODUCT_ID, songInfo.songId);
					params.put(HttpProtocol.FIELD_PRODUCT_TYPE, String.valueOf(songInfo.workType));
					Home.getInstance().getHomeInterfaceImpl().queryProductIsBuy(params, new OnHttpPostListener() {

						@Override
						public void onHttpRespondContent(int id, int responseCode, String content) {
							// The progress view is hidden on every reply and on every failure,
							// whatever the content.
							CommonUI.hideProgressView();
							try {
								JSONObject object = new JSONObject(content);
								String code = object.getString("code");
								// Only a reply with code "0000" and statu 1 counts as bought;
								// every other reply is dropped after hiding progress.
								if (!TextUtils.isEmpty(code) && code.equals("0000")) {
									int statu = object.getInt("statu");
									if (statu == 1) {
										// The song is marked as bought and free before it is
										// queued, so the player does not ask for payment again.
										songInfo.isBuy = 1;
										MusicService musicService = MusicPlayManager.getInstance().getMusicService();
										songInfo.isFree = "1";
										// The playback service may not be bound yet; the ticket is
										// still spent and the list refreshed.
										if (musicService != null) {
											musicService.addSongToFirst(songInfo);
										}
										((RecordVoucherActivity) mContext).queryVoucher();
									}
								}
							} catch (JSONException e) {
								// A missing key or malformed JSON is printed and otherwise
								// ignored.
								e.printStackTrace();
							}
						}

						@Override
						public void onException(int id, Exception exception) {
							CommonUI.hideProgressView();
						}
					});
				}
			}
		});
		dialog.findViewById(R.id.tv_nag).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
