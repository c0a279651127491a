/*
 * Shows four entries, and each one opens HistoryActivity with a string "type" extra from "1" to
 * "4". Every tap first checks the write-external-storage permission; if it is missing, the
 * permission is requested and the tap is dropped. When the request result contains a denial, a tip
 * dialog offers to ask again. If the system no longer shows a rationale, the dialog opens the
 * app's system settings page instead.
 */
package com.file.fileManage.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.weight.CommonTipDialog2;

import ru.zdevs.add.R;

public class RecordFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * The request code lets onRequestPermissionsResult match the result to the requests made here
     * and in the dialog.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;

    /**
     * The dialog is built once on first need and reused after that.
     */
    private CommonTipDialog2 mPermissionTipDialog;
    private LinearLayout ll_uncompress, ll_compress, ll_visit, ll_mark;

    @Override
    public void startDo()
    {
        // These lookups need rootView to already hold the inflated fragment_record layout.
        ll_uncompress = rootView.findViewById(R.id.ll_uncompress);
        ll_compress = rootView.findViewById(R.id.ll_compress);
        ll_visit = rootView.findViewById(R.id.ll_visit);
        ll_mark = rootView.findViewById(R.id.ll_mark);

        ll_uncompress.setOnClickListener(this);
        ll_compress.setOnClickListener(this);
        ll_visit.setOnClickListener(this);
        ll_mark.setOnClickListener(this);

    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_record;
    }

    @Override
    public void onClick(View v)
    {

        // A tap made without the permission only triggers the request. After granting, the user
        // has to tap again to navigate.
        if(!checkPermission())
            return;

        switch (v.getId())
        {
            case R.id.ll_uncompress:
            {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                // The type extras are strings, not ints, so the receiver has to read them as
                // strings.
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            }

            case R.id.ll_compress:
            {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            }

            case R.id.ll_visit:
            {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            }

            case R.id.ll_mark:
            {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            }
        }
    }

    private boolean checkPermission()
    {
        boolean hasWritePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWritePermission)
        {
            // The fragment's own requestPermissions is used, so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSION:
                // An empty grantResults array, which Android returns when the request is
                // interrupted, leaves isAllGranted true, so no dialog is shown.
                boolean isAllGranted = true;
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        isAllGranted = false;
                        break;
                    }
                }
                if (!isAllGranted)
                {
                    showPermissionTipDialog();
                }
                break;
        }
    }


    private void showPermissionTipDialog()
    {
        // Both listeners refer to the same dialog instance, so they are attached only when the
        // dialog is created.
        if (mPermissionTipDialog == null)
        {
            mPermissionTipDialog = new CommonTipDialog2(getActivity());
            mPermissionTipDialog.setTip("App访问设备上的存储内容，需要您授予访问权限，否则部分功能将无法正常使用！");
            mPermissionTipDialog.setOnCancelButtonClickListener("取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mPermissionTipDialog.dismiss();
                }
            });
            mPermissionTipDialog.setOnOkButtonClickListener("去授权", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mPermissionTipDialog.dismiss();
                    // The rationale check returns false once the user has chosen not to be asked
                    // again. In that case a new request would return a denial straight away, so
                    // the settings page is opened instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest
                            .permission.WRITE_EXTERNAL_STORAGE))
                    {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    } else
                    {
                        startAppDetailActivity(getActivity());
                    }
                }
            });
        }

        // Showing a dialog on a finishing or detached activity would fail, and the isShowing check
        // prevents stacking the same dialog twice.
        if (getActivity() != null && !getActivity().isFinishing() && !mPermissionTipDialog.isShowing())
        {
            mPermissionTipDialog.show();
        }
    }

    public void startAppDetailActivity(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name points the settings screen at this app's
        // details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        // NEW_TASK lets the start succeed even when the given context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        } catch (Exception e)
        {
            // If no settings activity can be started, a toast tells the user to enable the
            // permission manually.
            Toast.makeText(context, "请前往系统设置页开启存储权限！", Toast.LENGTH_SHORT).show();
        }
    }

}
