/*
 * Base class for paged fragments that turns visibility changes into onVisiable/onInvisible calls,
 * with onVisiable calling the subclass's onLoad. Subclasses combine isVisiable, isPrepared and a
 * loaded flag inside onLoad so a query starts only once the view exists and the page is shown. The
 * no-data hint is looked up in the activity by id on first use and cached with its TextView. The
 * network-error form makes that hint clickable so a tap calls onLoad again.
 */
package com.obvanex.panxiaofen.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvanex.panxiaofen.R;

/**
 * fragment 基类 用于处理页面可见与不可见的回调
 *
 */
public abstract class BaseFragment extends Fragment {
    protected boolean isVisiable;
    protected TextView tvHint;
    //用于表示数据是否已经初始化
    protected boolean isPrepared;
    /**
     * No code here sets it; subclasses set it after a successful load so later visibility changes
     * skip reloading.
     */
    protected boolean mHasLoadedOnce;
    protected View noDataHintView;
    
    
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("TAG", "---------------" + isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, so subclasses must not touch views in
        // onLoad until isPrepared is true.
        if (getUserVisibleHint()) {
            isVisiable = true;
            onVisiable();
        } else {
            isVisiable = false;
            onInvisible();
        }
    }

    protected void onVisiable() {
        onLoad();
        
    }

    protected void onInvisible() {

    }

    /**
     * 数据加载器（模板方法）
     */
    protected abstract void onLoad();

    protected void hideNoDataHint() {
        if (noDataHintView != null) {
            noDataHintView.setVisibility(View.GONE);
        }
    }

    /**
     * The first id passed is cached. Later calls reuse that view even if they pass a different id.
     * Each call resets the text to the default no_data string.
     */
    protected void showNoDataHint(int id) {

        if (noDataHintView == null && getActivity() != null) {
            noDataHintView = getActivity().findViewById(id);
            tvHint = (TextView) noDataHintView.findViewById(R.id.tv_no_data_hint);
        }
        if (noDataHintView != null) {
            noDataHintView.setVisibility(View.VISIBLE);
        }
        if(tvHint != null) {
            tvHint.setText(R.string.no_data);
        }
    }
    
    /**
     * Clears any retry listener that showNetWorkErrorHint may have set earlier on the same cached
     * view.
     */
    protected void showNoDataHint(int id, int strId){
    	 showNoDataHint(id);
    	 if(tvHint != null){
         	 tvHint.setText(strId);
          }
          if (noDataHintView != null) {
              noDataHintView.setOnClickListener(null);
          }
    } 
    
    protected void showNoDataHint(int id, String msg) {
    	    showNoDataHint(id);
	        if(tvHint != null)
	        	 tvHint.setText(msg);
          
          if (noDataHintView != null) {
              noDataHintView.setOnClickListener(null);
          }
    }

    protected void showNetWorkErrorHint(int id) {
        showNoDataHint(id);
        if(tvHint != null){
        	tvHint.setText(R.string.network_error);
        }
        if (noDataHintView != null) {
            // A tap goes through the subclass's onLoad guards, so it only queries again if the
            // page is visible and the data has not loaded.
            noDataHintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onLoad();
                    Log.i("BaseFragment", "onLoad");
                }
            });
        }
    }
}
