package com.obvanex.panxiaofen.pulltorefresh.library;

/**
 * 刷新提示的设置接口
 */
public interface ILoadingLayout {

	/**
	 * 设置最后更新时间，显示在刷新提示下方
	 */
	void setLastUpdatedLabel(CharSequence label);
}
