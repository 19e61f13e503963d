/*
 * Shows the About screen with a custom title bar whose back button finishes the activity, plus a
 * label with the installed package's version name.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvanex.panxiaofen.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView; its layout is then set
        // after it with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        initView();
    }

    private void initView() {

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("关于我们");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If looking up the package info throws, the version label keeps its layout text.
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;

            TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);
            tvVersionName.setText("版本号: V " + versionName);
        } catch (Exception e) {

        }
    }
}
