package com.file.fileManage.ui;

import android.os.Environment;

import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fragment.PictureFragment;
import com.file.fileManage.utils.PictureUtils;

import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

/**
 * Hosts a PictureFragment: "type" 1 (default) shows all pictures, 2 the camera album (pictures
 * under DCIM). No screen starts it.
 */
public class PictureActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_picture;
    }

    @Override
    public void init() {
        int type = getIntent().getIntExtra("type", 1);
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

    /**
     * The fragment hands over its adapter; nothing here uses it.
     */
    public void setmAdapter(PictureAdapter adapter) {
    }
}
