/*
 * Lists one category of files, grouped into sections by PictureUtils.pickGroup and shown through a
 * CateSectionAdapter. The int extra selects the category: 100 reads audio from MediaStore, 102
 * reads rows whose path ends in .apk, and 101 walks external storage for archive names. init
 * registers for EventBus, sets the toolbar title, binds the adapter, starts the scan on an io
 * thread and then wires FileViewInteractionHub to the adapter and list. The toolbar and the back
 * key switch edit mode, keeping adapter, hub and toolbar in step. An UnzipEvent closes this screen
 * and opens FileViewActivity at the extracted path.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.CompressUtils;
import com.file.fileManage.utils.LogUtils;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class MusicActivity extends BaseActivity implements OnMenuClickedListener {

    /**
     * Backed by fileInfoList, which the scan result is appended to.
     */
    public CateSectionAdapter mAdapter;
    private final String LOG_TAG = "MusicActivity";
    /**
     * Defaults to 0 when the extra is missing; 0 matches no case, so no title is set and the scan
     * finds nothing.
     */
    public int activityExtra;
    private FileViewInteractionHub fileViewInteractionHub;
    View rootView;
    RecyclerView rv;
    SimpleToolbar toolbar;
    public List<FileInfoSection> fileInfoList = new ArrayList<>();

    /**
     * Runs on the main thread: finishes this screen and opens FileViewActivity with the event's
     * path as the "path" extra.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnzipEvent(UnzipEvent event) {
        finish();
        startActivity(new Intent(this, FileViewActivity.class).putExtra("path", event.getLocationPath()));
    }

    @Override
    public void init() {
        adControl = new ADControl();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        activityExtra = getIntent().getIntExtra("music_activity_extra", 0);
        rootView = findViewById(R.id.rootView);

        rv = findViewById(R.id.rv);

        toolbar = findViewById(R.id.toolBar);
        setupTool();

        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created around fileInfoList and stored in mAdapter in one step, so later
        // updates to that list feed it.
        rv.setAdapter(mAdapter = new CateSectionAdapter(fileInfoList));
        mAdapter.bindToRecyclerView(rv);

        // The scan result arrives asynchronously on the main thread, after init has already
        // returned.
        initData();
        fileViewInteractionHub = new FileViewInteractionHub(this, this);

        fileViewInteractionHub.setAdapter(mAdapter);

        fileViewInteractionHub.setRV(rv);

        mAdapter.setFileOperate(true);


        // A "type" of "add", in any case, puts the hub into add-to-document mode on the toolbar.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equalsIgnoreCase("add"))
            fileViewInteractionHub.addFileToDocument(toolbar);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 音乐
     * 压缩包
     * 安装包
     *
     * @param context
     * @param type
     */
    public static void goMusic(Context context, String type, int extra) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putExtra("music_activity_extra", extra);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void initData() {
        // The loading view stays until the scan result or an error replaces it.
        mAdapter.setEmptyView(R.layout.loading);
        // The scan builds its sections on an io thread and emits them once; fileInfoList, the
        // adapter's own list, is changed only on the main thread.
        Observable.create(new ObservableOnSubscribe<List<FileInfoSection>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FileInfoSection>> e) throws Exception {
                List<FileInfoSection> sections = new ArrayList<>();
                switch (activityExtra) {
                    case 100:
                        sections.addAll(getMusic());
                        break;
                    case 101:
                        // getZip() returns null when no archive was found
                        List<FileInfoSection> zipList = getZip();
                        if (zipList != null)
                            sections.addAll(zipList);
                        break;
                    case 102:
                        sections.addAll(getApk());
                        break;
                }
                // Emits the whole result once; onComplete is never signalled.
                e.onNext(sections);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileInfoSection>>() {
                    Disposable d;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(List<FileInfoSection> sections) {
                        // A result that arrives after the activity is marked destroyed is dropped
                        // and the subscription disposed.
                        if (hasDestroied) {
                            d.dispose();
                            return;
                        }
                        fileInfoList.addAll(sections);
                        mAdapter.replaceData(fileInfoList);
                        // A scan that found nothing swaps the loading view for the empty-list
                        // view.
                        if (fileInfoList.isEmpty())
                            mAdapter.setEmptyView(R.layout.no_file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed scan ends as one that found nothing.
                        mAdapter.setEmptyView(R.layout.no_file);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd(findViewById(R.id.adLinearLayout), this);

    }

    public List<FileInfoSection> getApk() {

        // The selection matches rows whose _data path ends in .apk.
        List<FileInfo> lFile = getCategoryFiles(MediaStore.Files.getContentUri("external"), "_data LIKE '%.apk'");

        if (lFile == null) {
            return null;
        } else {
            return PictureUtils.pickGroup(lFile);
        }
    }


    /**
     * Queries contentUri for the given selection and returns a FileInfo for each non-directory
     * row; returns null only when the Uri is null.
     */
    private List<FileInfo> getCategoryFiles(Uri contentUri, String selection) {
        List<FileInfo> list = new ArrayList();
        if (contentUri == null) {
            LogUtils.e(LOG_TAG, "invalid uri, category:apk");
            return null;
        }
        FileInfo lFileInfo;
        // Only column 1, the file path, is read from each row below.
        final String[] projection = {MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,};
        Cursor cursor = getContentResolver().query(contentUri,
                projection,
                selection, null, null);
        // Each row's path goes through FileUtil.GetFileInfo; rows that give null or a directory
        // are skipped.
        if (cursor.moveToFirst()) {
            do {
                lFileInfo = null;
                if (cursor != null && cursor.getCount() != 0) {
                    lFileInfo = FileUtil.GetFileInfo(cursor.getString(1));
                }
                if (null != lFileInfo && !lFileInfo.isDir()) {
                    list.add(lFileInfo);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop, also when no rows matched.
        cursor.close();
        return list;
    }

    public List<FileInfoSection> getZip() {

        // The walk starts at the root of external storage.
        String srcPath = Environment.getExternalStorageDirectory().getPath();
        List<FileInfo> lFile = new ArrayList();
        collectZips(srcPath, lFile);
        // Returns null rather than an empty list when nothing was found; initData checks for that.
        if (lFile.isEmpty()) {
            return null;
        } else {
            return PictureUtils.pickGroup(lFile);
        }
    }

    /**
     * Depth-first walk that appends a FileInfo for every file whose name CompressUtils accepts as
     * an archive. A directory whose listFiles returns null, as an unreadable one can, is skipped.
     * For example, a root holding dir/x.zip recurses into dir and adds x.zip if its name passes
     * the check.
     */
    private void collectZips(String path, List<FileInfo> fileInfoList) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] tempResult = file.listFiles();
            if (tempResult == null) {
                return;
            }
            for (int i = 0; i < tempResult.length; i++) {
                collectZips(tempResult[i].getPath(), fileInfoList);
            }
        } else {
            if (CompressUtils.checkCompressFileName(file.getName())) {
                fileInfoList.add(FileUtil.GetFileInfo(path));
            }
        }

    }

    private void setupTool() {
        switch (activityExtra) {
            case 100:
                toolbar.setMainTitle("音乐");
                break;
            case 101:
                toolbar.setMainTitle("压缩包");
                break;
            case 102:
                toolbar.setMainTitle("安装包");
                break;
        }
        // Sets the default left menu; the same call restores it when edit mode ends.
        toolbar.setMenuLeft(0, this);
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
    }

    public List<FileInfoSection> getMusic() {
        // A null selection takes every row of the audio table.
        List<FileInfo> lFile = getCategoryFiles(MediaStore.Audio.Media.getContentUri("external"), null);

        if (lFile == null) {
            return null;
        } else {
            return PictureUtils.pickGroup(lFile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                // Entering edit mode updates adapter, hub and toolbar together; tv_cancel reverses
                // all three.
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                toolbar.showCancelHideEdit(this);
                break;
            case R.id.tv_cancel:
                mAdapter.setEdit(false);
                fileViewInteractionHub.setEditStatus(false);
                toolbar.setMenuLeft(0, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyPathChanged(String channgePathString) {
    }

    @Override
    public View getViewById(int id) {
        // The hub's view lookups are scoped to this screen's root view.
        return rootView.findViewById(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside edit mode back works as usual; in edit mode it leaves edit mode, restores the
        // menu, cancels any add in progress and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fileViewInteractionHub.isEdit()) {
                return super.onKeyDown(keyCode, event);
            }
            fileViewInteractionHub.setEditStatus(false);
            toolbar.setMenuLeft(0, this);
            fileViewInteractionHub.cancelAdd(toolbar);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutID() {
        // Layout used by BaseActivity to build this screen.
        return R.layout.activity_music;
    }


}
