/*
 * startDo attaches this fragment as the click listener of both rows in the inflated layout, and
 * onClick routes on the view id to start the matching activity.
 */
package com.file.fileManage.fragment;

import android.content.Intent;
import android.view.View;

import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.ui.TransferActivity;
import com.file.fileManage.ui.TransferRecordActivity;

import ru.zdevs.add.R;

/**
 * Third main tab: Wi-Fi import (TransferActivity) and the list of received files
 * (TransferRecordActivity).
 */
public class TransferFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_transfer;
    }

    @Override
    public void startDo() {
        // Both rows are looked up in rootView, so fragment_transfer must contain these ids.
        rootView.findViewById(R.id.ll_wifi_transfer).setOnClickListener(this);
        rootView.findViewById(R.id.ll_transfer_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wifi_transfer:
                startActivity(new Intent(getActivity(), TransferActivity.class));
                break;
            case R.id.ll_transfer_record:
                startActivity(new Intent(getActivity(), TransferRecordActivity.class));
                break;
            // Any other view id is ignored.
            default:
                break;
        }
    }
}
