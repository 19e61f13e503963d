/*
 * Settings screen under a custom title bar: a back button closes it, three buttons open the help,
 * about and join screens, and one clears cached data. Taps that come too soon after the previous
 * one are dropped by Util.isFastDoubleClick.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.utils.Util;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// can apply the title layout only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		initView();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.tv_title)).setText("设置");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		findViewById(R.id.btn_join).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
	  if(!Util.isFastDoubleClick()){
		switch (view.getId()) {
		case R.id.btn_clear:
			clear();
			break;
		case R.id.btn_help:
			Intent helpIntent = new Intent(SettingActivity.this,
					HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.btn_about:
			Intent aboutIntent = new Intent(SettingActivity.this,
					AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.btn_join:
			Intent joinIntent = new Intent(SettingActivity.this,
					JoinActivity.class);
			startActivity(joinIntent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	  }
		
	}

	/**
	 * Clears the image loader's disk cache, then deletes only the plain files directly inside the
	 * app cache directory, leaving subdirectories and their contents. The success hint is shown
	 * whatever each delete returned.
	 */
	private void clear() {
		ImageLoader.getInstance().clearDiskCache();
		File cacheDir = getCacheDir();
		File[] cacheFiles = cacheDir.listFiles();
		for (File delFile : cacheFiles) {
			if (delFile.isFile()) {
				delFile.delete();
			}
		}
		CommonUI.showHintShort(SettingActivity.this, "清除成功");
	}

}
