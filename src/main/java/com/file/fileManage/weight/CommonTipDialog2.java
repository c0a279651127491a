package com.file.fileManage.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ru.zdevs.add.R;

/**
 * Untitled tip dialog: a message and two buttons whose labels and actions the caller sets.
 */
public class CommonTipDialog2 extends CommonTipDialog {

    public CommonTipDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
    }
}
