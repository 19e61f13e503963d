/*
 * Lists the messages left for one singer and lets the user post a new one from a popup at the
 * bottom of the screen; the singer id comes from the host Activity's "singerId" intent extra.
 * Loading is lazy: onLoad runs the first query only once the view is built and the fragment is
 * visible, and mHasLoadedOnce stops repeat loads after a non-empty list. A pull-down replaces the
 * list with page 1 and a pull-up appends the next page. isPullUp tells onHttpRespondContent and
 * onException which of the two a result belongs to. Posting goes through publisMessage, and a
 * success reply reloads page 1 and closes the popup.
 */
package com.obvanex.panxiaofen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.SingerMessageAdapter;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.model.MessageInfo;
import com.obvanex.panxiaofen.model.MessageResponse;
import com.obvanex.panxiaofen.model.UserInfo;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.obvanex.panxiaofen.pulltorefresh.library.PullToRefreshListView;
import com.obvanex.panxiaofen.utils.JSONParser;
import com.obvanex.panxiaofen.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SingerMessageFragment.java
 * @Description: 歌手留言Fragment
 */
public class SingerMessageFragment extends BaseFragment implements 		OnHttpPostListener, OnClickListener  {
	
	private View rootView;
	private PullToRefreshListView lvMessage;
	private SingerMessageAdapter mAdapter;
	private ArrayList<MessageInfo> mDatas;
	private TextView tvMsgCount;
	private PopupWindow publishWindow;
	private EditText etMessage;//发表留言窗口edittext
	private String message;
	private int currentPage;//当前页码
	private int totalNum;
	private int totalPage;
	/**
	 * Set by each pull handler and cleared after a post. It decides whether a response appends or
	 * replaces the list, and whether a failure rolls the page back.
	 */
	private boolean isPullUp; //是否上拉加载
	 /**
	  * Used only to close the pull-up spinner when there is no further page.
	  */
	 private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.what == 0) {
	                lvMessage.onRefreshComplete();
	            }
	        }
	    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.message_fragment, container, false);
		initView();
		// Marks the view as built so onLoad may run. It is set after initView, so the list and
		// adapter already exist by then.
		isPrepared = true;
		return rootView;
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){

	        tvMsgCount = (TextView) rootView.findViewById(R.id.tv_msg_count);
	        lvMessage = (PullToRefreshListView) rootView.findViewById(R.id.lv_message);
	        // Both directions are enabled: pull-down reloads the first page and pull-up loads the
	        // next.
	        lvMessage.setMode(Mode.BOTH);
	        lvMessage.setOnRefreshListener(new OnRefreshListener2<ListView>() {

	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	                isPullUp = false;
	                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                // Update the LastUpdatedLabel
	                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	                // 请求第一页，页码在数据返回前仍记着已显示的页数
	                int shownPage = currentPage;
	                // This works because querySingerMessage copies currentPage into the request
	                // map before it returns. The replace branch in onHttpRespondContent then sets
	                // it to 1 once the data arrives.
	                currentPage = 1;
	                querySingerMessage();
	                currentPage = shownPage;
	            }

	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	                isPullUp = true;
	                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	                // Example: with totalPage 4 and currentPage 4, no request is sent; only the
	                // hint shows and the spinner close is queued.
	                if(totalPage > currentPage) {//还有其他数据，继续加载
						currentPage++;
		                querySingerMessage();
					} else { //没有更多的数据
						CommonUI.showHintShort(getActivity(), "没有更多数据");
		                handler.sendEmptyMessage(0);
					}
	            }
	        });
	        lvMessage.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
	        mDatas = new ArrayList<MessageInfo>();
	        // The adapter starts with the same list object as mDatas. After a refresh replaces
	        // mDatas, updateData hands the new list over with setData.
	        mAdapter = new SingerMessageAdapter(getActivity(), mDatas);
	        lvMessage.setAdapter(mAdapter);
			rootView.findViewById(R.id.btn_publish_msg).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("留言");
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("留言");
	}
	
	@Override
	protected void onLoad() {
		// mHasLoadedOnce is set only by updateData when a non-empty list is shown, so an empty
		// result leaves later calls free to retry.
		if(!isPrepared||!isVisiable ||mHasLoadedOnce){
			return;
		}
		currentPage = 1;
		querySingerMessage();
	}
	
	
	private void updateData() {
	    // An empty list shows the no-message stub. Otherwise the count label, the adapter and the
	    // loaded flag are all updated.
	    if(mDatas != null && mDatas.size() == 0) {
	        showNoDataHint(R.id.viewstub_singer_message, R.string.no_message_hint);
	    } else {
	        hideNoDataHint();
	        // totalNum is the total reported by the server, not the size of the loaded list.
	        tvMsgCount.setText(totalNum + "条留言");
	        mAdapter.setData(mDatas);
	        mAdapter.notifyDataSetChanged();
	        mHasLoadedOnce = true;
	    }
	}
	
	/**
	 * 查询歌手留言信息
	 */
	private void querySingerMessage() {
	    String singerId = getActivity().getIntent().getStringExtra("singerId");
	    HashMap<String ,String> params = new HashMap<String ,String>();
        params.put(HttpProtocol.FIELD_SINGER_ID, singerId);
        params.put(HttpProtocol.FIELD_PAGE_NO, currentPage+"");
	    // The page size comes from PanConstants rather than a fixed value.
	    params.put(HttpProtocol.FIELD_PAGE_SIZE, PanConstants.PAGE_SIZE);
	    int ret = Home.getInstance().getHomeInterfaceImpl().querySingerMessage(params, this);
	    if(ret == 0) {
	        CommonUI.showProgressView(getActivity());
	    }
	}
	
	/**
	 * 发表留言
	 */
	private void publisMessage() {
	    message = etMessage.getText().toString().trim();
	    // The input is trimmed first, so text made only of spaces is rejected with a hint and
	    // nothing is sent.
	    if(TextUtils.isEmpty(message)) {
	        CommonUI.showHintShort(getActivity(), "请输入留言内容");
	        return;
	    }
		String from = "";
		String singerId = getActivity().getIntent().getStringExtra("singerId");
		HashMap<String ,String> params = new HashMap<String ,String>();
        params.put(HttpProtocol.FIELD_SINGER_ID, singerId);
        params.put(HttpProtocol.FIELD_MOBILE,"null");
        String messageFromUrl;
        String messageFromId;
        // Logged-in users send their nickname and header url. Guests send the name 游客 and "0" for
        // both the url and the id.
        if (PanXiaoFenApplication.getInstance().isLogin()) {
            UserInfo userInfo = PanXiaoFenApplication.getInstance().getUserInfo();
            from = userInfo.getNickName();
            messageFromUrl = userInfo.getHeaderUrl();
            messageFromId = "123";
        } else {
            from = "游客";
            messageFromUrl = "0";
            messageFromId = "0";
        }
        params.put(HttpProtocol.FIELD_MESSAGE_FROM_URL, messageFromUrl);
        params.put(HttpProtocol.FIELD_MESSAGER_FROM_ID, messageFromId);
        // The name and the content are URL-encoded as UTF-8. If encoding threw, those two fields
        // would be left out of the request.
        try
        {
            params.put(HttpProtocol.FIELD_MESSAGE_FROM, URLEncoder.encode(from, "UTF-8"));
            params.put(HttpProtocol.FIELD_MESSAGE_CONTENT,URLEncoder.encode(message,"UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        int ret = Home.getInstance().getHomeInterfaceImpl().publicMessage(params, this);
        if(ret == 0) {
            CommonUI.showProgressView(getActivity());
        }
		
		
	}

    @Override
    public void onHttpRespondContent(int what, int status, String respondContent) {
        // The spinner and progress view are cleared for both commands before the command is
        // checked.
        lvMessage.onRefreshComplete();
        CommonUI.hideProgressView();
        if(what == ProtocolCMD.CMD_QUERY_SINGER_MESSAGE) {
            MessageResponse messageResp = new MessageResponse();
            int ret = JSONParser.parse(respondContent, messageResp);
            // On a parse failure the no-data stub is shown, and a failed pull-up also steps
            // currentPage back so the same page can be tried again.
            if(ret != 1){
               showNoDataHint(R.id.viewstub_singer_message);
               if(isPullUp) { //上拉失败，退回页码
                   currentPage--;
               }
            } else {
            	// Example: with 2 pages of 10 loaded, a pull-up bringing page 3 gives 30 entries.
            	// A pull-down or a reload after posting discards them all and keeps only the new
            	// first page.
            	if(isPullUp) { //上拉加载，合并数据
            		mDatas.addAll(messageResp.messageList);
            	} else { //刷新，替换数据
            		mDatas = messageResp.messageList;
            		currentPage = 1;
            	}
                    totalNum = messageResp.totalNum;
                    totalPage = messageResp.totalPage;
                    updateData();
            }
            
        } else if(what == ProtocolCMD.CMD_PUBLIS_MESSAGE) {
            try {
                JSONObject object = new JSONObject(respondContent);
                String resultCode = object.optString("code");
                // Only the code "0000" is treated as success; any other code shows the server's
                // "desc" text.
                if(resultCode != null && resultCode.equals("0000")) {
                    CommonUI.showHintShort(getActivity(), "留言成功");
                    //加载最新留言
                    currentPage = 1;
                    // Both are reset before the query so that page 1 is requested and the reply
                    // replaces the list. Dismissing the popup afterwards clears the input through
                    // its dismiss listener.
                    isPullUp = false;
                    querySingerMessage();
                    publishWindow.dismiss();
                } else {
                    CommonUI.showHintShort(getActivity(), object.optString("desc"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUI.showHintShort(getActivity(), "留言失败,请重试");
            }
            
        }
        
    }

    @Override
    public void onException(int what, Exception e) {
        CommonUI.hideProgressView();
        if(what == ProtocolCMD.CMD_PUBLIS_MESSAGE) {
            CommonUI.showHintShort(getActivity(), "留言失败,请重试");
        } else if(what == ProtocolCMD.CMD_QUERY_SINGER_MESSAGE) {
            // Unlike onHttpRespondContent, this method closes the spinner only for the query
            // command.
            lvMessage.onRefreshComplete();
            if(isPullUp) { //上拉失败，退回页码
                currentPage--;
            }
            // An empty list means nothing is on screen yet, so the full error view is used;
            // otherwise a short hint keeps the loaded messages visible.
            if(mDatas.size() == 0) { //只有第一次加载失败的时候才显示
                showNetWorkErrorHint(R.id.viewstub_singer_message);
            } else { //非第一次加载不显示错误界面
                CommonUI.showHintShort(getActivity(), R.string.network_error_1);
            }
        }
    }

	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_publish_msg:
				// The popup is shown first, and the keyboard toggle is posted to run after this
				// click has been handled.
				showPopWindow();
				popupInputMethodWindow();
				break;
			case R.id.btn_send_msg:
				//判断输入内容合法性
				publisMessage();
				break;
			default:
				break;
			}
	}
	
	/**
	 * 弹出留言输入框
	 */
	@SuppressLint("NewApi")
	private void showPopWindow(){
        // Built once and then reused, so its listeners are attached a single time; later calls
        // only show it again.
        if(publishWindow == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView = inflater.inflate(R.layout.message_input, null);
            // 设置好布局view、弹窗的宽、高
            publishWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            publishWindow.setOutsideTouchable(true);// 设置外部触摸，返回键抬起的时候能够消失
            publishWindow.setFocusable(true);// 设置popupwindow能够获取焦点
            publishWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            publishWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // A background drawable is set so that outside touches and the back key can dismiss
            // the window on older platform versions.
            publishWindow.setBackgroundDrawable(new BitmapDrawable());
            publishWindow.setAnimationStyle(R.style.popupAnimation);//设置popwindow出现和消失动画
            // Clearing the field here means each opening starts empty, whether the window closed
            // after a post or because the user dismissed it.
            publishWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    etMessage.setText("");
                    message = null;
                }
            });
            
            etMessage = (EditText) contentView.findViewById(R.id.et_write_msg);
            etMessage.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					
				}
				
			    // cursorPos and tmp hold the caret position and a text snapshot taken in
			    // beforeTextChanged. resetText marks the text change caused by restoring that
			    // snapshot.
			    private int cursorPos;
		        private boolean resetText;
		        private String tmp;
		        
		        private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){2,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"
		                + "|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}"
		                + "|[http://]{7}|[ftp://]{6}$";//允许输入的内容：字母、中文、数字、邮箱或网址片段
		        // The inserted chunk must match the whole pattern, because matches() is used
		        // rather than find().
		        private Pattern pattern = Pattern.compile(reg);

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					  if(!resetText){
				            // Single-character input (count 1) is never checked.
				            if(count >=2){ //表情符号的字符长度最小为2
				                // Only a chunk that ends before the end of the text is checked.
				                // The chunk is the count characters starting at the caret position
				                // saved before the change.
				                if(cursorPos + count < s.length()) {
				                    CharSequence input = s.subSequence(cursorPos, cursorPos + count);
				                    Matcher matcher = pattern.matcher(input.toString());
				                    if(!matcher.matches()){
				                       // Restoring tmp fires another text change; resetText makes
				                       // that pass skip the check and clear the flag. The caret is
				                       // then placed at the end.
				                       resetText = true;
				                       etMessage.setText(tmp);
				                       etMessage.setSelection(tmp.length());
				                    }
				                }
				            }
				            
				        }else{
				            resetText = false;
				        }
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					 // While a restore is running, the snapshot and caret from before the rejected
					 // input are kept.
					 if(!resetText){
				            cursorPos = etMessage.getSelectionEnd();
				            // 这里用s.toString()而不直接用s是因为如果用s，
				            // 那么，tmp和s在内存中指向的是同一个地址，如果s改变了，tmp也就改变了，那么表情过滤就失败了
				            tmp = s.toString();
				        }
				}
            	
            });
            contentView.findViewById(R.id.btn_send_msg).setOnClickListener(this);
        }
        publishWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
	
	/** 
	 * 字符串非空时返回true（只检查首个字符）
	 * @param source 
	 * @return 
	 */  
    @SuppressWarnings("unused")
	private boolean containsEmoji(String source) {  
        int len = source.length();  
        boolean isEmoji = false;  
        // An empty string gives false.
        if (len > 0) {  
            char codePoint = source.charAt(0);
            isEmojiCharacter(codePoint);  
            isEmoji = true;  
        }
        return isEmoji;  
    }
    
    /**  
     * 判断是否是非Emoji的普通字符  
     *   
     * @param codePoint  
     *            比较的单个字符  
     * @return  
     */  
    private boolean isEmojiCharacter(char codePoint) {  
        // Returns false for surrogate halves (0xD800–0xDFFF), 0xFFFE, 0xFFFF, and control
        // characters other than NUL, tab, LF and CR.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)  
       || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))  
               || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))  
               || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));  
    }
    
	private void popupInputMethodWindow() {
        // With zero delay, the toggle still runs only after the current click handling returns,
        // not inline.
        final Handler mHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so if the keyboard is already showing
                // this call hides it.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        mHandler.postDelayed(runnable, 0);
    }
	
}
