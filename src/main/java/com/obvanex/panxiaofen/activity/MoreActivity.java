/*
 * Shows a paged grid of songs or MVs from one of three listings picked by the intent's "flag"
 * extra: 0 or absent is a billboard, 1 is a singer's works, 2 is a billboard's MTVs. Each query
 * asks for one page of 12 with this activity as listener. onHttpRespondContent parses the matching
 * response, replaces the list after a refresh or appends after a pull-up, records totalPage, and
 * hands the list to the adapter. The "type" extra picks the song or MV layout and, for singer
 * works, which list is taken.
 */
package com.obvanex.panxiaofen.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.RecommandGridViewAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.ClassifyMusicResponse;
import com.obvanex.panxiaofen.model.MVResponse;
import com.obvanex.panxiaofen.model.SingerWorkResponse;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshGridView;
import com.obvanex.panxiaofen.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends BaseActivity implements OnHttpPostListener{
    private PullToRefreshGridView pullToRefreshGV;
    private RecommandGridViewAdapter mAdapter;
    /**
     * This may be swapped for the list object inside a response, and can then be null.
     */
    private ArrayList<SongInfo> dataLists;
    /**
     * True after a pull-up, so the next response is appended; false after any pull-down, so it
     * replaces the list.
     */
    private boolean isPullUp;
    /**
     * currentPage counts from 1; totalPage comes only from a successful parse and starts at 0.
     */
    private int currentPage,totalPage;
    private int type;//区分是歌曲还是MV的标记
    public final static int SONG=1;
    public final static int MV=2;
    private int flag=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_more);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        // initView reads the flag extra, so it must run before the query is chosen below.
        initView();
        addMusicPanel();
        currentPage=1;
        if(flag==1){
        	querySingerWork();
        }else if(flag==2){
        	queryBillBoardByIdForMTV();
        }else{
	    	queryBillBoardById();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Re-queries the first page of whichever listing flag selects.
        currentPage = 1;
        if(flag==1){
        	querySingerWork();
        }else if(flag==2){
        	queryBillBoardByIdForMTV();
        }else{
	    	queryBillBoardById();
        }
    }

    private void initView(){
    	// Without the extra, flag stays 0 (billboard); the default 1 applies only when the extra
    	// is present but not an int.
    	if(getIntent().hasExtra("flag")){
    		flag=getIntent().getIntExtra("flag",1);
    	}
        pullToRefreshGV = (PullToRefreshGridView)findViewById(R.id.gv_more);
        pullToRefreshGV.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshGV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPullUp=false;
                currentPage = 1;
                String label = DateUtils.formatDateTime(MoreActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        		if(flag==0){
		        	queryBillBoardById();
		        }else if(flag==1){
		        	querySingerWork();
		        }else{
		        	queryBillBoardByIdForMTV();
		        }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPullUp=true;
                String label = DateUtils.formatDateTime(MoreActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // More is fetched only while currentPage < totalPage. With totalPage 3 at page 3,
                // it shows the no-more hint and ends the refresh without a request; before any
                // successful parse totalPage is 0, so nothing more loads.
                if(currentPage<totalPage){
                    currentPage++;
	                if(flag==0){
			        	queryBillBoardById();
			        }else if(flag==1){
			        	querySingerWork();
			        }else{
			        	queryBillBoardByIdForMTV();
			        }
                }else{
                    CommonUI.showHintShort(MoreActivity.this,R.string.no_more_hint);
                    refreshView.onRefreshComplete();
                }
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        GridView gvMore=pullToRefreshGV.getRefreshableView();

        // Songs lay out in 3 columns and MVs in 2, each with its own spacing.
        type=getIntent().getIntExtra("type",SONG);
        if(type==SONG){
            gvMore.setNumColumns(3);
        }else{
            gvMore.setNumColumns(2);
        }

        if(type==SONG){
            gvMore.setHorizontalSpacing((int)getResources().getDimension(R.dimen.x85));
            gvMore.setVerticalSpacing((int)getResources().getDimension(R.dimen.x48));
        }else{
            gvMore.setHorizontalSpacing((int)getResources().getDimension(R.dimen.x80));
            gvMore.setVerticalSpacing((int)getResources().getDimension(R.dimen.x16));
        }
        // A transparent selector removes the item press highlight.
        gvMore.setSelector(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title=getIntent().getStringExtra("title");
        TextView tvTitle=(TextView)findViewById(R.id.tv_title);
        tvTitle.setText(title);
        dataLists=new ArrayList<SongInfo>();
        // The adapter starts with this list, but responses may replace dataLists, so
        // onHttpRespondContent hands the list over again each time.
        mAdapter=new RecommandGridViewAdapter(this,dataLists);
        if(type==SONG){
            mAdapter.setIsMV(false);
        }else if(type==MV){
            mAdapter.setIsMV(true);
        }
        pullToRefreshGV.setAdapter(mAdapter);
    }

    private void queryBillBoardById(){
        String id=getIntent().getStringExtra("billBoardId");
        HashMap<String,String> params=new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_BILLBOARD_ID,id);
        params.put(HttpProtocol.FIELD_PAGE_NO,currentPage+"");
        params.put(HttpProtocol.FIELD_PAGE_SIZE,"12");
        params.put(HttpProtocol.FIELD_TYPE,type+"");
        // The progress view is shown only when the call returns 0.
        int ret= Home.getInstance().getHomeInterfaceImpl().queryBillBoardById(params,this);
        if(ret==0){
            CommonUI.showProgressView(this);
        }
    }
    
    private void queryBillBoardByIdForMTV(){
    	String id=getIntent().getStringExtra("billBoardId");
    	HashMap<String,String> params=new HashMap<String, String>();
    	params.put(HttpProtocol.FIELD_BILLBOARD_ID,id);
    	params.put(HttpProtocol.FIELD_PAGE_SIZE,"12");
    	params.put(HttpProtocol.FIELD_PAGE_NO,currentPage+"");
    	// Unlike the other queries, this one sends no type.
    	int ret= Home.getInstance().getHomeInterfaceImpl().queryMTV(params,this);
    	if(ret==0){
    		CommonUI.showProgressView(this);
    	}
    }

    private void querySingerWork(){
        String singerId=getIntent().getStringExtra("singerId");
        HashMap<String,String> params=new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_SINGER_ID,singerId);
        // For singer works, type is sent as the work type.
        params.put(HttpProtocol.FIELD_WORK_TYPE,String.valueOf(type));
        params.put(HttpProtocol.FIELD_PAGE_NO,currentPage+"");
        params.put(HttpProtocol.FIELD_PAGE_SIZE,"12");
        int ret= Home.getInstance().getHomeInterfaceImpl().querySingerWork(params,this);
        if(ret==0){
            CommonUI.showProgressView(this);
        }
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // The progress view and pull indicator stop first, whatever the reply holds.
        CommonUI.hideProgressView();
        pullToRefreshGV.onRefreshComplete();
        int result;
        if(flag==1){
            SingerWorkResponse singerWorkResp=new SingerWorkResponse();
            result= JSONParser.parse(content, singerWorkResp);
            // A type other than SONG or MV leaves dataLists untouched here.
            if(type==SONG){
                if(isPullUp){
                    if(singerWorkResp.singleSongList!=null){
                        dataLists.addAll(singerWorkResp.singleSongList);
                    }
                }else{
                    // A refresh takes the response list itself, which may be null; the check
                    // further down handles that.
                    dataLists=singerWorkResp.singleSongList;
                }
            }else if(type==MV){
                if(isPullUp){
                    if(singerWorkResp.mvList!=null){
                        dataLists.addAll(singerWorkResp.mvList);
                    }
                }else{
                    dataLists=singerWorkResp.mvList;
                }
            }
            if(result==1) totalPage=singerWorkResp.totalPage;
        }else if(flag==2){
        	MVResponse mvResp=new MVResponse();
        	result= JSONParser.parse(content, mvResp);
        	if(isPullUp){
        		if(mvResp.appMTVList!=null){
        			dataLists.addAll(mvResp.appMTVList);
        		}
        	}else{
        		dataLists=mvResp.appMTVList;
        	}
        	if(result==1) totalPage=mvResp.totalPage;
        }else{
	        ClassifyMusicResponse classifyResponse=new ClassifyMusicResponse();
	        result= JSONParser.parse(content,classifyResponse);
	        if(isPullUp){
	            if(classifyResponse.classifyMusicList!=null){
	                dataLists.addAll(classifyResponse.classifyMusicList);
	            }
	        }else{
	            dataLists=classifyResponse.classifyMusicList;
	        }
	        if(result==1) totalPage=classifyResponse.totalPage;
        }
        
        // A parse failure on page 1 shows the empty hint and turns off pulling altogether. On
        // later pages the data already shown is kept, and the next pull-up asks for that page
        // again.
        if(result!=1){
            if(currentPage==1){
                showNoDataHint(R.id.viewstub_more,R.string.no_more_hint);
                pullToRefreshGV.setMode(PullToRefreshBase.Mode.DISABLED);
            }else{
                currentPage--;
            }
            return;
        }
        // An empty page after a good parse shows the hint and returns before the adapter is
        // touched, so it keeps its earlier data.
        if(dataLists==null||dataLists.size()==0){
            showNoDataHint(R.id.viewstub_more,R.string.no_more_hint);
            return;
        }
        hideNoDataHint();
        // setData is needed because dataLists may now be a different object from the one the
        // adapter was given.
        mAdapter.setData(dataLists);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onException(int what, Exception e) {
        pullToRefreshGV.onRefreshComplete();
        CommonUI.hideProgressView();
        // A failed later page is asked for again on the next pull-up.
        if(currentPage>1){
            currentPage--;
        }
        // With nothing shown, the full network-error stub appears; otherwise a short hint appears
        // and the items stay.
        if(dataLists.size()==0){
            showNetWorkErrorHint(R.id.viewstub_more);
        }else{
            CommonUI.showHintShort(this,R.string.network_error_1);
        }
    }
}
