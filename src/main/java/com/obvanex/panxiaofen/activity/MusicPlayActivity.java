/*
 * A full-screen player that shows whatever the shared play service is playing and keeps its three
 * pages (song list, playback controls, lyrics) and title bar in step with it. onCreate takes the
 * service from the player manager, builds the pages and starts a handler loop that pushes the play
 * position to the playback and lyric pages while the service reports playing. Broadcasts from the
 * service restart that loop and redraw the current song. The same loop shows a purchase prompt
 * once a song that needs buying is played far enough. The options, share and purchase popups are
 * built on first use and reused, and one click handler serves their buttons and the activity's
 * own.
 */
package com.obvanex.panxiaofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MusicPlayPagerAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.fragment.BaseFragment;
import com.obvanex.panxiaofen.fragment.LyricFragment;
import com.obvanex.panxiaofen.fragment.MusicListFragment;
import com.obvanex.panxiaofen.fragment.MusicPlayFragment;
import com.obvanex.panxiaofen.model.RecordVoucherResponse;
import com.obvanex.panxiaofen.model.ShareInfo;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.utils.AndroidUtils;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.ShareUtil;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.PagerIndicatorView;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放界面
 *
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Delay in milliseconds between two ticks of the position loop, so the bars and lyrics refresh
     * about every 10 ms while playing.
     */
    private static final int REFRESH_DURATION = 10;
    /**
     * Only message code of mPlayDurationHandler; removeMessages on this code is what keeps a
     * single tick pending.
     */
    private static final int MSG_REFRESH = 1;
    private MusicPlayFragment mMusicPlayFragment;
    private LyricFragment mLyricFragment;
    private MusicListFragment mMusicListFragment;
    private ViewPager mViewPager;
    private PagerIndicatorView mPagerIndicator;
    private TextView mTxtSongName,mTxtSingerName;
    private MusicService mMusicService;//播放服务
    /**
     * Page order is fixed by initFragment: 0 list, 1 playback, 2 lyrics; the indicator and the
     * lyric check in onPageSelected rely on these indexes.
     */
    private List<BaseFragment> mFragmentList;
    private List<SongInfo> mSongList;//歌曲列表
    /**
     * Replaced by refreshMusic on each song change; the share, voucher, purchase and options code
     * all read the song from here rather than asking the service again.
     */
    private SongInfo mCurSongInfo;//当前播放歌曲信息
    private AudioControlReceiver mAudioReceiver;//广播接收器
    /**
     * popWindow is the purchase prompt, moreWindow the options sheet and shareWindow the share
     * sheet; each stays null until first shown, so clicks on their buttons can only arrive after
     * creation.
     */
    private PopupWindow popWindow,moreWindow,shareWindow;//购买提示对话框
    /**
     * Links the payment screen started in buySong to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        mMusicService=MusicPlayManager.getInstance().getMusicService();
        // Without the play service there is nothing to show: the screen says so and closes.
        // initView dereferences mCurSongInfo; the mini player opens this screen only with a
        // current song.
        if(mMusicService==null){
            showToast("获取失败");
            finish();
            return;
        }
        // Read before initView because the title bar texts and the options button visibility come
        // from this song.
        mCurSongInfo=mMusicService.getCurPlaySong();
        // Views first, since initFragment wires the pager and indicator; refreshData then needs
        // the fragments, and the receiver is registered last.
        initView();
        initFragment();
        refreshData();
        registerReceiver();
    }
    
    @Override
    public void onResult(Message msg) {
        super.onResult(msg);
        // Code 0 is the message onResume posts; if the service reports the listen limit reached,
        // the purchase prompt is shown again on return to the screen.
        if(msg.what == 0){
            if(mMusicService.isListenEnd()){
                showPopupWindow();
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Delayed 100 ms so the check runs after the screen has resumed rather than during
        // onResume.
        handler.sendEmptyMessageDelayed(0, 100);
    }
    
    /** 广播接收 */
    private void registerReceiver() {
        // Only the play service's action is accepted; AudioControlReceiver checks the same string
        // again before reading the type extra.
        IntentFilter filter = new IntentFilter(
                "action_musicService");
        mAudioReceiver = new AudioControlReceiver();
        registerReceiver(mAudioReceiver, filter);
    }

    
    private void initView(){
        mTxtSongName=(TextView)findViewById(R.id.txt_song_name);
        mTxtSingerName=(TextView)findViewById(R.id.txt_singer_name);
        mPagerIndicator=(PagerIndicatorView)findViewById(R.id.pager_indicator);
        // Three dots, one per page in mFragmentList.
        mPagerIndicator.setSize(3);
        mViewPager=(ViewPager)findViewById(R.id.viewPager);
        // The limit counts pages on each side of the current one, so with three pages every
        // fragment stays alive and keeps receiving positions.
        mViewPager.setOffscreenPageLimit(3);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        //显示当前歌曲名称
        mTxtSongName.setText(mCurSongInfo.getSongName());
        mTxtSingerName.setText(mCurSongInfo.getSingerName());
        // Music lessons get no options menu; refreshMusic toggles this again when the song
        // changes.
        if(mCurSongInfo.isMuiscLesson)
            findViewById(R.id.iv_more).setVisibility(View.GONE);
    }
    
    private void initFragment(){
        mMusicListFragment=new MusicListFragment();
        mMusicPlayFragment=new MusicPlayFragment();
        mLyricFragment=new LyricFragment();
        mFragmentList=new ArrayList<BaseFragment>();
        mFragmentList.add(mMusicListFragment);
        mFragmentList.add(mMusicPlayFragment);
        mFragmentList.add(mLyricFragment);
        MusicPlayPagerAdapter adapter=new MusicPlayPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(adapter);
        // Opens on the playback page, index 1, and marks the matching dot.
        mViewPager.setCurrentItem(1);
        mPagerIndicator.setSelected(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPagerIndicator.setSelected(position);
                // The lyric page is reloaded with the service's current song each time it is
                // reached, so lyrics follow a song change made while another page was shown.
                if(position==2){
                    mLyricFragment.setMusicInfo(mMusicService.getCurPlaySong());
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }
    private void refreshData(){
        mMusicListFragment.setSongList(mMusicService.getSongList());//设置当前歌曲列表
        mMusicPlayFragment.setMusicService(mMusicService);//设置music服务
        mMusicListFragment.setMusicService(mMusicService);
        //更新MusicPlayFragment当前播放歌曲
        mMusicPlayFragment.setSong(mMusicService.getCurPlaySong());
        //更新播放时间
        mPlayDurationHandler.sendEmptyMessageDelayed(MSG_REFRESH, 100);
    }
    
    
    @Override
    public void onClick(View v) {
        // Handles the activity's back and more buttons plus every button of the three popups,
        // since each popup registers this activity as its listener.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_more:
            showMorePopWindow();
            break;
        case R.id.btn_share_cancel:
            if (shareWindow.isShowing()) {
                shareWindow.dismiss();
            }
            break;
        case R.id.btn_wechat:
            // Each share button checks the network first and returns without sharing when there is
            // none; the share sheet stays open.
            if (!AndroidUtils.isNetworkAvailable(this)) {
                CommonUI.showHintShort(this, "请检查网络连接");
                return;
            }
            // btn_wechat and btn_qq share the variant with a fixed title and a composed message;
            // btn_wxcircle and btn_qqzone below use the song's own title and the singer as
            // content.
            ShareInfo wxShare = getShareInfoToGray(1);
            ShareUtil.shareToWeiXin(this, wxShare, new ShareListener());
            break;
        
        case R.id.btn_wxcircle:
            if (!AndroidUtils.isNetworkAvailable(this)) {
                CommonUI.showHintShort(this, "请检查网络连接");
                return;
            }
           
            ShareInfo wxCircle = getShareInfo(1);
            ShareUtil.shareToWXCircle(this, wxCircle, new ShareListener());
            break;
        case R.id.btn_qq:
            if (!AndroidUtils.isNetworkAvailable(this)) {
                CommonUI.showHintShort(this, "请检查网络连接");
                return;
            }
          
            ShareInfo qq = getShareInfoToGray(1);
            ShareUtil.shareToQQ(this, qq, new ShareListener());
            break;
        case R.id.btn_qqzone:
            if (!AndroidUtils.isNetworkAvailable(this)) {
                CommonUI.showHintShort(this, "请检查网络连接");
                return;
            }
          
            ShareInfo qqZone = getShareInfo(1);
            ShareUtil.shareToQZone(this, qqZone, new ShareListener());
            break;
        case R.id.btn_share:
            // The options sheet is closed before the share sheet opens so both never dim the
            // window at once.
            if(moreWindow.isShowing())
                moreWindow.dismiss();
            showSharePopWindow();
            
            break;
        case R.id.btn_close:
            popWindow.dismiss();
            break;
    
        case R.id.btn_buy:
            buySong();
            break;
        case R.id.btn_gift:
            if(moreWindow.isShowing())
                moreWindow.dismiss();
            // Voucher lookup needs the logged-in user's mobile number; without a login the user is
            // sent to sign in and the lookup is not retried afterwards.
            if(PanXiaoFenApplication.getInstance().isLogin()){
                queryVoucher();
            }
            else{
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.btn_singer:
            if(moreWindow.isShowing())
                moreWindow.dismiss();
            Intent intent = new Intent(this, SingerDetailsActivity.class);
            intent.putExtra("singerId", mCurSongInfo.singerId);
            startActivity(intent);
            break;
        case R.id.btn_more_cancel:
            if(moreWindow.isShowing())
                moreWindow.dismiss();
            break;
        default:
            break;
        }
    }
    
    /**
     * 查询是否有红包
     */
    private void queryVoucher() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
        params.put(HttpProtocol.FIELD_SONG_ID, mCurSongInfo.songId);
        // A return of 0 is taken as the request having started, which is when the progress view is
        // shown; the callbacks hide it again.
        int ret=Home.getInstance().getHomeInterfaceImpl().queryVoucher(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                CommonUI.hideProgressView();
                RecordVoucherResponse recordInfo = new RecordVoucherResponse();
                int retcode = JSONParser.parse(content, recordInfo);
                boolean noVoucher = false;
                // A failed parse is handled like an empty list: both send the user to the payment
                // screen with the current song instead of the voucher screen.
                if (retcode != 1) {
                    noVoucher = true;
                } else if(recordInfo.voucherList == null || recordInfo.voucherList.size() ==0){
                    noVoucher = true;
                }
                if(noVoucher){
                    Intent intent = new Intent();
                    intent.setClass(MusicPlayActivity.this, WXPayEntryActivity.class);
                    intent.putExtra("music_info", mCurSongInfo);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(MusicPlayActivity.this, CreateRedActivity.class);
                    // Only the first voucher of the list is passed on.
                    intent.putExtra("data", recordInfo.voucherList.get(0));
                    startActivity(intent);
                }
            }
            @Override
            public void onException(int what, Exception e) {
                CommonUI.hideProgressView();
                CommonUI.showHintShort(MusicPlayActivity.this, "网络异常");
            }
        });
        if (ret == 0) {
            CommonUI.showProgressView(this);
        }
    }
    
    /**
     * Built fresh from mCurSongInfo at click time, so the song changed since the sheet opened is
     * the one shared; the type passed by every caller is 1.
     */
    private ShareInfo getShareInfo(int type) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(mCurSongInfo.songName);
        shareInfo.setAuthor(mCurSongInfo.singerName);
        shareInfo.setTargetUrl(ShareUtil.getShareTargetUrl(mCurSongInfo.songId));
        shareInfo.setContent(mCurSongInfo.singerName);
        shareInfo.setImageUrl(mCurSongInfo.imageUrl);
        shareInfo.setContentUrl(mCurSongInfo.downUrl);
        shareInfo.setType(type);
        return shareInfo;
    }
    
    /**
     * Same link, image and download address as getShareInfo, but the title comes from a string
     * resource and the content embeds singer and song name in a fixed message.
     */
    private ShareInfo getShareInfoToGray(int type) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(getResources().getString(R.string.share_title));
        shareInfo.setAuthor(mCurSongInfo.singerName);
        shareInfo.setTargetUrl(ShareUtil.getShareTargetUrl(mCurSongInfo.songId));
        shareInfo.setContent("♫最近听了《"+mCurSongInfo.singerName+"-"+mCurSongInfo.songName+"》 发现很好听，这年头好音乐不多了，分享给大家 ♩（来自@芬享音乐，分享快乐）");
        shareInfo.setImageUrl(mCurSongInfo.imageUrl);
        shareInfo.setContentUrl(mCurSongInfo.downUrl);
        shareInfo.setType(type);
        return shareInfo;
    }
    
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so the loop cannot touch the fragments after the activity is gone.
        mPlayDurationHandler.removeMessages(MSG_REFRESH);
        // Guarded because onCreate returns before registerReceiver when the service is missing,
        // leaving the receiver null.
        if(mAudioReceiver!=null)
        unregisterReceiver(mAudioReceiver);
    }
    
    
     private Handler mPlayDurationHandler = new Handler() {
            public void handleMessage(Message msg) {
                // When the service is not playing the tick neither updates nor reschedules, so
                // pausing stops the loop until a song-change broadcast sends a new tick.
                if (msg.what == MSG_REFRESH && mMusicService.isPlaying()) {
                    int position=mMusicService.getPosition();
                    mMusicPlayFragment.setPosition(position,mMusicService.getDuration());
                    mLyricFragment.setPosition(position,mMusicService.getDuration());
                    // Preview limit: not a lesson, isFree "1" (marked paid in showMorePopWindow),
                    // neither downloaded nor bought, and position at 30000 or more; e.g. position
                    // 29990 passes by, the next tick at 30000 shows the purchase prompt.
                    if(!mCurSongInfo.isMuiscLesson&&mCurSongInfo.isFree.equals("1")&&mCurSongInfo.isDownload==0&&mCurSongInfo.isBuy==0&&position>=30000){
                        showPopupWindow();
                    }
                    // Clearing first guarantees one pending tick even when a broadcast queued
                    // another in the meantime.
                    mPlayDurationHandler.removeMessages(MSG_REFRESH);
                    mPlayDurationHandler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DURATION);

                }
            };
        };
        
         /**
          * Acts on the action type the service sends; types 1 and 2 are song changes that also
          * restart the position loop, 3 a song change alone.
          */
         class AudioControlReceiver extends BroadcastReceiver {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("action_musicService".equals(action)) {
                        // A broadcast without the extra defaults to 1 and is handled as a song
                        // change.
                        int actionType=intent.getIntExtra("acton_type", 1);
                        if (actionType==1) {
                            refreshMusic();//切换歌曲
                            //刷新播放时间
                            mPlayDurationHandler.removeMessages(MSG_REFRESH);
                            mPlayDurationHandler.sendEmptyMessage(MSG_REFRESH);
                         
                        }else if (actionType==2) {
                            refreshMusic();//切换歌曲
                            //刷新播放时间
                            mPlayDurationHandler.removeMessages(MSG_REFRESH);
                            mPlayDurationHandler.sendEmptyMessage(MSG_REFRESH);
                        }else if (actionType==3) {
                            refreshMusic();//切换歌曲
                        }
                        else if(actionType==4){
                            // Types 4 and 5 only redraw the playback page state; type 6 is
                            // received but does nothing.
                            mMusicPlayFragment.refresh();
                        }
                        else if(actionType==5){
                            mMusicPlayFragment.refresh();
                        }
                        else if(actionType==6){
                           
                        }
                        else if(actionType==7){
                            // Type 7 moves to the next song only when a network is available,
                            // otherwise shows a toast and stays on the current one.
                            if(AndroidUtils.isNetworkAvailable(MusicPlayActivity.this))
                               mMusicService.playNext(1);
                            else
                                Toast.makeText(MusicPlayActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                            
                             // Runs in both branches so the play controls match the service state
                             // either way.
                             mMusicPlayFragment.refresh();
                        }
                        
                    }

                }
            }
         
         private class ShareListener implements SocializeListeners.SnsPostListener {
                

                @Override
                public void onStart() {
                    // The share sheet closes as soon as the share begins; onComplete ignores the
                    // result code.
                    if (shareWindow.isShowing()) {
                        shareWindow.dismiss();
                    }
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int stCode,
                        SocializeEntity entity) {
                }
            }
         
        private void refreshMusic(){
            if(mMusicService.getCurPlaySong()!=null)
            Log.e("DD", "song name="+mMusicService.getCurPlaySong().getSongName());
            // Each page and the title bar read the service's current song, so all of them show the
            // same song after the call.
            mCurSongInfo=mMusicService.getCurPlaySong();
            mMusicPlayFragment.setSong(mMusicService.getCurPlaySong());
            //刷新状态
            mMusicPlayFragment.refresh();
            //得到歌曲列表
            mMusicListFragment.setCurSong(mMusicService.getCurPlaySong());
            //Lyric
            mLyricFragment.setMusicInfo(mMusicService.getCurPlaySong());
            //更新歌曲名
            SongInfo song=mMusicService.getCurPlaySong();
            mTxtSongName.setText(song.getSongName());
            // An empty singer name clears the text so the previous singer is not left showing.
            if(!TextUtils.isEmpty(song.getSingerName()))
                mTxtSingerName.setText(song.getSingerName());
            else
                mTxtSingerName.setText("");
            // Unlike initView this also makes the button visible again, needed when a lesson is
            // followed by a normal song.
            if(song.isMuiscLesson)
                findViewById(R.id.iv_more).setVisibility(View.GONE);
            else
                findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
        }
        
        /**
         * Dims the whole activity window: 0.5 while a popup is shown, and each popup's dismiss
         * listener sets it back to 1.
         */
        public void backgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = getWindow()
                    .getAttributes();
            lp.alpha = bgAlpha; // 0.0-1.0
            getWindow().setAttributes(lp);

        }
        
        @Override
        public void onBackPressed() {
            // Back first closes the options sheet and stays on the screen; otherwise it closes an
            // open share sheet and then leaves the activity in the same press.
            if(moreWindow != null && moreWindow.isShowing())
                moreWindow.dismiss();
            else {
                if(shareWindow != null && shareWindow.isShowing())
                    shareWindow.dismiss();
                super.onBackPressed();
            }
        }
        
        private void showMorePopWindow() {
            // Built once; the item listeners are set only on this first pass and the same view is
            // reused by later calls.
            if (moreWindow == null) {
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.play_more_window, null);
                moreWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                moreWindow.setFocusable(true);
                moreWindow.setOutsideTouchable(true);
                moreWindow.setFocusable(true);
                // A background drawable is set because older releases of the platform only dismiss
                // a PopupWindow on outside touch or back when it has one.
                moreWindow.setBackgroundDrawable(new BitmapDrawable());
                moreWindow.setAnimationStyle(R.style.popupAnimation);
                moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
                contentView.findViewById(R.id.btn_singer).setOnClickListener(this);
                contentView.findViewById(R.id.btn_gift).setOnClickListener(this);
                contentView.findViewById(R.id.btn_share).setOnClickListener(this);
                contentView.findViewById(R.id.btn_more_cancel).setOnClickListener(this);
            }
            /*红包 分享
             *歌曲是否为免费（1：是收费，0：免费） 
             * */
            View view = moreWindow.getContentView();
            // isFree "0" offers share and hides the gift entry, "1" the reverse; any other value
            // keeps the visibility from the previous opening.
            if(mCurSongInfo.isFree.equals("0")){
                view.findViewById(R.id.btn_gift).setVisibility(View.GONE);
                view.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            }
            if(mCurSongInfo.isFree.equals("1")){
                view.findViewById(R.id.btn_gift).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_share).setVisibility(View.GONE);
            }
            
            moreWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM,
                    0, 0);
            backgroundAlpha(0.5f);
        }
        
        private void showSharePopWindow() {
            if (shareWindow == null) {
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.share_window, null);
                shareWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                shareWindow.setFocusable(true);
                shareWindow.setOutsideTouchable(true);
                shareWindow.setFocusable(true);
                shareWindow.setBackgroundDrawable(new BitmapDrawable());
                shareWindow.setAnimationStyle(R.style.popupAnimation);
                shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
                contentView.findViewById(R.id.btn_wechat).setOnClickListener(this);
                contentView.findViewById(R.id.btn_wxcircle).setOnClickListener(this);
                contentView.findViewById(R.id.btn_qq).setOnClickListener(this);
                contentView.findViewById(R.id.btn_qqzone).setOnClickListener(this);
                contentView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
            }
         
            View contentView = shareWindow.getContentView();
            // Image, song and singer are set on every opening because the reused sheet may have
            // been filled for an earlier song; the default drawable shows until the image loads.
            ImageView img=(ImageView)contentView.findViewById(R.id.img_share_song);
            ImageLoader.getInstance().displayImage(mCurSongInfo.imageUrl, img, Util.getOptions(R.drawable.default_song));
            TextView songName = (TextView) contentView.findViewById(R.id.tv_share_name);
            songName.setText(mCurSongInfo.songName);
            TextView singerName = (TextView) contentView.findViewById(R.id.tv_share_singer);
            singerName.setText(mCurSongInfo.singerName);
            shareWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM,
                    0, 0);
            backgroundAlpha(0.5f);
        }
        
        private void showPopupWindow(){
            if(popWindow == null){
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.pop__buy, null);
                // The true argument makes the prompt focusable and it covers the whole screen.
                popWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true);
                // Outside touches do not close it, leaving btn_close and btn_buy as the ways out.
                popWindow.setOutsideTouchable(false);
                popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
                contentView.findViewById(R.id.btn_close).setOnClickListener(this);
                contentView.findViewById(R.id.btn_buy).setOnClickListener(this);
            }
            
            popWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
            
        }

        private void buySong(){
            // Purchase needs the logged-in user's mobile; otherwise the login screen opens and the
            // purchase is not resumed afterwards.
            if(PanXiaoFenApplication.getInstance().isLogin()){
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(HttpProtocol.FIELD_MOBILE, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
                params.put(HttpProtocol.FIELD_PRODUCT_ID, mCurSongInfo.songId);
                params.put(HttpProtocol.FIELD_PRODUCT_TYPE, mCurSongInfo.workType + "");
                // Asks the server whether the current song, with its work type as product type, is
                // already bought; the progress view is shown only when ret is 0.
                int ret=Home.getInstance().getHomeInterfaceImpl().queryProductIsBuy(params, new OnHttpPostListener() {
                    
                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        CommonUI.hideProgressView();
                        try {
                            JSONObject object = new JSONObject(content);
                            
                            String strCode = object.getString("code");
                            
                            // Only a code of "0000" is acted on; any other code, or an exception,
                            // just hides the progress view and leaves the prompt open.
                            if(!TextUtils.isEmpty(strCode)&&strCode.equals("0000")){
                                int statu = object.getInt("statu");
                                if(statu == 1){//1:已经购买
                                    mCurSongInfo.isBuy = 1;
                                    // The song is marked bought on the shared SongInfo, so the
                                    // preview check in the position loop stops matching it.
                                    mMusicService.play();
                                    popWindow.dismiss();
                                }else if(statu == 2){//2:未购买
                                    Intent intent = new Intent();
                                    intent.setClass(MusicPlayActivity.this, WXPayEntryActivity.class);
                                    intent.putExtra("music_info", mCurSongInfo);
                                    // Started for a result so onActivityResult can close the
                                    // purchase prompt when the payment screen returns.
                                    startActivityForResult(intent, REQUEST_CODE);
                                }
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onException(int what, Exception e) {
                        CommonUI.hideProgressView();
                        
                    }
                });
                if(ret == 0){
                    CommonUI.showProgressView(this);
                }
                
            }else{
                Intent intent = new Intent();
                intent.setClass(MusicPlayActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a result code of 0 for REQUEST_CODE closes the purchase prompt; any other
            // result leaves it showing.
            if (requestCode == REQUEST_CODE && resultCode == 0){
                popWindow.dismiss();
            }
        }
        
}
