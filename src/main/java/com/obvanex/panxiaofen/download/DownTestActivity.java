/*
 * Drives a test screen for a download service. Each click sends an intent asking the service to
 * add the next URL from a fixed in-memory list. A broadcast receiver listens on the same action
 * string and reacts to progress, delete and add events. The static sRecordList is the catalogue
 * that the click handler cycles through and that the receiver looks URLs up in. mList holds the
 * beans currently shown, and the adapter sizes itself from it. Intent extras use "type" to pick
 * the event and "url" to name the item.
 */
package com.obvanex.panxiaofen.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownTestActivity extends Activity implements View.OnClickListener
{
	/**
	 * {@link DownBean}的内存记录，用作测试
	 */
	private static final List<DownBean> sRecordList = new ArrayList<DownBean>();
	static{
		DownBean bean = new DownBean();
		bean.name = "hello";
		bean.url = "http://img.yingyonghui.com/apk/16457/com.rovio.angrybirdsspace.ads.1332528395706.apk";
		sRecordList.add(bean);
		
		bean = new DownBean();
		bean.name = "world";
		bean.url = "http://img.yingyonghui.com/apk/15951/com.galapagossoft.trialx2_winter.1328012793227.apk";
		sRecordList.add(bean);
		
		bean = new DownBean();
		bean.name = "haha";
		bean.url = "http://cdn1.down.apk.gfan.com/asdf/Pfiles/2012/3/26/181157_0502c0c3-f9d1-460b-ba1d-a3bad959b1fa.apk";
		sRecordList.add(bean);
		
		bean = new DownBean();
		bean.name = "haha1";
		bean.url = "http://cdn1.down.apk.gfan.com/asdf/Pfiles/2012/3/26/181157_0502c0c3-f9d1-460b-ba1d-a3bad959b1fa1.apk";
		sRecordList.add(bean);
		
		bean = new DownBean();
		bean.name = "haha2";
		bean.url = "http://cdn1.down.apk.gfan.com/asdf/Pfiles/2012/3/26/181157_0502c0c3-f9d1-460b-ba1d-a3bad959b1fa2.apk";
		sRecordList.add(bean);
		
		bean = new DownBean();
		bean.name = "haha3";
		bean.url = "http://cdn1.down.apk.gfan.com/asdf/Pfiles/2012/3/26/181157_0502c0c3-f9d1-460b-ba1d-a3bad959b1fa3.apk";
		sRecordList.add(bean);
	}
	
	/**
	 * 当前要增加下载的position
	 */
	private static int sDownIndex = 0;
	
	/**
	 * Linear search by exact URL that returns the first match or null. A null url matches nothing,
	 * because equals on a non-null field returns false.
	 */
	public DownBean getDownByUrl(String url){
		DownBean bean = null;
		for(DownBean b:sRecordList){
			if(b.url.equals(url)){
				bean = b;
				break;
			}
		}
		return bean;
	}
	
	private ListView mListView;
	
	static class DownBean{
		String name;
		String url;
	}
	
	/**
	 * Count and items come straight from the outer static mList, so the adapter reflects whatever
	 * onCreate and the receiver put there. Item ids are just positions.
	 */
	public static class MyBaseAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * Holds the row widgets for one item so they need not be looked up again.
		 */
		static class ViewHolder{
			TextView txtTitle;
			ProgressBar pb;
			Button btnPause;
			Button btnDel;
		}
		
		public MyBaseAdapter(Context context){
			mContext = context;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return convertView;
		}
		
	}
	
	private MyBaseAdapter mBaseAdapter;
	
	/**
	 * 测试用，主要存储每个item对象的ViewHolder
	 */
	private Map<String,MyBaseAdapter.ViewHolder> mViewHolderMap = new HashMap<String,MyBaseAdapter.ViewHolder>();
	
	/**
	 * 数据载体
	 */
	private static List<DownBean> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList<DownBean>();
		
		initView();
		
		// The receiver listens on the same action string that onClick uses for its service intent,
		// so the service's replies arrive here.
		IntentFilter filter = new IntentFilter("com.obvanex.panxiaofen.download.services.IDownloadService");
		MyReceiver receiver = new MyReceiver();
		registerReceiver(receiver, filter);
	}
	
	private void initView(){
	}
	
	
	@Override
	public void onClick(View v) {
		//添加一个下载
		Log.e("DD", "add down");
		// The post-increment picks the current index before advancing it.
		DownBean bean = sRecordList.get(sDownIndex++ % sRecordList.size());
		
		Intent downIntent = new Intent("com.obvanex.panxiaofen.download.services.IDownloadService");
		// Type 6 is the same code that the receiver treats as an added download.
		downIntent.putExtra("type", 6);
		downIntent.putExtra("url", bean.url);
		
		// startService returns the started service's component, or null when no service matches
		// the intent.
		ComponentName name = startService(downIntent);
		Log.e("DD", "start service,name="+name);
	}
	
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if("com.obvanex.panxiaofen.download.services.IDownloadService".equals(intent.getAction())){
					// A missing type yields -1, which falls to default and does nothing.
					int type = intent.getIntExtra("type", -1);
					switch (type) {
						case 0:		//process
						{
							String url = intent.getStringExtra("url");
							intent.getStringExtra("process_progress");
							mListView.findViewWithTag(url);
							break;
						}
							
						case 1:		//del
						{
							// When the URL is not in sRecordList, bean is null and remove finds
							// nothing, so mList stays unchanged, though the adapter is still
							// notified.
							String url = intent.getStringExtra("url");
							DownBean bean = getDownByUrl(url);
							mList.remove(bean);
							mBaseAdapter.notifyDataSetChanged();
							
							break;
						}
							
						case 6:
						{
							Log.e("DD", "add");
							String url = intent.getStringExtra("url");
							intent.getBooleanExtra("is_paused", false);
							// An empty or missing URL ends handling here, before any lookup.
							if(TextUtils.isEmpty(url)){
								return;
							}else{
								DownBean bean = getDownByUrl(url);
								// Only URLs from sRecordList are added. The same URL broadcast
								// twice is added twice, since no duplicate check is made.
								if(bean != null){
									mList.add(bean);
									mBaseAdapter.notifyDataSetChanged();
								}
							}
							
							break;
						}

						default:
							break;
					}
				}
			}
			
		}
		
	}
	
}
