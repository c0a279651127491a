/*
 * Support-library DialogFragment offering VIP. onCreate sets a titleless style, onCreateView wires
 * both buttons to onClick, and onStart sizes the window once the dialog exists. Callers use
 * show(Activity, FragmentManager), which skips a finishing activity and otherwise commits the
 * fragment under the tag vip_tip with a fade transition.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.file.fileManage.ui.VipActivity;

import ru.zdevs.add.R;

/**
 * Tells the user the feature needs VIP. "开通会员" opens VipActivity, "取消" closes the dialog.
 */
public class VipTipDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_vip_tip, container, false);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and the sizing is
        // skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Width is 80% of the screen, truncated to int: 1080 px gives 864 px. The height wraps
            // the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(Activity mActivity, FragmentManager fm) {
        if (mActivity.isFinishing()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        show(ft, "vip_tip");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            startActivity(new Intent(getActivity(), VipActivity.class));
        }
        // Runs for both buttons, after startActivity, so the fragment is still attached when
        // btn_ok asks for the new screen.
        dismiss();
    }
}
