/*
 * Searches the device media store for files whose title contains the typed text, and lists the
 * matching non-directory files grouped into sections. Each text change either searches at once or,
 * if it comes within a second of the previous change, sets a cancel flag and posts a delayed
 * message. A handler then clears that flag and searches the field's current text. The query runs
 * on an io thread and its result is delivered on the main thread, where a cancelled or stale
 * result is dropped. An unzip event from EventBus closes this screen and opens the file view at
 * the extracted location; the EventBus registration starts in init and ends in onDestroy.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.fileManage.adapter.SearchFileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.PictureUtils;
import com.yingyongduoduo.ad.ADControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.zdevs.add.R;

public class SearchActivity extends BaseActivity implements TextWatcher, OnMenuClickedListener {

    private TextView mTvCancel;

    private ImageView edit;
    RecyclerView rv;
    EditText etSearch;


    /**
     * Backing list that the adapter is built on. It starts empty and is refilled only in onNext,
     * on the main thread.
     */
    public List<FileInfoSection> fileInfoList = new ArrayList<>(0);

    public SearchFileAdapter mAdapter;
    private FileViewInteractionHub fileViewInteractionHub;


    private MHandler handler;


    /**
     * Read in onNext so that a search finishing after teardown leaves the views alone.
     */
    public boolean hasDestroied;

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs on the main thread. Because finish is called before the new screen starts, going back
     * from the file view does not return to this search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnzipEvent(UnzipEvent event) {
        finish();
        startActivity(new Intent(this, FileViewActivity.class).putExtra("path" ,event.getLocationPath()));

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    public void init() {
        adControl = new ADControl();
        mTvCancel = findViewById(R.id.tv_search_cancel);
        mTvCancel.setOnClickListener(this);
        rv = findViewById(R.id.rv);
        etSearch = findViewById(R.id.etSearch);
        edit = findViewById(R.id.edit);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.btn_search_delete).setOnClickListener(this);

        edit.setOnClickListener(this);
        EventBus.getDefault().register(this);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new SearchFileAdapter(fileInfoList));
        mAdapter.bindToRecyclerView(rv);
        fileViewInteractionHub = new FileViewInteractionHub( this,this);
        fileViewInteractionHub.setAdapter(mAdapter);
        fileViewInteractionHub.setRV(rv);
        mAdapter.setFileOperate(true);
        etSearch.addTextChangedListener(this);
        handler = new MHandler(this);


    }

    public void search(final String s) {
        // The loading view stays until onNext or onError replaces it; a dropped result leaves it
        // for the newer search to replace.
        mAdapter.setEmptyView(R.layout.loading);
        Observable.create(new ObservableOnSubscribe<List<FileInfoSection>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FileInfoSection>> emitter) throws Exception {
                List<FileInfoSection> sections = new ArrayList<>();
                List<FileInfo> fileInfos = new ArrayList<>();
                // Empty text skips the query and emits an empty list, so clearing the field ends
                // in the no-file view.
                if (!TextUtils.isEmpty(s)) {
                    // Only the path column, index 1, is read later. The text is wrapped in % for
                    // LIKE, so typing ab matches any title containing ab, and % or _ typed by the
                    // user act as wildcards.
                    Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED}, "title LIKE ?", new String[]{"%" + s + "%"}, null);
                    if (cursor != null) {
                        // A quick follow-up keystroke sets cancelTask, which stops the scan early.
                        // Rows read so far are still grouped and emitted; onNext drops them.
                        while (cursor.moveToNext() && !cancelTask) {
                            FileInfo fileInfo = null;


                            // FileUtil builds the entry from the stored path; a null result, like
                            // a directory, is left out below.
                            if (cursor != null && cursor.getCount() != 0) {
                                fileInfo = FileUtil.GetFileInfo(cursor.getString(1));
                            }

                            if (fileInfo != null && !fileInfo.isDir()) {
                                fileInfos.add(fileInfo);
                            }
                        }
                    }
                    // Grouping also runs on the io thread, so the main thread only swaps lists.
                    sections.addAll(PictureUtils.pickGroup(fileInfos));
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Each search emits exactly one list and sends no completion signal.
                emitter.onNext(sections);


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<FileInfoSection>>() {
            // Kept so that a dropped result can dispose its own subscription.
            Disposable d;

            @Override
            public void onSubscribe(Disposable d) {
                this.d = d;
            }

            @Override
            public void onNext(List<FileInfoSection> sections) {
                // A result for text the user has changed since is dropped: the newer search shows
                // its own, whichever ends first.
                if(hasDestroied ||cancelTask || !s.equals(etSearch.getText().toString())){
                    d.dispose();
                    return;
                }
                // The adapter's own list is changed only here, on the main thread.
                fileInfoList.clear();
                fileInfoList.addAll(sections);
                if(fileInfoList.isEmpty()){
                    mAdapter.setEmptyView(R.layout.no_file);
                }
                mAdapter.replaceData(fileInfoList);
            }

            @Override
            public void onError(Throwable e) {
                // A failed search ends as one that found nothing.
                mAdapter.setEmptyView(R.layout.no_file);
            }

            @Override
            public void onComplete() {

            }
        });


    }


    @Override
    public void onDestroy() {
        hasDestroied = true;
        super.onDestroy();
        // Ends the registration made in init, so unzip events stop reaching this finished screen.
        EventBus.getDefault().unregister(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The ad is added into adLinearLayout on every resume, not only the first.
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.btn_search_delete) {
            // Clearing the field fires afterTextChanged, which runs or defers a search for the
            // empty text.
            etSearch.setText("");
        } else if (id == R.id.edit) {
            // The edit and cancel buttons swap visibility, and both the adapter and the hub enter
            // edit mode together; the cancel branch below reverses every step.
            mTvCancel.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            mAdapter.setEdit(true);
            fileViewInteractionHub.setEditStatus(true);
        } else if (id == R.id.tv_search_cancel) {
            mTvCancel.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            mAdapter.setEdit(false);
            fileViewInteractionHub.setEditStatus(false);
        }

    }

    /**
     * Time of the previous text change in milliseconds. It starts at 0, so the first change always
     * searches at once.
     */
    private long lastTime;


    /**
     * Raised by a quick change to stop a running scan and drop its result; it is cleared just
     * before each search starts.
     */
    public boolean cancelTask;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        long curTime = System.currentTimeMillis();
        // Search at once after a pause, otherwise defer the search until typing settles
        if (curTime - lastTime > 1000) {
            cancelTask = false;
            search(text);
        } else {
            // Example with changes at 0 ms and 400 ms. The second change sets the flag, which
            // stops the first scan, and posts a search for 1400 ms. A third change at 900 ms
            // removes that message and posts one for 1900 ms instead.
            cancelTask = true;
            handler.removeMessages(MHandler.MSG_SEARCH);
            handler.sendEmptyMessageDelayed(MHandler.MSG_SEARCH, 1000);

        }
        // Updated on every change, deferred ones included, so typing with gaps under a second
        // keeps deferring until a one-second pause.
        lastTime = curTime;


    }

    @Override
    public void notifyPathChanged(String newPath) {
    }


    /**
     * Static and holding only a weak reference, so a pending delayed search does not keep a
     * finished activity alive. If the activity has been collected, the message is ignored.
     */
    static class MHandler extends Handler {
        public static final int MSG_SEARCH = 100;
        private WeakReference<SearchActivity> activity;

        public MHandler(SearchActivity activity) {
            this.activity = new WeakReference<SearchActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEARCH) {
                SearchActivity searchActivity = activity.get();
                if (searchActivity != null) {
                    searchActivity.cancelTask = false;
                    // Reads the field when the message fires, so the latest text is searched
                    // rather than the text that posted the message.
                    searchActivity.search(searchActivity.etSearch.getText().toString());
                }
            }

        }
    }


}
