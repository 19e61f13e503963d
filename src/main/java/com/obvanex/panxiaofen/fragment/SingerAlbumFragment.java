/*
 * Loads a singer's albums over HTTP and shows them in a grid, opening an album browser when one is
 * tapped. onCreateView builds the grid and marks the fragment prepared; onLoad then sends the
 * query only while the fragment is prepared, visible and not yet loaded. The request reads
 * singerId from the hosting activity's intent and names this fragment as listener, so the reply
 * comes back through onHttpRespondContent or onException. A parsed, non-empty album list fills the
 * grid and sets mHasLoadedOnce, while an empty list, a parse failure or an exception shows a hint
 * in the viewstub_album stub.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.AlbumBrowseActivity;
import com.obvanex.panxiaofen.adapter.SingerAlbumAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.AlbumInfo;
import com.obvanex.panxiaofen.model.AlbumResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;

public class SingerAlbumFragment extends BaseFragment implements
		OnItemClickListener, OnHttpPostListener {

	private GridView gvAlbum;
	private AlbumResponse albumResponse;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.album_fragment, container, false);
		initView(rootView);
		// Set after initView so that onLoad never queries before gvAlbum exists.
		isPrepared = true;
		return rootView;
	}

	private void initView(View rootView) {
		gvAlbum = (GridView) rootView.findViewById(R.id.gv_album);
		// A transparent selector removes the default highlight on pressed cells.
		gvAlbum.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvAlbum.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	protected void onLoad() {
		if (isPrepared && isVisiable && !mHasLoadedOnce) {
			querySingerAlbum();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("相册");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("相册");
	}

	private void updateData() {
		if (albumResponse.albumsList == null
				|| albumResponse.albumsList.size() == 0) {
			showNoDataHint(R.id.viewstub_album);
		} else {
			hideNoDataHint();
			SingerAlbumAdapter adapter = new SingerAlbumAdapter(getActivity(),
					albumResponse.albumsList);
			gvAlbum.setAdapter(adapter);
			// Only a non-empty result marks the fragment loaded, so after an empty reply or an
			// error a later onLoad call queries again.
			mHasLoadedOnce =true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		if (Util.isFastDoubleClick())
			return;

		AlbumInfo info = (AlbumInfo) adapter.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), AlbumBrowseActivity.class);
		intent.putExtra("flag", AlbumBrowseActivity.SINGER_ALBUMS);
		intent.putExtra("albumId", info.albumId);
		startActivity(intent);
	}

	private void querySingerAlbum() {
		String singerId = getActivity().getIntent().getStringExtra("singerId");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_SINGER_ID, singerId);
		int result = Home.getInstance().getHomeInterfaceImpl()
				.querySingerAlbum(params, this);
		// The progress view appears only when the call returns 1; onHttpRespondContent and
		// onException both hide it.
		if (result == 1) {
			CommonUI.showProgressView(getActivity());
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Hidden before the command check, so any reply ends the progress view.
		CommonUI.hideProgressView();
		if (what == ProtocolCMD.CMD_QUERY_SINGER_ALBUM) {
			albumResponse = new AlbumResponse();
			int result = JSONParser.parse(content, albumResponse);
			if (result != 1) {
				showNoDataHint(R.id.viewstub_album);
			} else {
				updateData();
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		showNetWorkErrorHint(R.id.viewstub_album);
	}

}
