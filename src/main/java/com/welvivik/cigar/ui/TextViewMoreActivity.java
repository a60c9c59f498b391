/*
 * Shows the text passed in the launching intent's "txt" extra, with xUtils binding the text view
 * and the back button's click handler.
 */
package com.welvivik.cigar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvivik.cigar.list.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

public class TextViewMoreActivity extends BaseActivity {
    private String text;
    private Context context = this;
    @ViewInject(R.id.txt)
    private TextView textView;

    public void initContent() {
        // A missing extra leaves whatever text the layout itself supplies.
        if (text != null) {
            textView.setText(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textview_more);
        // Injection has to follow setContentView, because it looks up R.id.txt and R.id.title_back
        // in the inflated layout; before that, textView would still be null.
        ViewUtils.inject(this);
        text = getIntent().getStringExtra("txt");
        initContent();
    }

    @OnClick(R.id.title_back)
    public void onFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
