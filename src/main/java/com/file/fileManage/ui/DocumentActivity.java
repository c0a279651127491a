/*
 * Finds document files through the MediaStore files table and shows them in one of six fragment
 * views. getFiles runs getDocuments on an IO thread, which fills the lists. On the main thread it
 * then calls initOther, which builds the interaction hub and the fragments. Each fragment reads
 * its grouped data through the getX methods, and it registers its adapter and RecyclerView through
 * setmAdapter and setRV. Both of those need the hub, so they must run after initOther. The type
 * popup switches which fragment is visible by hiding the current one. The toolbar and the back key
 * turn the hub's edit mode on and off.
 */
package com.file.fileManage.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.callback.OnPopItemClickListener;
import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fragment.DocumentFragment;
import com.file.fileManage.utils.LogUtils;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.DocTypePopWindow;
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
import java.util.Iterator;
import java.util.List;

import ru.zdevs.add.R;

public class DocumentActivity extends BaseActivity implements OnMenuClickedListener,
        TabLayout.OnTabSelectedListener, OnPopItemClickListener {

    private final String LOG_TAG = "DocumentActivity";
    /**
     * documents holds every matched file. The five other lists hold subsets by category. A file
     * whose category is none of the five appears only in documents. All six are filled on the IO
     * thread and read only after onNext or onError.
     */
    private List<FileInfo> docs = new ArrayList<>(0);
    private List<FileInfo> documents = new ArrayList<>(0);
    private List<FileInfo> excels = new ArrayList<>(0);
    private List<FileInfo> pdfs = new ArrayList<>(0);
    private List<FileInfo> ppts = new ArrayList<>(0);
    private List<FileInfo> txts = new ArrayList<>(0);

    LinearLayout rootView;
    private FileViewInteractionHub fileViewInteractionHub;
    private CateSectionAdapter mAdapter;
    SimpleToolbar toolbar;
    View loadingView;
    /**
     * The index order is 0 all, 1 Doc, 2 Xls, 3 Txt, 4 Ppt, 5 Pdf. onItemClick depends on this
     * order.
     */
    private ArrayList<DocumentFragment> fragments;
    private FragmentTransaction fragmentTransaction;
    private Fragment mFragment;
    /**
     * The popup is created on the first tap of ll_all and reused after that.
     */
    DocTypePopWindow docTypePopWindow;

    @Override
    public void init() {
        adControl = new ADControl();
        loadingView = findViewById(R.id.loadingView);
        rootView = findViewById(R.id.rootView);
        toolbar = findViewById(R.id.toolBar);
        setupTool();
        // Fragments are built only after the query ends, from onNext or onError. Until then
        // fileViewInteractionHub and fragments are null.
        getFiles();
    }

    public static void gotoDocument(Context context, String type) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    /**
     * Called exactly once, from either onNext or onError, on the main thread.
     */
    public void initOther() {
        fileViewInteractionHub = new FileViewInteractionHub(this, this);

        fragments = new ArrayList<>();
        // Category value 0 makes the "all" fragment, the one fed by getAllDocs. The other five get
        // their category's value.
        fragments.add(DocumentFragment.newInstance(0));
        fragments.add(DocumentFragment.newInstance(FileCategoryHelper.FileCategory.Doc.getValue()));
        fragments.add(DocumentFragment.newInstance(FileCategoryHelper.FileCategory.Xls.getValue()));
        fragments.add(DocumentFragment.newInstance(FileCategoryHelper.FileCategory.Txt.getValue()));
        fragments.add(DocumentFragment.newInstance(FileCategoryHelper.FileCategory.Ppt.getValue()));
        fragments.add(DocumentFragment.newInstance(FileCategoryHelper.FileCategory.Pdf.getValue()));


        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = fragments.get(0);
        // mFragment tracks the visible fragment, which switchFragment hides when changing tabs.
        // The scan may end while the screen is stopped, after its state was saved.
        fragmentTransaction.replace(R.id.fl, mFragment).commitAllowingStateLoss();


        String type = getIntent().getStringExtra("type");
        // The comparison ignores case, and a null type skips it. Only "add" starts the hub's
        // add-to-document flow, anchored to the toolbar.
        if (type != null && type.equalsIgnoreCase("add")) {
            fileViewInteractionHub.addFileToDocument(toolbar);
        }
    }

    /**
     * 查询所有文件
     */
    private void getFiles() {
        loadingView.setVisibility(View.VISIBLE);
        // The source emits a single value once the scan is done. An exception thrown by
        // getDocuments inside subscribe is sent to onError by RxJava.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                getDocuments();
                emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            Disposable d;

            @Override
            public void onSubscribe(Disposable d) {
                this.d = d;
            }

            @Override
            public void onNext(Integer integer) {
                // hasDestroied comes from BaseActivity. When it is set, the screen is gone, so the
                // UI work is skipped instead of touching destroyed views.
                if (hasDestroied) {
                    d.dispose();
                    return;
                }
                loadingView.setVisibility(View.GONE);
                initOther();
            }

            @Override
            public void onError(Throwable e) {
                // A failed query ends the loading too: the tabs show what was read, else no_file.
                if (hasDestroied) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                initOther();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Each call groups the list again through PictureUtils.pickGroup. Nothing is cached here.
     */
    public List<FileInfoSection> getDocs() {
        return PictureUtils.pickGroup(docs);
    }

    public List<FileInfoSection> getExcels() {
        return PictureUtils.pickGroup(excels);
    }

    public List<FileInfoSection> getPdfs() {
        return PictureUtils.pickGroup(pdfs);
    }

    public List<FileInfoSection> getPpts() {
        return PictureUtils.pickGroup(ppts);
    }

    public List<FileInfoSection> getTxts() {
        return PictureUtils.pickGroup(txts);
    }

    public List<FileInfoSection> getAllDocs() {
        return PictureUtils.pickGroup(documents);
    }


    private void setupTool() {
        toolbar.setMainTitle("文档");
        toolbar.setBackClickListener(this);
        toolbar.setMenuLeft(0, this);
        toolbar.setTypeChange(this);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                // mAdapter stays null until a fragment calls setmAdapter, so edit taps before then
                // are ignored.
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
            case R.id.ll_all:
                if (mAdapter == null) return;
                // The first tap creates and shows the popup. Later taps toggle it, dismissing it
                // if it is showing and showing it otherwise.
                if (docTypePopWindow == null) {
                    docTypePopWindow = new DocTypePopWindow(this, this);
                    docTypePopWindow.show(this, findViewById(R.id.ll_all));
                } else {
                    if (docTypePopWindow.isShowing() && !isFinishing()) {
                        docTypePopWindow.dismiss();
                    } else {
                        docTypePopWindow.show(this, findViewById(R.id.ll_all));
                    }
                }
                break;
        }
    }


    public void getDocuments() {
        // This queries the files table of the "external" volume, which covers all media types, not
        // just images or audio.
        Uri uri = MediaStore.Files.getContentUri("external");

        if (uri == null) {
            LogUtils.e(LOG_TAG, "invalid uri, category:" + "file");
            return;
        }
        ContentResolver resolver = getContentResolver();
        String[] FILE_PROJECTION = new String[]{
                FileColumns._ID, FileColumns.DATA,
                FileColumns.SIZE, FileColumns.DATE_MODIFIED,
        };

        // The selection filters rows by path, so the resolver returns only document-like files.
        String selection = buildDocSelection();

        Cursor cursor = resolver.query(uri, FILE_PROJECTION, selection, null,
                null);

        // When the query returns no rows, moveToFirst is false and the lists stay empty.
        if (cursor.moveToFirst()) {
            do {
                FileInfo fileInfo = getFileInfo(cursor);
                // Rows whose path FileUtil.GetFileInfo cannot turn into a FileInfo are skipped.
                if (fileInfo != null) {
                    addFiles(fileInfo);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
    }


    private void addFiles(FileInfo fileInfo) {

        documents.add(fileInfo);
        // The category comes from the file's path via FileCategoryHelper.
        switch (FileCategoryHelper.getFileCategory(fileInfo.getFilePath())) {
            case Xls:

                excels.add(fileInfo);

                break;
            case Ppt:

                ppts.add(fileInfo);

                break;
            case Txt:

                txts.add(fileInfo);

                break;
            case Pdf:

                pdfs.add(fileInfo);

                break;
            case Doc:

                docs.add(fileInfo);

                break;

            // Other categories are left out of every typed list and kept only in documents.
            default:

                break;

        }
    }

    private FileInfo getFileInfo(Cursor cur) {
        // Only column 1, the DATA path, is read. _ID, SIZE and DATE_MODIFIED are not used here.
        if (cur != null && cur.getCount() != 0) {
            String path = cur.getString(1);
            return FileUtil.GetFileInfo(path);
        } else {
            return null;
        }
    }


    /**
     * Builds a single SQL clause from FileUtil.docFileExtName. For a set with entries a and b it
     * yields (_data LIKE '%a' or _data LIKE '%b') and _data not LIKE '%.plugin.%' and _data not
     * LIKE '%tbslog.txt%'. Each LIKE pattern matches on the end of the path. An empty set leaves
     * "()" in front of the exclusions.
     */
    private String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = FileUtil.docFileExtName.iterator();
        selection.append("(");
        while (iter.hasNext()) {
            selection.append(Files.FileColumns.DATA + " LIKE '%" + iter.next());
            if (iter.hasNext()) {
                selection.append("' or ");
            } else {
                selection.append("'");
            }
        }

        selection.append(") and " + Files.FileColumns.DATA + " not LIKE '%.plugin.%' and "
                + Files.FileColumns.DATA + " not LIKE '%" + "tbslog.txt" + "%'");
        return selection.toString();
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    @Override
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * This must run after initOther, since it needs fileViewInteractionHub. It also forwards the
     * adapter to the hub so the hub can act on the listed items.
     */
    public void setmAdapter(CateSectionAdapter mAdapter) {
        this.mAdapter = mAdapter;
        fileViewInteractionHub.setAdapter(mAdapter);
    }

    public void setRV(RecyclerView recyclerView) {
        // Same precondition as setmAdapter: the hub must already exist.
        fileViewInteractionHub.setRV(recyclerView);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Leaving a tab ends edit mode, so a selection does not carry over into another tab.
        if (fileViewInteractionHub.isEdit()) {
            fileViewInteractionHub.setEditStatus(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In edit mode, back leaves edit mode, restores the menu icon, cancels any add and
                // consumes the key. Otherwise back follows the default handling.
                if (fileViewInteractionHub != null && fileViewInteractionHub.isEdit()) {
                    fileViewInteractionHub.setEditStatus(false);
                    toolbar.setMenuLeft(0, this);
                    fileViewInteractionHub.cancelAdd(toolbar);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(int id) {
        // Each popup button maps to a fragment index and a toolbar label. For example, btn2 shows
        // index 3, which is the Txt fragment, and labels the toolbar TXT.
        switch (id) {
            case R.id.btn1:
                switchFragment(fragments.get(0));
                toolbar.setType("全部");
                break;
            case R.id.btn2:
                switchFragment(fragments.get(3));
                toolbar.setType("TXT");
                break;
            case R.id.btn3:
                switchFragment(fragments.get(1));
                toolbar.setType("DOC");
                break;
            case R.id.btn4:
                switchFragment(fragments.get(5));
                toolbar.setType("PDF");
                break;
            case R.id.btn5:
                switchFragment(fragments.get(4));
                toolbar.setType("PPT");
                break;
            case R.id.btn6:
                switchFragment(fragments.get(2));
                toolbar.setType("XLS");
                break;
        }

    }

    @Override
    public void notifyPathChanged(String path) {

    }

    private void switchFragment(Fragment destination) {
        // Picking the fragment already on screen does nothing.
        if (mFragment == destination) {
            return;
        }
        // A fragment is added on its first visit and only shown after that. Hiding the current
        // fragment instead of replacing it keeps its state while it is away.
        if (!destination.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(mFragment).add(R.id.fl, destination).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mFragment).show(destination).commit();
        }
        mFragment = destination;
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_picture;
    }
}
