/*
 * Shows a paged grid of music for one billboard, identified by the billBoardId and type extras,
 * with a title and header image chosen from the title extra. Pulling down reloads page 1 and
 * replaces the list. Pulling up asks for the next page while currentPage is below totalPage and
 * appends the result. Each request asks for 12 items per page through
 * HomeInterfaceImpl.queryBillBoardById, with this activity as listener. Replies and errors end the
 * refresh, hide the progress view and show the grid, a no-data hint or a network-error hint, and
 * tapping that hint calls onLoad to restart at page 1.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.RecommandGridViewAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.model.ClassifyMusicResponse;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshGridView;
import com.obvanex.panxiaofen.utils.JSONParser;

import java.util.HashMap;

public class ClassifyMusicActivity extends BaseActivity implements OnHttpPostListener {

    private PullToRefreshGridView gvClassifyMusic;
    private RecommandGridViewAdapter mAdapter;
    private ClassifyMusicResponse    mResponse;
    private TextView tvTitle;
    private ImageView imgView;
    private int totalPage;
    private int currentPage;
    /**
     * Decides whether a successful reply appends (true) or replaces (false) the list. Only the
     * pull handlers change it; the first load and onLoad leave it as it is.
     */
    private boolean isPullUp = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.classify_music);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        initView();
        // The music panel is attached before the first request goes out.
        addMusicPanel();
        queryBillBoardById();
    }

    private void initView() {
        currentPage = 1;
        imgView = (ImageView) findViewById(R.id.img_classify_music);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        gvClassifyMusic = (PullToRefreshGridView) findViewById(R.id.gv_classify_music);
        gvClassifyMusic.setMode(PullToRefreshBase.Mode.BOTH);
        gvClassifyMusic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPullUp = false;
                currentPage = 1;
                String label = DateUtils.formatDateTime(ClassifyMusicActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                queryBillBoardById();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isPullUp = true;
                String label = DateUtils.formatDateTime(ClassifyMusicActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // For example, with totalPage 3, pulls from page 1 request pages 2 and 3. The next
                // pull only shows the "no more data" hint and stops the spinner.
                if (totalPage > currentPage) {
                    currentPage++;
                    queryBillBoardById();

                } else {
                    CommonUI.showHintShort(ClassifyMusicActivity.this, "没有更多数据");
                    gvClassifyMusic.onRefreshComplete();
                }

            }

        });


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        // The title extra must be present, because equals is called on it; titles other than these
        // four keep the layout's default image.
        if (title.equals("古典")) {
            imgView.setImageResource(R.drawable.classical_img);
        } else if (title.equals("流行")) {
            imgView.setImageResource(R.drawable.popular_img);
        } else if (title.equals("民谣")) {
            imgView.setImageResource(R.drawable.ballad_img);
        } else if (title.equals("跨界")) {
            imgView.setImageResource(R.drawable.cross_img);
        }

        // Starts from an empty response object whose list the adapter is built on; each successful
        // reply replaces or extends that list and passes it to setData.
        mResponse=new ClassifyMusicResponse();
        mAdapter=new RecommandGridViewAdapter(this,mResponse.classifyMusicList);
        gvClassifyMusic.setAdapter(mAdapter);

    }

    @Override
    public void onLoad() {
        super.onLoad();
        currentPage = 1;
        queryBillBoardById();
    }

    private void queryBillBoardById()
    {
        String id=getIntent().getStringExtra("billBoardId");
        String type=getIntent().getStringExtra("type");
        HashMap<String,String> params=new HashMap<String,String>();
        params.put(HttpProtocol.FIELD_BILLBOARD_ID, id);
        params.put(HttpProtocol.FIELD_TYPE, type);
        params.put(HttpProtocol.FIELD_PAGE_NO, currentPage + "");
        params.put(HttpProtocol.FIELD_PAGE_SIZE, "12");
        // The progress view is shown only when the request call returns 0.
        if (Home.getInstance().getHomeInterfaceImpl().queryBillBoardById(params, this) == 0) {
            CommonUI.showProgressView(this);
        }
    }

    @Override
    public void onHttpRespondContent(int what, int httpStatus, String content)
    {
        CommonUI.hideProgressView();
        gvClassifyMusic.onRefreshComplete();
        if (what == ProtocolCMD.CMD_QUERY_BILLBOARD)
        {
            ClassifyMusicResponse resp = new ClassifyMusicResponse();
            // Only a parse result of 1 counts as success.
            int ret = JSONParser.parse(content, resp);
            if (ret != 1)
            {
                // A failed later page keeps the rows already shown and shows no hint; the next
                // pull-up asks for that page again.
                if (currentPage == 1)
                {
                    showNoDataHint(R.id.viewstub_billboradId);
                } else {
                    currentPage--;
                }
            }
            else //请求成功
            {
                // totalPage is refreshed from every successful reply and bounds later pull-ups.
                totalPage = resp.totalPage;
                if (isPullUp)
                {
                    // For example, 12 items already shown plus a 12-item page 2 gives 24 items in
                    // the grid.
                    if (mResponse.classifyMusicList== null) {
                        mResponse.classifyMusicList = resp.classifyMusicList;
                    } else {
                        mResponse.classifyMusicList.addAll(resp.classifyMusicList);
                    }
                }else{
                    // A pull-down or first load replaces the list, dropping any earlier pages.
                    mResponse.classifyMusicList = resp.classifyMusicList;
                }
                // An empty result shows the hint over the grid, and the adapter is still updated
                // so the grid matches the list.
                if (null == mResponse.classifyMusicList
                        || mResponse.classifyMusicList.size() == 0) {
                    showNoDataHint(R.id.viewstub_billboradId);
                } else {
                    hideNoDataHint();
                }
                mAdapter.setData(mResponse.classifyMusicList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onException(int what, Exception e) {
        gvClassifyMusic.onRefreshComplete();
        CommonUI.hideProgressView();
        // A failed later page is asked for again on the next pull-up.
        if (currentPage > 1) {
            currentPage--;
        }
        // With nothing shown yet, the tappable network-error hint appears; with rows already
        // shown, only a short toast appears and the rows stay.
        if (mResponse.classifyMusicList == null || mResponse.classifyMusicList.size() == 0) {
            showNetWorkErrorHint(R.id.viewstub_billboradId);
        } else {
            CommonUI.showHintShort(this, "网络异常");
        }
    }
}
