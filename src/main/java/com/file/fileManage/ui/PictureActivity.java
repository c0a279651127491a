package com.file.fileManage.ui;

import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fragment.PictureFragment;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;

import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

/**
 * Hosts a PictureFragment: "type" 1 (default) shows all pictures, 2 the camera album (pictures
 * under DCIM). Taps and the edit mode go through the interaction hub, which gets the fragment's
 * adapter through setmAdapter.
 */
public class PictureActivity extends BaseActivity implements OnMenuClickedListener {

    private LinearLayout rootView;
    private SimpleToolbar toolbar;
    private FileViewInteractionHub fileViewInteractionHub;
    private PictureAdapter mAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_picture;
    }

    @Override
    public void init() {
        rootView = findViewById(R.id.rootView);
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolBar);
        int type = getIntent().getIntExtra("type", 1);
        toolbar.setMainTitle(type == 2 ? "相册图片" : "所有图片");
        toolbar.setBackClickListener(this);
        toolbar.setMenuLeft(0, this);
        setSupportActionBar(toolbar);
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, PictureFragment.newInstance(type)).commit();
    }

    /**
     * Called on an io thread.
     */
    public List<FileInfoSection> getAllPicSections() {
        return PictureUtils.pickGroup(ImageSetActivity.queryImages(this));
    }

    /**
     * Called on an io thread.
     */
    public List<FileInfoSection> getAlbumPicSections() {
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/";
        List<FileInfo> album = new ArrayList<>();
        for (FileInfo info : ImageSetActivity.queryImages(this)) {
            if (info.getFilePath().startsWith(dcim)) {
                album.add(info);
            }
        }
        return PictureUtils.pickGroup(album);
    }

    public void setmAdapter(PictureAdapter adapter) {
        mAdapter = adapter;
        fileViewInteractionHub.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                if (mAdapter == null) return;
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                toolbar.showCancelHideEdit(this);
                break;
            case R.id.tv_cancel:
                if (mAdapter == null) return;
                mAdapter.setEdit(false);
                fileViewInteractionHub.setEditStatus(false);
                toolbar.setMenuLeft(0, this);
                break;
            default:
                break;
        }
    }

    @Override
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {

    }
}
