/*
 * A title bar view that inflates its own layout, shows text set through setTitle, and finishes the
 * hosting activity when its back icon is tapped.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.zdevs.add.R;

public class TitleVIew extends RelativeLayout {
    private ImageView iv_back;
    private TextView tvTitle;

    /**
     * The only constructor needs an AttributeSet, so the view is created from XML or with explicit
     * attributes, never from a context alone.
     */
    public TitleVIew(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title,this);
        iv_back = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tvTitle);

        // The click casts the view's context to Activity; built with any other context, such as an
        // application context, a tap throws ClassCastException.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ((Activity)getContext()).finish();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
