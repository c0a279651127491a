/*
 * Lists either music or videos from the external media store, grouped into sections, in an
 * editable RecyclerView. The "media_type" extra set by goVideo or goMusic picks the query.
 * addDatas runs that query on an io thread and delivers the sections on the main thread, where
 * they are appended to fileInfoSections, the list shared with VideoAdapter. FileViewInteractionHub
 * is bound to the same adapter and RecyclerView and drives edit mode, which the toolbar buttons
 * and the back key switch on and off. A "type" of "add" starts the hub in add-to-document mode,
 * and an ad is placed on each resume.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.file.fileManage.adapter.VideoAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.ConvertUtils;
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

import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

public class VideoActivity extends BaseActivity implements OnMenuClickedListener {
    LinearLayout rootView;
    RecyclerView rv;
    SimpleToolbar toolBar;
    public VideoAdapter mAdapter;
    /**
     * The same list object is handed to VideoAdapter, so appending to it here changes what the
     * adapter shows.
     */
    public List<FileInfoSection> fileInfoSections = new ArrayList<>(0);
    private FileViewInteractionHub fileViewInteractionHub;
    private String media_type;
    /**
     * Used only by getVideos, for rows with no stored duration, and released once the scan ends.
     */
    private MediaMetadataRetriever mMediaMetadataRetriever;

    @Override
    public int getLayoutID() {
        return R.layout.activity_music;
    }

    public static void goVideo(Context context, String type) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("media_type", "video");
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void goMusic(Context context, String type) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("media_type", "music");
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    public void init() {
        // Must exist before addDatas starts the scan that reads from it.
        mMediaMetadataRetriever = new MediaMetadataRetriever();
        adControl = new ADControl();
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        toolBar = findViewById(R.id.toolBar);
        setupTool();
        rv.setLayoutManager(new LinearLayoutManager(this));
        media_type = getIntent().getStringExtra("media_type");
        // The extra must be present; any value other than "music" (case-insensitive) is treated as
        // video.
        toolBar.setMainTitle(media_type.equalsIgnoreCase("music")?"音频":"视频");
        rv.setAdapter(mAdapter = new VideoAdapter(fileInfoSections, media_type));
        mAdapter.bindToRecyclerView(rv);
        // The loading view stays until onNext or onError replaces it.
        mAdapter.setEmptyView(R.layout.loading);
        addDatas();
        // The scan posts its result to the main thread, so onNext runs after init returns, by
        // which time the hub is bound to the adapter.
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        fileViewInteractionHub.setRV(rv);
        String type = getIntent().getStringExtra("type");
        // The check is null-safe, and only "add" (any case) enters add mode.
        if (type != null && type.equalsIgnoreCase("add")) {
            fileViewInteractionHub.addFileToDocument(toolBar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd(findViewById(R.id.adLinearLayout),this);
    }

    /**
     * Column 1 is the file path read by getFileInfo and column 4 is the duration; rows whose path
     * yields no FileInfo are skipped, and the rest are grouped by PictureUtils.pickGroup.
     */
    public List<FileInfoSection> getMusic() {
        Uri externalContentUri = MediaStore.Audio.Media.getContentUri("external");
        ArrayList<FileInfo> list = new ArrayList<>();
        if (externalContentUri == null) return null;
        Cursor cursor = getContentResolver().query(externalContentUri, new String[]{BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION}, null, null, null);
        // An empty cursor fails moveToFirst, so the loop is skipped and an empty list is grouped.
        if (cursor.moveToFirst()) {
            do {
                FileInfo fileInfo = getFileInfo(cursor);
                if (fileInfo != null) {
                    String duration = cursor.getString(4);
                    // A missing or unreadable duration is 0, as in getVideos.
                    fileInfo.setDuration(ConvertUtils.convertLong(duration));
                    list.add(fileInfo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return PictureUtils.pickGroup(list);
    }

    private void addDatas() {
        Observable
                .create(new ObservableOnSubscribe<List<FileInfoSection>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<FileInfoSection>> e) throws Exception {
                        // Runs on an io thread; the list the adapter holds is changed only in
                        // onNext on the main thread.
                        List<FileInfoSection> sections = media_type.equalsIgnoreCase("music")?getMusic():getVideos();
                        // Only this scan reads durations with the retriever, so it is released here.
                        mMediaMetadataRetriever.release();
                        e.onNext(sections);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileInfoSection>>() {
                    private Disposable d;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(List<FileInfoSection> value) {
                        // When hasDestroied is set, the result is dropped and the subscription
                        // disposed instead of touching the adapter.
                        if (hasDestroied) {
                            d.dispose();
                            return;
                        }
                        // Results are appended, then the same list is handed back to the adapter;
                        // an empty result swaps the loading view for the no-file view.
                        fileInfoSections.addAll(value);
                        if (fileInfoSections.isEmpty()) {
                            mAdapter.setEmptyView(R.layout.no_file);
                        } else {
                            mAdapter.replaceData(fileInfoSections);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query ends as one that found nothing.
                        mAdapter.setEmptyView(R.layout.no_file);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Same flow as getMusic, except that a zero duration is re-read from the file itself.
     */
    public List<FileInfoSection> getVideos() {
        Uri externalContentUri = MediaStore.Video.Media.getContentUri("external");
        ArrayList<FileInfo> list = new ArrayList<>();
        if (externalContentUri == null) return null;
        Cursor cursor = getContentResolver().query(externalContentUri, new String[]{BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                FileInfo fileInfo = getFileInfo(cursor);
                if (fileInfo != null) {
                    long duration = ConvertUtils.convertLong(cursor.getString(4));
                    // 媒体库中没有时长时，从文件本身读取
                    if (duration == 0) {
                        // Any failure leaves duration at 0. For example, a row with no stored
                        // duration and file metadata of "125000" ends with 125000 ms.
                        try {
                            mMediaMetadataRetriever.setDataSource(fileInfo.getFilePath());
                            String metadata = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            duration = Long.parseLong(metadata);
                        } catch (Exception e) {
                        }
                    }
                    fileInfo.setDuration(duration);
                    list.add(fileInfo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return PictureUtils.pickGroup(list);
    }

    /**
     * Returns null for an empty cursor; otherwise builds a FileInfo from the path column, and
     * callers skip a null result.
     */
    private FileInfo getFileInfo(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return null;
        return FileUtil.GetFileInfo(cursor.getString(1));
    }

    private void setupTool() {
        toolBar.setMenuLeft(0, this);
        toolBar.setBackClickListener(this);
        setSupportActionBar(toolBar);
    }

    /**
     * Entering and leaving edit mode always sets the adapter and the hub together, so both agree
     * on the state.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnBack) {
            finish();
        } else if (i == R.id.imgTitleMenuLeft) {
            mAdapter.setEdit(true);
            fileViewInteractionHub.setEditStatus(true);
            toolBar.showCancelHideEdit(this);
        } else if (i == R.id.tv_cancel) {
            mAdapter.setEdit(false);
            fileViewInteractionHub.setEditStatus(false);
            toolBar.setMenuLeft(0, this);
        }
    }

    @Override
    public View getViewById(int id) {
        // The lookup is limited to the subtree under rootView.
        return rootView.findViewById(id);
    }

    /**
     * Back while editing only leaves edit mode and any pending add, and the true return stops the
     * activity from closing; any other key, or Back outside edit mode, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (!fileViewInteractionHub.isEdit()) {
            return super.onKeyDown(keyCode, event);
        }
        // 编辑状态下返回键只退出编辑
        fileViewInteractionHub.setEditStatus(false);
        toolBar.setMenuLeft(0, this);
        fileViewInteractionHub.cancelAdd(toolBar);
        return true;
    }

    @Override
    public void notifyPathChanged(String destDirPath) {

    }

}
