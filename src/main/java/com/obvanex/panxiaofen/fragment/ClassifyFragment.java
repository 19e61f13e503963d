/*
 * Shows a grid of categories fetched from the server, at most once per fragment. The query runs
 * from onLoad, which onCreateView and visibility changes both call, once the view is prepared and
 * the page is visible. The reply is parsed into a ClassifyResponse. A failed parse or empty list
 * shows the no-data hint, and an exception shows the tap-to-retry hint. mHasLoadedOnce is set only
 * after the grid gets its adapter, so a failed attempt can run again on the next visibility change
 * or retry tap. Tapping a category opens ClassifyMusicActivity for it.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.ClassifyMusicActivity;
import com.obvanex.panxiaofen.adapter.ClassifyAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.ClassifyInfo;
import com.obvanex.panxiaofen.model.ClassifyResponse;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;

public class ClassifyFragment extends BaseFragment implements OnHttpPostListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "ClassifyFragment";
	private GridView gvClassify;
	private ClassifyResponse classifyResponse;
	private View rootView;

	public ClassifyFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{	
		// Both layouts must contain gv_classify and the viewstub_classify hint, because initView
		// and the hint calls look them up by those ids.
		if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
			rootView = inflater.inflate(
					R.layout.classify_fragment_m, container, false);
		} else {
			rootView = inflater.inflate(R.layout.classify_fragment,
					container, false);
		}
		Log.d(TAG, "ClassifyFragment :  onCreateView ");
		initView();
		isPrepared = true;
		// Called here as well as by the visibility callback, so the first query starts at once if
		// the page is already visible.
		onLoad();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onLoad()
	{
		// If setUserVisibleHint(true) arrives before onCreateView, isPrepared is still false and
		// nothing runs. The call from onCreateView then starts the query.
		if (isPrepared && isVisiable && !mHasLoadedOnce)
		{
			Log.i(TAG, "----------------onLoad()");
			queryClassify();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(TAG, "---------------onResume ");

		MobclickAgent.onPageStart("分类"); // 统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("分类"); // 统计页面
	}

	private void initView()
	{
		gvClassify = (GridView) rootView.findViewById(R.id.gv_classify);
		gvClassify.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvClassify.setOnItemClickListener(this);
	}

	private void queryClassify()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_COMPENT_ID, HttpProtocol.COMPENT_ID);

		// Only a result of 0 shows the progress view. onHttpRespondContent and onException both
		// hide it.
		int result = Home.getInstance().getHomeInterfaceImpl().queryClassify(params, this);
		
		 if (result == 0)
		 {
			 CommonUI.showProgressView(getActivity());
		 }
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content)
	{
		CommonUI.hideProgressView();

		if (what == ProtocolCMD.CMD_QUERY_CLASSIFY)
		{

			classifyResponse = new ClassifyResponse();
			// A parse result of 1 is taken as success. Any other value goes to the no-data hint.
			int result = JSONParser.parse(content, classifyResponse);


			if( result != 1){
				 showNoDataHint(R.id.viewstub_classify);
				 return;
			}

			if (classifyResponse == null || classifyResponse.appBillBoardsList == null || classifyResponse.appBillBoardsList.size() == 0)
			{
				 showNoDataHint(R.id.viewstub_classify);
				 return;
			}
			hideNoDataHint();
			updateView();
		}
	}

	/**
	 * Returns before setting mHasLoadedOnce when detached, so the query can run again the next
	 * time the page is shown.
	 */
	private void updateView()
	{
		// The user may have left the screen before the reply came.
		if (getActivity() == null)
		{
			return;
		}
		// The adapter gets the application context, so it does not hold a reference to the
		// activity.
		ClassifyAdapter adapter = new ClassifyAdapter(getActivity().getApplicationContext(),
				classifyResponse.appBillBoardsList);
		gvClassify.setAdapter(adapter);
		
		mHasLoadedOnce = true;
	}

	@Override
	public void onException(int what, Exception e)
	{
		CommonUI.hideProgressView();
		// The hint becomes clickable, and a tap calls onLoad to repeat the query.
		showNetWorkErrorHint(R.id.viewstub_classify);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
	{
		//快速双击不响应
		if (Util.isFastDoubleClick())
		{
			return;
		}
		// The adapter's items must be ClassifyInfo for this cast to work.
		ClassifyInfo info = (ClassifyInfo) adapter.getItemAtPosition(position);

		Intent intent = new Intent(getActivity().getApplicationContext(), ClassifyMusicActivity.class);
		intent.putExtra("title", info.billBoardName);
		
		// The three extras are what ClassifyMusicActivity receives to load that category's songs.
		intent.putExtra("billBoardId", info.billBoardId);
		intent.putExtra("type", HttpProtocol.PRODUCT_TYPE_SONG);

		startActivity(intent);

	}
}
