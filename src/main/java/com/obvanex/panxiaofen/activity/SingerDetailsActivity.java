/*
 * Shows one singer's profile screen. onCreate reads the "singerId" extra, wires the header, like
 * counter, introduction text and four tab buttons, builds a four-page ViewPager, and then asks the
 * server for the singer's details. A reply with code "0000" fills a SingerInfo kept in
 * mSingerInfo, and refreshSingerInfo shows it, loads the avatar and blurs the header background.
 * Tab button taps and page swipes both end in changeBtnTextColor, so the highlighted button
 * follows the visible page. The introduction panel is opened and closed only through
 * showIntroduct, which also resizes the top layout.
 */
package com.obvanex.panxiaofen.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.adapter.MusicPageAdapter;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.fragment.SingerAlbumFragment;
import com.obvanex.panxiaofen.fragment.SingerDynmicFragment;
import com.obvanex.panxiaofen.fragment.SingerMessageFragment;
import com.obvanex.panxiaofen.fragment.SingerWorksFragment;
import com.obvanex.panxiaofen.model.SingerInfo;
import com.obvanex.panxiaofen.utils.BitmapUtils;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerDetailsActivity extends BaseActivity implements OnClickListener{

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices keep the
		// normal status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		setContentView(R.layout.activity_singer_detail);
		
		// Order matters: initView reads singerId and looks up every view, and
		// querySingerInfoBySingerId sends singerId and later fills those views, so the query must
		// run last.
		initView();
		initViewPager();
		addMusicPanel();
		
		querySingerInfoBySingerId();
	}

	/**
	 * Read from the intent extra "singerId" and null if the extra is absent. It keys the info
	 * query, the praise request and the app's saved set of liked singers.
	 */
	private String singerId;
	
	private TextView tvSingerName;
	
	private TextView tvMusicStyle;
	
	private TextView tvEnjoyCount;
	
	private Button btnWorks;
	
	private Button btnDynamic;
	
	private Button btnAlbum;
	
	private Button btnMessage;

	private TextView tvSingerIntrod;
	
	private CircleImageView imgHeader;
	
	private RelativeLayout ll_top;
	
	/**
	 * True once this singer is liked, either because the application already held the id at start
	 * or after a successful praise. While it is true, taps on the counter send no request. A
	 * failed praise leaves it false, so the user can try again.
	 */
	private boolean isPress = false;
	
	@SuppressLint("NewApi")
	private void initView()
	{
		isShown = true;
		singerId = getIntent().getStringExtra("singerId");
		imgHeader = (CircleImageView)findViewById(R.id.img_singer_img);
		imgHeader.setOnClickListener(this);
		tvSingerName = (TextView)findViewById(R.id.tv_singer_name);
		tvMusicStyle = (TextView)findViewById(R.id.tv_singer_lable);
		tvEnjoyCount = (TextView)findViewById(R.id.tv_singer_enjoy_count);
		findViewById(R.id.btn_singer_back).setOnClickListener(this);
		
		btnWorks = (Button)findViewById(R.id.btn_singer_works);
		btnDynamic = (Button)findViewById(R.id.btn_singer_dynamic);
		btnAlbum = (Button)findViewById(R.id.btn_singer_album);
		btnMessage = (Button)findViewById(R.id.btn_singer_message);
		
		// Tags 0 to 3 match the order of fragments added in initViewPager. The last branch of
		// onClick casts the tag to Integer and uses it as both page index and colour index. For
		// example, the album button has tag 2, which shows SingerAlbumFragment and highlights that
		// button.
		btnWorks.setTag(0);
		btnDynamic.setTag(1);
		btnAlbum.setTag(2);
		btnMessage.setTag(3);
		
		btnWorks.setOnClickListener(this);
		btnDynamic.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnMessage.setOnClickListener(this);
		// Highlights the works tab to match setCurrentItem(0) in initViewPager.
		changeBtnTextColor(0);
		
		tvSingerIntrod = (TextView)findViewById(R.id.tv_singer_introd);
		// Lets a long introduction scroll inside the TextView instead of being cut off.
		tvSingerIntrod.setMovementMethod(ScrollingMovementMethod.getInstance());

		tvEnjoyCount.setOnClickListener(this);
		
		// A singer liked on an earlier visit starts with the selected like icon, and isPress
		// blocks another praise.
		if(PanXiaoFenApplication.getInstance().isContainsSinger(singerId))
		{
			isPress = true;
			Drawable likeDrawable = getResources().getDrawable(R.drawable.like_sel);
			// setCompoundDrawables draws nothing until bounds are set, so the bounds are sized to
			// the drawable's minimum size. The praise reply repeats the same steps.
			likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
			tvEnjoyCount.setCompoundDrawables(likeDrawable, null, null, null);
		}
		ll_top = (RelativeLayout)findViewById(R.id.ll_top);
		
		// Tells a tap from a scroll. A move sets isMove, and the panel closes on lift only when no
		// move came first. isMove is reset on every lift so each gesture starts fresh. Returning
		// false leaves the event to the TextView, so scrolling still works.
		tvSingerIntrod.setOnTouchListener(new OnTouchListener() {
			boolean isMove;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Log.i("TAG","textview event : up");
					if(!isMove)
					{
						showIntroduct(false);
					}
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isMove = true;
					Log.i("TAG","textview event : move");
					break;

				default:
					break;
				}
				return false;
			}
		});
		
	}
	
	
	private ViewPager mPager;
	
	private ArrayList<Fragment> fragmentList;
	
	public void initViewPager()
	{
		mPager = (ViewPager) findViewById(R.id.vf_singer_content);
		// With four pages, a limit of 3 keeps every other page alive from any position, so
		// switching tabs does not rebuild fragments.
		mPager.setOffscreenPageLimit(3);
        fragmentList = new ArrayList<Fragment>();  
        Fragment btFragment = new SingerWorksFragment();  
        Fragment secondFragment = new SingerDynmicFragment();  
        Fragment thirdFragment = new SingerAlbumFragment();  
        Fragment fourthFragment = new SingerMessageFragment();
        // List order fixes the page indices 0 to 3 that the button tags and changeBtnTextColor
        // rely on.
        fragmentList.add(btFragment);  
        fragmentList.add(secondFragment);  
        fragmentList.add(thirdFragment);
        fragmentList.add(fourthFragment);
        mPager.setAdapter(new MusicPageAdapter(    getSupportFragmentManager(),  fragmentList));  
        mPager.setCurrentItem(0);  
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());  
	}
	
	@Override
	public void onClick(View v) {
		// Every click first passes Util.isFastDoubleClick, and the click is dropped whenever that
		// returns true.
		if(!Util.isFastDoubleClick())
		{
			if(v.getId() == R.id.btn_singer_back)
			{
				// Closes an open introduction first and leaves the screen only when it is already
				// hidden, like the hardware back key in onBackPressed.
				if(tvSingerIntrod.getVisibility() == TextView.VISIBLE)
				{
					showIntroduct(false);
				}
				else {
					onBackPressed();
				}
			}
			else if(v.getId() == R.id.img_singer_img)
			{
				// Tapping the avatar toggles the introduction panel between shown and hidden.
				if(tvSingerIntrod.getVisibility() == TextView.GONE)
				{
					showIntroduct(true);
				}
				else {
					showIntroduct(false);
				}
			}
			else if(v.getId() == R.id.tv_singer_enjoy_count)
			{
				if(!isPress)
				{
					parise();
				}
			}
			else if(v.getId() == R.id.tv_singer_introd)
			{
				showIntroduct(false);
			}
			else {
				// Only the four tab buttons reach this branch, since the other views given this
				// listener are matched above. Their tags are Integers, so the cast holds.
				int position = (Integer)v.getTag();
		        mPager.setCurrentItem(position);
		        changeBtnTextColor(position);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(tvSingerIntrod.getVisibility() == TextView.VISIBLE)
		{
			showIntroduct(false);
		}
		else {
			super.onBackPressed();
		}
	}
	private boolean isShown;
	
	/**
	 * Opening stretches ll_top to the full screen height taken from DisplayMetrics, so the
	 * introduction covers the page. Closing restores the height from dimension x450 and hides the
	 * text. setLayoutParams applies the new height, and invalidate asks for a redraw.
	 */
	private void showIntroduct(boolean isShow)
	{
		if(isShow)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_top.getLayoutParams();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			params.height = dm.heightPixels;
			ll_top.setLayoutParams(params);
			tvSingerIntrod.setVisibility(View.VISIBLE);
			ll_top.invalidate();
		}
		else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_top.getLayoutParams();
			params.height = (int)getResources().getDimension(R.dimen.x450);
			ll_top.setLayoutParams(params);
			tvSingerIntrod.setVisibility(View.GONE);
			ll_top.invalidate();
		}
	}
	
	private void parise()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The singer id is sent as the product id, together with the singer product type.
		params.put(HttpProtocol.FIELD_PRODUCT_ID, singerId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE, HttpProtocol.PRODUCT_TYPE_SINGER);
		Home.getInstance().getHomeInterfaceImpl().sendPraise(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int requestId, int statusCode,
					String content) {
				// Acts only on the praise reply with code "0000". The icon, saved id, isPress and
				// counter are then updated together, and the shown number goes up by one, for
				// example "12" becomes "13". Any other code changes nothing.
				if (requestId == ProtocolCMD.CMD_SEND_PRAISE) {
					try {
						JSONObject object = new JSONObject(content);
						String code = object.optString("code");
						if (code != null && code.equals("0000")) {
							Drawable likeDrawable = getResources().getDrawable(R.drawable.like_sel);
							likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
							tvEnjoyCount.setCompoundDrawables(likeDrawable, null, null, null);
							PanXiaoFenApplication.getInstance().saveSingerId(singerId);
							isPress = true;
							int count = Integer.parseInt(tvEnjoyCount.getText()
									.toString());
							tvEnjoyCount.setText(String.valueOf(count + 1));
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only printed, and the like state stays
						// unchanged.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onException(int requestId, Exception exception) {
				// On a network failure, hides any progress view and shows a short network-error
				// hint.
				CommonUI.hideProgressView();
				CommonUI.showHintShort(SingerDetailsActivity.this, "网络异常");
			}
		});
	}
	
	/**
	 * 给当前选中的栏目文字设置选中颜色
	 * @param index
	 */
	private void changeBtnTextColor(int index)
	{
		// An index outside 0 to 3 changes no colour. Exactly one button gets btn_menu_selector and
		// the rest get btn_menu.
		if(index == 0)
		{
			btnWorks.setTextColor(getResources().getColor(R.color.btn_menu_selector));
			btnDynamic.setTextColor(getResources().getColor(R.color.btn_menu));
			btnAlbum.setTextColor(getResources().getColor(R.color.btn_menu));
			btnMessage.setTextColor(getResources().getColor(R.color.btn_menu));
		}
		else if(index == 1)
		{
			btnWorks.setTextColor(getResources().getColor(R.color.btn_menu));
			btnDynamic.setTextColor(getResources().getColor(R.color.btn_menu_selector));
			btnAlbum.setTextColor(getResources().getColor(R.color.btn_menu));
			btnMessage.setTextColor(getResources().getColor(R.color.btn_menu));
		}
		else if(index == 2)
		{
			btnWorks.setTextColor(getResources().getColor(R.color.btn_menu));
			btnDynamic.setTextColor(getResources().getColor(R.color.btn_menu));
			btnAlbum.setTextColor(getResources().getColor(R.color.btn_menu_selector));
			btnMessage.setTextColor(getResources().getColor(R.color.btn_menu));
		}
		else if(index == 3)
		{
			btnWorks.setTextColor(getResources().getColor(R.color.btn_menu));
			btnDynamic.setTextColor(getResources().getColor(R.color.btn_menu));
			btnAlbum.setTextColor(getResources().getColor(R.color.btn_menu));
			btnMessage.setTextColor(getResources().getColor(R.color.btn_menu_selector));
		}
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener{  
		  
        @Override  
        public void onPageScrollStateChanged(int state) {}  

        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}  

        @Override  
        public void onPageSelected(int position) {  
        	// Called when the user swipes, so the highlighted button follows the page without a
        	// tap.
        	changeBtnTextColor(position);
        }  

    };  
	
	/**
	 * Stays null until a query succeeds. refreshSingerInfo reads it, so it runs only from the
	 * success path.
	 */
	private SingerInfo mSingerInfo;
	/**
     * 根据歌手ID获取歌手信息
     */
    private void querySingerInfoBySingerId() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(HttpProtocol.FIELD_SINGER_ID, singerId);
        Home.getInstance()
                .getHomeInterfaceImpl()
                .querySingerInfoBySingerId(params,
                        new OnHttpPostListener() {

                            @Override
                            public void onHttpRespondContent(int requestId,
                                    int statusCode, String content) {
                                // Ignores replies for other request ids. Code "0000" fills
                                // mSingerInfo; any other code shows the server's "desc" text.
                                if (requestId == ProtocolCMD.CMD_QUERY_SINGER_INFO) {
                                    try {
                                        JSONObject object = new JSONObject(
                                                content);
                                        String code = object.optString("code");
                                        if (code != null && code.equals("0000")) {
                                        	mSingerInfo = new SingerInfo();
                                            // getString throws JSONException when a key is
                                            // missing. The catch then takes over,
                                            // refreshSingerInfo is not called, and the screen
                                            // keeps its layout defaults.
                                            mSingerInfo.singerId = object.getString("singerId");
                                            mSingerInfo.singerName = object.getString("singerName");
                                            mSingerInfo.gender = object.getString("sex");
                                            mSingerInfo.region = object.getString("region");
                                            mSingerInfo.birthday = object.getString("birthday");
                                            mSingerInfo.musicStyle = object.getString("label");
                                            // Drops one trailing comma from the label list, for
                                            // example "pop,rock," becomes "pop,rock".
                                            if(mSingerInfo.musicStyle != null && mSingerInfo.musicStyle.endsWith(","))
                                            {
                                            	mSingerInfo.musicStyle = mSingerInfo.musicStyle.substring(0, mSingerInfo.musicStyle.length()-1);
                                            }
                                            mSingerInfo.imageUrl = object.getString("singerImage");
                                            mSingerInfo.pariseCount = object.getString("enjoyCount");
                                            mSingerInfo.statu = object.getString("statu");
                                            mSingerInfo.singer_desc = object.getString("singerDesc");
                                            refreshSingerInfo();
                                        }
                                        else {
                                        	CommonUI.showHintShort(SingerDetailsActivity.this, object.getString("desc"));
										}
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

							@Override
							public void onException(int requestId,
									Exception exception) {
								// Same failure handling as in parise: hide progress and show the
								// network hint.
								CommonUI.hideProgressView();
								CommonUI.showHintShort(SingerDetailsActivity.this, "网络异常");
							}
                        });
    }
    
    /**
     * 显示歌手信息
     */
    @SuppressLint("NewApi")
	public void refreshSingerInfo() {
        tvSingerName.setText(mSingerInfo.singerName);
        tvMusicStyle.setText(mSingerInfo.musicStyle);
        // The counter is overwritten only when the server sent a non-empty count; otherwise the
        // layout's value stays.
        if (!TextUtils.isEmpty(mSingerInfo.pariseCount)) {
        	tvEnjoyCount.setText(mSingerInfo.pariseCount);
        }
        // An empty or null description shows a fixed placeholder text instead.
        if(TextUtils.isEmpty(mSingerInfo.singer_desc))
        {
        	tvSingerIntrod.setText("暂无歌手介绍");
        }
        else {
        	tvSingerIntrod.setText(mSingerInfo.singer_desc);
		}
        
        // onDestroy sets imgHeader to null, so it is looked up again before use.
        if(imgHeader == null)
        {
        	imgHeader = (CircleImageView)findViewById(R.id.img_singer_img);
        }
			
        if(imgHeader != null)
        {
        	// Shows the avatar in the circular view. loadImage below fetches the same URL
        	// separately to build the header background.
        	ImageLoader.getInstance().displayImage(mSingerInfo.imageUrl, imgHeader);
        }
        
        // The image loads off the UI thread, and the header is blurred once the load has ended.
        // The background is replaced first only when a bitmap comes back, so a failed load keeps
        // the layout's default background.
       final ViewTreeObserver.OnPreDrawListener blurTop =
    			new ViewTreeObserver.OnPreDrawListener() {

    				@Override
    				public boolean onPreDraw() {
    					// Removing itself first makes the blur run once for each load instead of
    					// before every frame. Returning true lets this frame draw.
    					ll_top.getViewTreeObserver().removeOnPreDrawListener(this);
    					// The drawing cache captures ll_top as it is now, with the header image
    					// background set before this listener was added. BitmapUtils.blur then
    					// works from that snapshot, and the snapshot is recycled once blur returns.
    					ll_top.buildDrawingCache();
    					Bitmap bmp = ll_top.getDrawingCache();
    					BitmapUtils.blur(SingerDetailsActivity.this, bmp, ll_top);
    					if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
						return true;
    				}
    			};
        ImageLoader.getInstance().loadImage(mSingerInfo.imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                if(bmp != null)
                {
                	ll_top.setBackground(new BitmapDrawable(getResources(),bmp));
                }
                // Registered only after any new background is set, so the snapshot taken in
                // onPreDraw includes it.
                ll_top.getViewTreeObserver().addOnPreDrawListener(blurTop);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load still blurs, using whatever background ll_top already has.
                ll_top.getViewTreeObserver().addOnPreDrawListener(blurTop);
            }
        });
        
    }
    

	@Override
	protected void onDestroy() {
		// Clears the pager's child views and drops the view references as the activity ends.
		if(mPager != null)
		{
			mPager.removeAllViews();
			mPager = null;
		}
		if(imgHeader != null)
		{
			imgHeader = null;
		}
		super.onDestroy();
	}


	/**
	 * Lets another object see every touch event before the activity dispatches it. The listener's
	 * return value is ignored.
	 */
	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}
	
	private MyOnTouchListener myOnTouchListener;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only one listener is held, and the event is always passed on to super afterwards.
		if (myOnTouchListener != null) {
		myOnTouchListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 注册触摸事件监听，在dispatchTouchEvent中回调
	 *
	 * @param onTouchListener
	 */
	public void registerMyOnTouchListener(MyOnTouchListener onTouchListener)
	{
		// Replaces any earlier listener, and passing null stops the callbacks.
		myOnTouchListener = onTouchListener;
		} 

	
	
}
