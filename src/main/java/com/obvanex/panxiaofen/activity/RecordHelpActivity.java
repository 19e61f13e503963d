/*
 * Builds a help page at runtime from the record_use_help string array. Each entry becomes a bold
 * title line followed by plain text lines, with a thin grey divider between entries.
 */
package com.obvanex.panxiaofen.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obvanex.panxiaofen.R;

public class RecordHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_record_use_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("唱片券说明");

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);

		String[] contentData = getResources().getStringArray(
				R.array.record_use_help);

		if (contentData != null) {
			for (int j = 0; j < contentData.length; j++) {
				// each entry is "title|line|line..."
				String[] data = contentData[j].split("\\|");
				// split takes a regex, so the pipe is escaped. For example, "A|b|c" gives a 16sp
				// bold "A" followed by 14sp lines "b" and "c".
				for (int i = 0; i < data.length; i++) {
					TextView view;
					if (i == 0) {
						view = getView(true, data[i]);
					} else {
						view = getView(false, data[i]);
					}
					llContent.addView(view);
				}
				// A 1-pixel divider with a 10-pixel top margin follows every entry except the
				// last, so three entries get two dividers.
				if (j != contentData.length - 1) {
					View view = new View(this);
					LayoutParams params = new LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					params.topMargin = 10;
					view.setLayoutParams(params);
					view.setBackgroundColor(Color.parseColor("#D7D7D7"));
					llContent.addView(view);
				}
			}
		}
	}

	/**
	 * Returns a new left-aligned TextView with a 10-pixel top margin. isTitle chooses 16 and bold,
	 * otherwise 14, for the text.
	 */
	private TextView getView(boolean isTitle, String text) {
		TextView view = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		params.topMargin = 10;
		view.setTextColor(Color.parseColor("#333333"));
		if (isTitle) {
			view.setTextSize(16);
			view.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		} else {
			view.setTextSize(14);
		}
		view.setLayoutParams(params);
		view.setText(text);
		return view;
	}
}
