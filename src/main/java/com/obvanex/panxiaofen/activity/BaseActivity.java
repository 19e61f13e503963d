/*
 * Base for the app's fragment activities. It plays slide animations on open, back and finish, and
 * tracks analytics sessions in onResume and onPause. A Handler forwards each message to the
 * overridable onResult, and helpers manage a bottom music-play panel and a "no data" hint view.
 * Subclasses override onLoad to reload, and tapping the network-error hint calls it.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.controller.player.view.MusicPlayPanel;

public class BaseActivity extends FragmentActivity {

    protected View noDataHintView;
    protected TextView tvHint;
    private   View mMusicPanelView;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so onResult runs there.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            BaseActivity.this.onResult(msg);
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置activity切换的动画   
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void showToast(String msg) {
        if (false == TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void onResult(Message msg) {

    }

    public void onLoad() {

    }

    /**
     * Attaches a new MusicPlayPanel at the bottom of the window's decor view, replacing any panel
     * added earlier. It does nothing if the decor view is not a FrameLayout.
     */
    public void addMusicPanel() {
        final View rootView = getWindow().getDecorView();

        if (rootView instanceof FrameLayout) {
            if (mMusicPanelView != null) {
                ((FrameLayout) rootView).removeView(mMusicPanelView);
                mMusicPanelView = null;
            }
            mMusicPanelView = new MusicPlayPanel(getApplicationContext());
            FrameLayout.LayoutParams lp = new    FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ((FrameLayout) rootView).addView(mMusicPanelView,lp);
        }
    }

    /**
     * Only hides the panel; it stays attached until the next addMusicPanel replaces it.
     */
    public void removeMusicPanel() {
        final View rootView = getWindow().getDecorView();
        if(rootView instanceof FrameLayout && mMusicPanelView!=null) {
            mMusicPanelView.setVisibility(View.GONE);
        }

    }

    public boolean isMusicPanelShowing() {
        return mMusicPanelView!= null && mMusicPanelView.getVisibility() == View.VISIBLE;
    }
    
    protected void hideNoDataHint() {
        if (noDataHintView != null) {
            noDataHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the hint view and its text view once and caches them, so later calls with a
     * different layoutId reuse the first view found.
     */
    protected void showNoDataHint(int layoutId) {
        if (noDataHintView == null) {
            noDataHintView = findViewById(layoutId);
            tvHint = (TextView) noDataHintView.findViewById(R.id.tv_no_data_hint);
        }
        if (noDataHintView != null) {
            noDataHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes any retry listener left by showNetWorkErrorHint, so tapping a plain no-data hint
     * does not reload.
     */
    protected void showNoDataHint(int layoutId, int strId) {
        showNoDataHint(layoutId);
        tvHint.setText(strId);
        noDataHintView.setOnClickListener(null);
    }

    protected void showNoDataHint(int layoutId, String hint) {
        showNoDataHint(layoutId);
        tvHint.setText(hint);
        noDataHintView.setOnClickListener(null);
    }

    /**
     * Tapping this hint calls onLoad, which lets the subclass reload.
     */
    protected void showNetWorkErrorHint(int layoutId) {
        showNoDataHint(layoutId);
        tvHint.setText(R.string.network_error);
        noDataHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoad();
            }
        });
    }
}
