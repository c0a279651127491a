/*
 * Scans a set of folders on external storage, picked by an int extra, on an RxJava io thread and
 * sorts every file it finds into a full list and five category lists. Once the scan ends, it
 * builds six WXFileFragment pages on the main thread and shows the first one. getFiles starts the
 * scan from setupTool, onRefreshFileList walks each folder depth-first, and addFiles files each
 * entry. A pop-up's items swap pages through switchFragment, while the toolbar menu, cancel action
 * and back key move a shared FileViewInteractionHub in and out of edit mode. setmAdapter and setRV
 * pass views on to that hub, so they only work after initOther has created it.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.callback.OnPopItemClickListener;
import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fragment.WXFileFragment;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.file.fileManage.weight.WxTypePopWindow;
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

import ru.zdevs.add.R;

public class WXFileActivity extends BaseActivity implements
        OnMenuClickedListener, TabLayout.OnTabSelectedListener, OnPopItemClickListener {

    LinearLayout rootView;
    View loadingView;
    View editMenuView, editTitleView;
    SimpleToolbar toolbar;
    /**
     * Read once in init from the "wx_activity_extra" extra, with 0 as the default. setupTool only
     * scans for 103, 104 or 105, so with any other value no scan runs and initOther is never
     * reached.
     */
    private int activityExtra;

    /**
     * Written only on the scan thread, before initOther runs. fileList receives every file, and
     * each file also lands in exactly one of docs, pics, videos, musics or others.
     */
    private List<FileInfo> docs = new ArrayList<>(0);
    private List<FileInfo> fileList = new ArrayList<>(0);
    private List<FileInfo> others = new ArrayList<>(0);
    private List<FileInfo> pics = new ArrayList<>(0);
    private List<FileInfo> videos = new ArrayList<>(0);
    private List<FileInfo> musics = new ArrayList<>(0);
    /**
     * The page now shown in R.id.fl; switchFragment hides it before showing or adding another.
     */
    private Fragment mFragment;
    private FragmentTransaction fragmentTransaction;
    private ArrayList<WXFileFragment> fragments;

    TextView tvPickCount;

    private WxTypePopWindow wxTypePopWindow;

    private FileViewInteractionHub fileViewInteractionHub;

    private CateSectionAdapter mAdapter;

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Leaving a tab drops edit mode. The hub is used without a null check here, so this relies
        // on initOther having run.
        if (fileViewInteractionHub.isEdit()) {
            fileViewInteractionHub.setEditStatus(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back while editing only leaves edit mode and restores the toolbar menu, then
                // consumes the key so the activity stays open; otherwise the default back handling
                // runs.
                if (fileViewInteractionHub != null && fileViewInteractionHub.isEdit()) {
                    fileViewInteractionHub.setEditStatus(false);
                    toolbar.setMenuLeft(0, this);
                    fileViewInteractionHub.cancelAdd(toolbar);
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_picture;
    }

    @Override
    public void init() {
        // setupTool must come after these lookups, because it sets the toolbar title and starts
        // the scan that shows loadingView.
        adControl = new ADControl();
        activityExtra = getIntent().getIntExtra("wx_activity_extra", 0);
        loadingView = findViewById(R.id.loadingView);
        rootView = findViewById(R.id.rootView);
        toolbar = findViewById(R.id.toolBar);
        setupTool();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once in init.
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    /**
     * extra selects the folder set in setupTool. A type of "add" (case ignored) makes initOther
     * start the hub's add-to-document flow once the scan has finished.
     */
    public static void gotoWx(Context context, String type, int extra) {
        Intent intent = new Intent(context, WXFileActivity.class);
        intent.putExtra("wx_activity_extra", extra);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread after the scan. The fragment indices 0 to 5 must
     * line up with the btn1 to btn6 mapping in onItemClick.
     */
    public void initOther() {
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        //创建WXFileFragment
        fragments = new ArrayList<>();
        fragments.add(WXFileFragment.newInstance(0));
        fragments.add(WXFileFragment.newInstance(1));
        fragments.add(WXFileFragment.newInstance(2));
        fragments.add(WXFileFragment.newInstance(3));
        fragments.add(WXFileFragment.newInstance(4));
        fragments.add(WXFileFragment.newInstance(5));
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragment = fragments.get(0);
        // The scan may end while the screen is stopped, after its state was saved.
        fragmentTransaction.replace(R.id.fl, mFragment).commitAllowingStateLoss();
        // type is read only here, after the scan, so the add flow starts once the pages and hub
        // exist.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equalsIgnoreCase("add")){
            fileViewInteractionHub.addFileToDocument(toolbar);
        }
    }

    /**
     * paths is a comma-separated list of folders, all scanned one after another on an io thread,
     * after which a single value is emitted to the main thread. For example, extra 104 passes
     * three folders, so three onRefreshFileList calls run before the emit.
     */
    private void getFiles(final String paths) {
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (String path : paths.split(",")) {
                    onRefreshFileList(path);
                }
                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    Disposable d;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // If the activity was destroyed during the scan, the result is dropped and
                        // initOther never runs, so no fragment transaction is attempted on a dead
                        // activity.
                        if (hasDestroied) {
                            d.dispose();
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        initOther();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns false if path is missing or is not a directory, and true otherwise, including when
     * listFiles returns null. Children that pass both FileUtil filters become FileInfo objects;
     * directories recurse and files go to addFiles, so the lists end up holding files only. For
     * example, one file in Download and one in Download/sub both end up in fileList.
     */
    public boolean onRefreshFileList(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return true;
        }
        for (File childFile : files) {
            String absolutePath = childFile.getAbsolutePath();
            if (FileUtil.isNormalFile(absolutePath)
                    && FileUtil.shouldShowFile(absolutePath)) {
                FileInfo lFile = FileUtil.GetFileInfo(childFile, false);
                // GetFileInfo can give null; such entries are skipped instead of failing the whole
                // scan.
                if (lFile == null) {
                    continue;
                }
                if (lFile.isDir()) {
                    onRefreshFileList(lFile.getFilePath());
                } else {
                    addFiles(lFile);
                }
            }
        }
        return true;
    }

    /**
     * Every file goes into fileList. The else-if chain then picks one category list, counting Doc,
     * Txt, Pdf, Xls and Ppt all as documents and sending anything unmatched to others.
     */
    private void addFiles(FileInfo info) {
        fileList.add(info);
        if (FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Picture) {
            pics.add(info);
        } else if (FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Video) {
            videos.add(info);
        } else if (FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Music) {
            musics.add(info);
        } else if (FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Doc
                || FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Txt
                || FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Pdf
                || FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Xls
                || FileCategoryHelper.getFileCategory(info.getFilePath()) == FileCategoryHelper.FileCategory.Ppt) {
            docs.add(info);
        } else {
            others.add(info);
        }
    }

    /**
     * Each getter regroups its list through PictureUtils.pickGroup on every call, so the sections
     * reflect the list as it stands at that moment.
     */
    public List<FileInfoSection> getFileList() {
        return PictureUtils.pickGroup(fileList);
    }

    public List<FileInfoSection> getDocs() {
        return PictureUtils.pickGroup(docs);
    }

    public List<FileInfoSection> getPics() {
        return PictureUtils.pickGroup(pics);
    }

    public List<FileInfoSection> getVideos() {
        return PictureUtils.pickGroup(videos);
    }

    public List<FileInfoSection> getMusics() {
        return PictureUtils.pickGroup(musics);
    }

    public List<FileInfoSection> getOthers() {
        return PictureUtils.pickGroup(others);
    }

    /**
     * Joins four folders under the storage root with commas, the format getFiles splits on.
     */
    private String buildWxPath() {
        String sdRoot = FileUtil.getSdDirectory();
        return sdRoot + "/Tencent/MicroMsg/Download/," +
                sdRoot + "/Tencent/MicroMsg/WeiXin/," +
                sdRoot + "/Android/data/com.tencent.mm/MicroMsg/Download/," +
                sdRoot + "/Pictures/WeiXin/";
    }

    private void setupTool() {
        // Each known extra scans its own folders and sets its own title. The toolbar listeners
        // below are wired whatever the extra is.
        if (activityExtra == 103) {
            getFiles(buildWxPath());
            toolbar.setMainTitle("微信文件");
        } else if (activityExtra == 104) {
            String path1 = FileUtil.getSdDirectory() + "/Tencent/QQfile_recv";
            String path2 = FileUtil.getSdDirectory() + "/Tencent/QQ_Images";
            String path3 = FileUtil.getSdDirectory() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
            getFiles(path1 + "," + path2 + "," + path3);
            toolbar.setMainTitle("QQ文件");
        } else if (activityExtra == 105) {
            getFiles(FileUtil.getSdDirectory() + "/BaiduNetdisk");
            toolbar.setMainTitle("百度云文件");
        }
        toolbar.setBackClickListener(this);
        toolbar.setMenuLeft(0, this);
        toolbar.setTypeChange(this);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View view) {
        // The menu, cancel and category cases return early until a fragment has handed over its
        // adapter through setmAdapter.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                if (mAdapter == null) {
                    return;
                }
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                toolbar.showCancelHideEdit(this);
                break;
            case R.id.tv_cancel:
                if (mAdapter == null) {
                    return;
                }
                mAdapter.setEdit(false);
                fileViewInteractionHub.setEditStatus(false);
                toolbar.setMenuLeft(0, this);
                break;
            case R.id.ll_all:
                if (mAdapter == null) {
                    return;
                }
                // The pop-up is created on the first tap. Later taps toggle it: it is dismissed if
                // showing and shown again otherwise.
                if (wxTypePopWindow == null) {
                    wxTypePopWindow = new WxTypePopWindow(this, this);
                    wxTypePopWindow.show(this, findViewById(R.id.ll_all));
                } else {
                    if (wxTypePopWindow.isShowing() && !isFinishing()) {
                        wxTypePopWindow.dismiss();
                    } else {
                        wxTypePopWindow.show(this, findViewById(R.id.ll_all));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pages are added only once and afterwards only hidden and shown, so each fragment keeps its
     * state. Choosing the page already shown does nothing.
     */
    private void switchFragment(Fragment to) {
        if (mFragment != to) {
            if (!to.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(mFragment).add(R.id.fl, to).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mFragment).show(to).commit();
            }
            mFragment = to;
        }
    }

    @Override
    public void onItemClick(int resId) {
        // Needs fragments to be filled by initOther. The ll_all case only opens the pop-up that
        // calls this once mAdapter is set.
        switch (resId) {
            case R.id.btn1:
                switchFragment(fragments.get(0));
                toolbar.setType("全部");
                break;
            case R.id.btn2:
                switchFragment(fragments.get(1));
                toolbar.setType("图片");
                break;
            case R.id.btn3:
                switchFragment(fragments.get(2));
                toolbar.setType("视频");
                break;
            case R.id.btn4:
                switchFragment(fragments.get(3));
                toolbar.setType("文档");
                break;
            case R.id.btn5:
                switchFragment(fragments.get(4));
                toolbar.setType("音频");
                break;
            case R.id.btn6:
                switchFragment(fragments.get(5));
                toolbar.setType("其他");
                break;
            default:
                break;
        }
    }

    @Override
    public View getViewById(int id) {
        // Lookups are scoped to rootView rather than the whole window.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {

    }

    /**
     * Keeps the adapter for the edit actions in onClick and also gives it to the hub. The hub must
     * already exist, so this has to run after initOther.
     */
    public void setmAdapter(CateSectionAdapter adapter) {
        mAdapter = adapter;
        fileViewInteractionHub.setAdapter(adapter);
    }

    public void setRV(RecyclerView rv) {
        fileViewInteractionHub.setRV(rv);
    }
}
