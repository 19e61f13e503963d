/*
 * Shows contact details in two underlined text views. Tapping the first opens a mail app chooser
 * addressed to its text, tapping the second launches a fixed external app by explicit component,
 * and the back button closes the screen.
 */
package com.obvanex.panxiaofen.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.R;

/**
* Description: 加入我们界面
 */
public class JoinActivity extends BaseActivity  implements android.view.View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_join);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		((TextView)findViewById(R.id.tv_title)).setText("加入我们");
		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView txtEmail=(TextView)findViewById(R.id.txt_email);
		// setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
		// switched back on right after.
		txtEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//显示下划线
		txtEmail.getPaint().setAntiAlias(true);//抗锯齿 
		
		TextView txt_wx=(TextView)findViewById(R.id.txt_wx);
		txt_wx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//显示下划线
		txt_wx.getPaint().setAntiAlias(true);//抗锯齿  
		txtEmail.setOnClickListener(this);
		txt_wx.setOnClickListener(this);
	}
	
    @Override
	  public void onClick(View view) {
		   if(view.getId()==R.id.txt_email){
			   sendEmail(view);
			   
		   }else if(view.getId()==R.id.txt_wx){
			   openWx();
			   
		   }else if(view.getId()==R.id.btn_back){
			   finish();
		   }
		  
	  }
	
	//运行第三方软件，跳转到发送邮件
	private void sendEmail(View view) {
		TextView txt=(TextView)view;
		String[] addresses={txt.getText().toString()};
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail; the subject
		// and body start empty.
		Intent intent=new Intent(Intent.ACTION_SENDTO);
		//组装intent对象
		intent.setData(Uri.parse("mailto:"+txt.getText().toString()));
	
		intent.putExtra(Intent.EXTRA_SUBJECT, "");//邮件主题
		intent.putExtra(Intent.EXTRA_TEXT, "");//邮件正文
		startActivity(Intent
				.createChooser(intent, "请选择邮件发送软件")); 
	}
    private void openWx(){
    	Intent intent = new Intent();
    	// If that package or activity is absent, startActivityForResult throws
    	// ActivityNotFoundException. The catch turns this into a short hint instead of a crash.
    	ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
    	intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setComponent(cmp);
    	try{
    		startActivityForResult(intent, 0);
    	}catch (Exception e) {
			e.printStackTrace();
			CommonUI.showHintShort(this, "请安装微信");
		}
    }
}
