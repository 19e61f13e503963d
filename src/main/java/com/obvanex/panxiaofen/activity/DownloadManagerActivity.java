/*
 * Shows the app's download records in two tabs, finished and in progress, each split into a music
 * grid and a video grid, and lets the user pause, resume, play or batch-delete entries. onCreate
 * builds the views and four adapters, registers a broadcast receiver and binds the download
 * service. Once the service connects, refreshDB reads every record from the database and sorts it
 * into the four lists the adapters display. Broadcasts from the service either move one row's
 * progress bar in place or trigger a full refreshDB. All four adapters share one selection list,
 * which delete mode fills and the delete button consumes.
 */
package com.obvanex.panxiaofen.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.DownloadGridViewAdapter;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.download.services.IDownloadService;
import com.obvanex.panxiaofen.download.utils.DownloadUtils;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * ~ 下载管理
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Remote download service proxy; it is null until onServiceConnected runs and again after a
     * disconnect, and refreshDB treats null as "this download is not held".
     */
    private IDownloadService mDownloadService;
    private MyReceiver      mMyReceiver;
    /**
     * Delete mode flag: while true, grid clicks toggle selection instead of pausing, resuming or
     * playing.
     */
    private boolean         mIsShowCheck     = false;
    /**
     * True while the finished tab is visible; it starts true to match init selecting the finished
     * tab label, and progress broadcasts only touch row views when it is false.
     */
    private boolean         mIsShowComplete  = true;
    private NoScrollGridView  mGvMusic;
    private NoScrollGridView  mGvMusicComplete;
    private NoScrollGridView  mGvMv;
    private NoScrollGridView  mGvMvComplete;
    /**
     * The adapters and click handlers keep these same list objects, so refreshDB must clear and
     * refill them in place rather than assign new lists.
     */
    private List<DownloadBean>  mDownMusicList;
    private List<DownloadBean>  mDownMvList;
    private List<DownloadBean>  mCompleteMusicList;
    private List<DownloadBean>  mCompleteMvList;

    /**
     * One list shared by all four adapters through setCheckList, so a single delete can remove
     * entries from both tabs and both media types.
     */
    private List<DownloadBean>  mDownCheckList;// 选中的下载的条目
    private ScrollView      mSvComplete;
    private ScrollView      mSvDowning;
    private TextView        mTxtComplete;
    private TextView        mTxtDowning;
    private DownloadGridViewAdapter mCompleteMusicAdapter;
    private DownloadGridViewAdapter mDownMusicAdapter;
    private DownloadGridViewAdapter mCompleteMvAdapter;
    private DownloadGridViewAdapter mDownMvAdapter;
    private TextView        mTxtOp;
    private TextView        mTxtBottom;
    private TextView        mTxtBottomComplete;
    private TextView        mTxtDel;
    private DownloadDBUtils mDBUtils;

    /**
     * Connecting wraps the binder in the AIDL proxy and rebuilds the lists, so unfinished entries
     * are checked against the live service.
     */
    private ServiceConnection mConn     = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mDownloadService = IDownloadService.Stub.asInterface(service);
            refreshDB();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView; the custom title layout is
        // then installed with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_download_manager);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_right);
        // Created before init, because init hands this list to every adapter.
        mDownCheckList = new ArrayList<>();

        mDBUtils = new DownloadDBUtils(getApplicationContext());
        init();
        mMyReceiver = new MyReceiver();
        // The same action string is used for the broadcast filter and the bind intent; setPackage
        // makes the bind intent explicit to this app.
        IntentFilter filter = new IntentFilter("com.obvanex.panxiaofen.download.services.IDownloadService");
        registerReceiver(mMyReceiver, filter);
        Intent downIntent = new Intent("com.obvanex.panxiaofen.download.services.IDownloadService");
        downIntent.setPackage("com.obvanex.panxiaofen");
        // BIND_AUTO_CREATE starts the service if needed; until the connection callback fires, the
        // grids stay empty.
        bindService(downIntent, mConn, BIND_AUTO_CREATE);
        // 添加监听
        addMusicPanel();
    }

    private void init()
    {
        ((TextView) findViewById(R.id.tv_title)).setText("下载管理");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.txt_del).setOnClickListener(this);
        mTxtOp = (TextView) findViewById(R.id.tv_op);
        mTxtOp.setText("删除");
        mTxtComplete = (TextView) findViewById(R.id.txt_complete);
        mTxtDowning = (TextView) findViewById(R.id.txt_downing);
        mTxtComplete.setSelected(true);
        mTxtComplete.setOnClickListener(this);
        mTxtDowning.setOnClickListener(this);
        mTxtOp.setOnClickListener(this);

        mSvComplete = (ScrollView) findViewById(R.id.sv_complete);
        mSvDowning = (ScrollView) findViewById(R.id.sv_downing);

        mGvMusic = (NoScrollGridView) findViewById(R.id.gv_music);
        mGvMv = (NoScrollGridView) findViewById(R.id.gv_mv);

        mGvMusicComplete = (NoScrollGridView) findViewById(R.id.gv_music_complete);
        mGvMvComplete = (NoScrollGridView) findViewById(R.id.gv_mv_complete);
        mTxtBottom = (TextView) findViewById(R.id.txt_bottom);
        mTxtBottomComplete = (TextView) findViewById(R.id.txt_bottom_complete);
        mTxtDel = (TextView) findViewById(R.id.txt_del);
        mDownMusicList = new ArrayList<>();
        mDownMvList = new ArrayList<>();

        mCompleteMusicList = new ArrayList<>();
        mCompleteMvList = new ArrayList<>();

        // Type 1 marks the music grids and 2 the video grids; each handler holds the same list its
        // adapter shows, so the clicked position indexes the right bean.
        mGvMusicComplete.setOnItemClickListener(new OnItemClick(mCompleteMusicList, 1));
        mGvMvComplete.setOnItemClickListener(new OnItemClick(mCompleteMvList, 2));
        mGvMusic.setOnItemClickListener(new OnItemClick(mDownMusicList, 1));
        mGvMv.setOnItemClickListener(new OnItemClick(mDownMvList, 2));
        mDownMusicAdapter = new DownloadGridViewAdapter(getApplicationContext(), mDownMusicList);
        mGvMusic.setAdapter(mDownMusicAdapter);
        mDownMvAdapter = new DownloadGridViewAdapter(getApplicationContext(), mDownMvList);
        mDownMvAdapter.setIsMv(true);
        mGvMv.setAdapter(mDownMvAdapter);
        mCompleteMusicAdapter = new DownloadGridViewAdapter(getApplicationContext(), mCompleteMusicList);
        mGvMusicComplete.setAdapter(mCompleteMusicAdapter);
        mCompleteMvAdapter = new DownloadGridViewAdapter(getApplicationContext(), mCompleteMvList);
        mCompleteMvAdapter.setIsMv(true);
        mGvMvComplete.setAdapter(mCompleteMvAdapter);


        // All four adapters share the selection list, so check marks stay consistent when
        // switching tabs.
        mDownMusicAdapter.setCheckList(mDownCheckList);
        mDownMvAdapter.setCheckList(mDownCheckList);
        mCompleteMusicAdapter.setCheckList(mDownCheckList);
        mCompleteMvAdapter.setCheckList(mDownCheckList);
    }

    /**
     * Click handler for one grid; what a click does depends on delete mode first and then on the
     * bean's status.
     */
    private class OnItemClick implements AdapterView.OnItemClickListener
    {
        private List<DownloadBean> mBeanList;
        private int mType;

        public OnItemClick(List<DownloadBean> beanList, int type)
        {
            mBeanList = beanList;
            mType = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rapid repeated taps are ignored so a single tap cannot pause and resume in one go.
            if (!Util.isFastDoubleClick())
            {
                DownloadBean bean = mBeanList.get(position);
                // Rows are tagged with their URL and keep their ViewHolder under R.id.tag_holder,
                // so the holder is found by URL rather than by position.
                DownloadGridViewAdapter.ViewHolder holder = (DownloadGridViewAdapter.ViewHolder) parent.findViewWithTag(bean.getUrl()).getTag(R.id.tag_holder);

                // In delete mode only the shared selection and the check mark change; no download
                // is touched.
                if (mIsShowCheck)
                {
                    if (mDownCheckList.contains(bean))
                    {
                        mDownCheckList.remove(bean);
                        holder.ivCheck.setVisibility(View.GONE);
                    }
                    else
                    {
                        mDownCheckList.add(bean);
                        holder.ivCheck.setVisibility(View.VISIBLE);
                    }
                }
                else if (bean.getStatus() == 2)
                {
                    // Status 2 entries are resumed through DownloadUtils and marked 1 locally, so
                    // the next click on the same row pauses them.
                    DownloadUtils.addDownload(getApplicationContext(), bean);
                    bean.setStatus(1);
                    holder.refreshDate(bean);
                }
                else if (bean.getStatus() == 1
                        || bean.getStatus() == 0)
                {
                    // Status 0 or 1 entries are paused and marked 2 locally, so the next click
                    // resumes them.
                    DownloadUtils.pauseDownload(getApplicationContext(), bean);
                    bean.setStatus(2);
                    holder.refreshDate(bean);
                }
                else
                {
                    // Any other status, such as 3 in the finished lists, plays the entry: the bean
                    // is copied into a SongInfo for the player.
                    SongInfo info = new SongInfo();
                    info.singerName = bean.getSingerName();
                    info.songName = bean.getName();
                    info.songId = bean.getSongId();
                    info.downUrl = bean.getUrl();
                    info.imageUrl = bean.getImageUrl();
                    info.workType = bean.getType();
                    info.isDownload = 1;// 1代表已经下载，播放时就不用判断和同步了
                    info.isFree = "0";// 1代表已购买，免费也认为是0，播放时就不用判断了
                    if (bean.getType() == 2 || mType == 2)
                    {
                        // 视频
                        if(!TextUtils.isEmpty(info.downUrl) && info.downUrl.startsWith("http://")) {
                            Intent intent = new Intent();
                            intent.setClass(DownloadManagerActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("music_info", info);
                            startActivity(intent);
                        } else {
                            CommonUI.showHintShort(DownloadManagerActivity.this, "无效的播放地址");
                        }
                    }
                    else
                    {
                        // 音乐
                        MusicService service = MusicPlayManager.getInstance().getMusicService();
                        // Music is pushed to the front of the play queue; if the player service is
                        // not available yet, the click does nothing.
                        if (service != null)
                        {
                            service.addSongToFirst(info);
                        }
                    }
                }
            }
        }

    }

    // 刷新GridView状态
    private void refreshAdapter()
    {
        // Only the two in-progress adapters get their check marks switched here; all four grids
        // are redrawn below so cleared selections disappear everywhere.
        if (mIsShowCheck)
        {
            mDownMusicAdapter.setCheckVisiable(true);
            mDownMvAdapter.setCheckVisiable(true);
            mTxtBottom.setVisibility(View.VISIBLE);
            mTxtBottomComplete.setVisibility(View.VISIBLE);
            mTxtDel.setVisibility(View.VISIBLE);
        }
        else
        {
            mDownMusicAdapter.setCheckVisiable(false);
            mDownMvAdapter.setCheckVisiable(false);
            mTxtBottom.setVisibility(View.GONE);
            mTxtBottomComplete.setVisibility(View.GONE);
            mTxtDel.setVisibility(View.GONE);
        }
        mDownMvAdapter.notifyDataSetChanged();
        mDownMusicAdapter.notifyDataSetChanged();

        mCompleteMusicAdapter.notifyDataSetChanged();
        mCompleteMvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        // Same rapid-tap guard as the grid clicks.
        if (!Util.isFastDoubleClick())
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.tv_op:
                    // Flips delete mode; entering it removes the music panel, leaving it clears
                    // the selection so old marks do not come back next time.
                    mIsShowCheck = !mIsShowCheck ? true : false;
                    if (mIsShowCheck)
                    {
                        mTxtOp.setText("取消删除");
                        // 去除监听
                        removeMusicPanel();
                    }
                    else
                    {
                        mDownCheckList.clear();
                        mTxtOp.setText("删除");
                        // 添加监听
                        addMusicPanel();
                    }
                    refreshAdapter();
                    break;
                case R.id.txt_del:
                    // An empty selection only shows a hint and stays in delete mode.
                    if (mDownCheckList != null && mDownCheckList.size() > 0)
                    {
                        // Deletes first, then leaves delete mode and reloads from the database so
                        // removed entries vanish; the selection is cleared last, after the grids
                        // are rebuilt.
                        DownloadUtils.delDownload(getApplicationContext(), mDownCheckList);
                        mTxtDel.setVisibility(View.GONE);
                        mIsShowCheck = false;
                        mTxtOp.setText("删除");
                        // 添加监听
                        addMusicPanel();
                        refreshAdapter();
                        refreshDB();
                        mDownCheckList.clear();
                        CommonUI.showHintShort(this, "删除成功");
                    }
                    else
                    {
                        CommonUI.showHintShort(this, "请选择删除内容");
                    }
                    break;
                case R.id.txt_complete:
                    // Each tab label acts only when its tab is not already shown, swapping the
                    // selected label and which ScrollView is visible.
                    if (!mIsShowComplete)
                    {
                        mIsShowComplete = true;
                        mTxtComplete.setSelected(true);
                        mTxtDowning.setSelected(false);
                        mSvComplete.setVisibility(View.VISIBLE);
                        mSvDowning.setVisibility(View.GONE);
                    }
                    break;
                case R.id.txt_downing:
                    if (mIsShowComplete)
                    {
                        mIsShowComplete = false;
                        mTxtComplete.setSelected(false);
                        mTxtDowning.setSelected(true);
                        mSvComplete.setVisibility(View.GONE);
                        mSvDowning.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds all four lists from the database: status 3 goes to the finished lists, every other
     * status to the in-progress lists, and within each, type 1 goes to music and any other type to
     * video. Example: a record with status 3 and type 1 lands in mCompleteMusicList; a record with
     * status 1 and type 2 whose URL the service does not hold lands in mDownMvList with its status
     * set to 2.
     */
    private void refreshDB()
    {
        List<DownloadBean> beans = mDBUtils.getAllBean();
        // Cleared in place because the adapters and click handlers share these list objects.
        mCompleteMusicList.clear();
        mCompleteMvList.clear();
        mDownMusicList.clear();
        mDownMvList.clear();
        for (DownloadBean downloadBean : beans)
        {
            if (downloadBean.getStatus() == 3)
            {
                if (downloadBean.getType() == 1)
                {
                    mCompleteMusicList.add(downloadBean);
                }
                else
                {
                    mCompleteMvList.add(downloadBean);
                }
            }
            else
            {
                try
                {
                    // Any unfinished entry whose URL the service no longer reports as held, or
                    // any while the service is not connected, is shown as paused (status 2). A
                    // click then resumes it rather than pausing it. This is done only on the
                    // in-memory bean, not written back to the database.
                    if(mDownloadService == null || !mDownloadService.isContainer(downloadBean.getUrl())){
                        Log.e("DD","不存在");
                        downloadBean.setStatus(2);
                    }
                    if (downloadBean.getType() == 1)
                    {
                        mDownMusicList.add(downloadBean);
                    }
                    else
                    {
                        mDownMvList.add(downloadBean);
                    }
                }
                catch (RemoteException e)
                {
                    // If the service call throws, that entry is left out of both in-progress lists
                    // until the next refresh.
                    e.printStackTrace();
                }
            }
        }
        // Adapters are notified once, after every list is filled.
        mDownMusicAdapter.notifyDataSetChanged();
        mDownMvAdapter.notifyDataSetChanged();
        mCompleteMusicAdapter.notifyDataSetChanged();
        mCompleteMvAdapter.notifyDataSetChanged();
    }

    /**
     * Listens for the download service's broadcasts and either patches one row's progress or
     * reloads everything.
     */
    public class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && "com.obvanex.panxiaofen.download.services.IDownloadService".equals(intent.getAction()))
            {
                // A missing type yields -1 and falls through to the default, so the broadcast is
                // ignored.
                int type = intent.getIntExtra("type", -1);
                switch (type)
                {
                    // Progress update for one URL: the bean's sizes are stored, and if the
                    // in-progress tab is shown its row's bar is set directly. Example:
                    // downing_size 512000 and max 1024000 give setProgress(512000) and
                    // setMax(1024000), a half-full bar.
                    case 0:
                        String url = intent.getStringExtra("url");
                        DownloadBean bean = getDownloadByUrl(url);
                        if (bean != null)
                        {
                            long downSize = intent.getLongExtra("downing_size", 0);
                            long totalSize = intent.getLongExtra("max", 0);
                            bean.setDownSize(downSize);
                            bean.setTotalSize(totalSize);

                            // While the finished tab is showing, only the bean is updated and no
                            // view is touched.
                            if (!mIsShowComplete)
                            {
                                View inView;
                                if (bean.getType() == 1)
                                {
                                    inView = mGvMusic.findViewWithTag(bean.getUrl());
                                }
                                else
                                {
                                    inView = mGvMv.findViewWithTag(bean.getUrl());
                                }
                                if (inView != null)
                                {
                                    DownloadGridViewAdapter.ViewHolder holder = (DownloadGridViewAdapter.ViewHolder) inView.getTag(R.id.tag_holder);
                                    if (holder != null)
                                    {
                                        holder.pb.setProgress((int)bean.getDownSize());
                                        holder.pb.setMax((int)bean.getTotalSize());
                                    }
                                }
                            }
                        }
                        break;
                    // Types 1, 4, 6 and 9 each trigger a full reload from the database; any other
                    // value is ignored.
                    case 1:
                        refreshDB();
                        break;
                    case 4:
                        refreshDB();
                        break;
                    case 6:
                        refreshDB();
                        break;
                    case 9:
                        refreshDB();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Returns the first in-progress bean with this URL, searching music before video; finished
     * lists are not searched, so a finished URL yields null, as does an empty URL.
     */
    private DownloadBean getDownloadByUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        if (mDownMusicList != null)
        {
            for (DownloadBean bean : mDownMusicList)
            {
                if (url.equals(bean.getUrl()))
                {
                    return bean;
                }
            }

        }
        if (mDownMvList != null)
        {
            for (DownloadBean bean : mDownMvList)
            {
                if (url.equals(bean.getUrl()))
                {
                    return bean;
                }
            }
        }
        return null;

    }

    @Override
    protected void onDestroy()
    {
        // Undoes the receiver registration and service binding made in onCreate.
        super.onDestroy();
        unregisterReceiver(mMyReceiver);
        unbindService(mConn);
    }
}
