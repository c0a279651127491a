/*
 * Shows one history list (decompress, compress, visit or mark, chosen by the "type" extra) built
 * from LitePal HistoryFileBean rows no older than seven days, newest first. init registers on
 * EventBus, sets the title and empty texts, and turns each record into FileInfo entries through
 * onRefreshFileList. Records whose path no longer exists or cannot be listed are deleted from the
 * database. The FileInfo list is grouped into FileInfoSection items for FileAdapter. A
 * RefreshFileViewEvent rebuilds the list the same way. onDestroy unregisters from EventBus.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import ru.zdevs.add.R;

public class HistoryActivity extends BaseActivity implements OnMenuClickedListener {
    /**
     * Request code declared here; onActivityResult only passes results to the superclass.
     */
    public static final int REQUEST_CODE = 101;
    private RecyclerView rv;
    /**
     * Sectioned rows the adapter shows; refilled in place, so it is cleared before each rebuild.
     */
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    /**
     * Flat FileInfo entries gathered from every history record, then grouped into fileList.
     */
    private ArrayList<FileInfo> fileInfoList=new ArrayList<>();
    private FileAdapter mAdapter;
    private TextView tv_notice;
    private String type;
    private  FileViewInteractionHub fileViewInteractionHub;
    /**
     * Stack of parent paths with their first visible row, kept by computeScrollPosition.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>(0);
    private String mPreviousPath;
    /**
     * Starts the screen with the type code read by init and getType: "1", "2", "3" or "4".
     */
    public static void goToHistoryByType(Context context,String type){
        Intent intent=new Intent(context,HistoryActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutID() {
        return R.layout.activity_transfer_record;
    }
    private SimpleToolbar toolBar;
    @Override
    public void init() {
        // Registered first so refrashEvent can receive events until onDestroy unregisters.
        EventBus.getDefault().register(this);
        type=getIntent().getStringExtra("type");
        toolBar=findViewById(R.id.toolBar);
        tv_notice=findViewById(R.id.tv_notice);
        adControl=new ADControl();
        View errorView = getLayoutInflater().inflate(
                R.layout.no_file, null);
        TextView tv_empty=errorView.findViewById(R.id.tv_empty);

        // Any other type code leaves the layout's default title and texts in place.
        if("1".equalsIgnoreCase(type)){
            toolBar.setMainTitle("解压历史");
            tv_notice.setText("解压包操作记录");
            tv_empty.setText("未解压过任何文件");
        }
        else if("2".equalsIgnoreCase(type)){
            toolBar.setMainTitle("压缩历史");
            tv_notice.setText("压缩操作记录");
            tv_empty.setText("未压缩过任何文件");
        }
        else if("3".equalsIgnoreCase(type)){
            toolBar.setMainTitle("访问历史");
            tv_notice.setText("访问历史列表(显示最近一周内的访问记录)");
            tv_empty.setText("未浏览过任何文件");
        }
        else if("4".equalsIgnoreCase(type)){
            toolBar.setMainTitle("收藏标记");
            toolBar.setDelteName("全部删除");
            tv_empty.setText("未标记任何文件");
        }
        // Passes this activity as the listener for both toolbar delete and back; onClick tells
        // them apart by view id.
        toolBar.setHistoryDelete(this);
        toolBar.setBackClickListener(this);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileAdapter(fileList);
        rv.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rv);
        mAdapter.setFileOperate(true);
        //7天内数据
        long before7days=System.currentTimeMillis()-7*24*60*60*1000;
        // The cutoff is a millisecond timestamp sent as a string argument; for example, now minus
        // 604800000 keeps only the last seven days.
        List<HistoryFileBean> daoList = LitePal.where("type=? and visitTime > ?",getType(type),before7days+"").order("visitTime desc").find(HistoryFileBean.class);
        for(HistoryFileBean s:daoList){
            ArrayList<FileInfo> objects = onRefreshFileList(s.getFilePath(), false,true,s.getVisitTime());
           // An empty result means the path is gone, and null means a directory could not be
           // listed; either way every row of this type with that path is deleted.
           if(objects==null||objects.isEmpty()){
               LitePal.deleteAll(HistoryFileBean.class, "type=? and  filePath=?",getType(type),s.getFilePath());
           } else {
               fileInfoList.addAll(objects);
           }
        }
        // Grouping runs after all records are read, so sections follow the newest-first order of
        // the query.
        fileList.addAll(PictureUtils.pickGroupInOrder(fileInfoList));
        mAdapter.replaceData(fileList);
        if(fileList.size()==0){
            mAdapter.setEmptyView(errorView);
        }
        // The hub gets the same adapter and RecyclerView that the list uses.
        fileViewInteractionHub=new FileViewInteractionHub(this,this);
        fileViewInteractionHub.setAdapter(mAdapter);
        fileViewInteractionHub.setRV(rv);
        mAdapter.setEmptyView(errorView);

    }

    /**
     * Maps the intent code to the value stored in the type column; an unknown code gives "", so
     * queries match only rows whose type is empty.
     */
    private String getType(String type){
       if("1".equalsIgnoreCase(type)){
            return "uncompress";
        }
        else if("2".equalsIgnoreCase(type)){
            return "compress";
        }
        else if("3".equalsIgnoreCase(type)){
            return "visit";
        }
        else if("4".equalsIgnoreCase(type)){
           return "mark";
       }
       return "";

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Adds the ad view again each time the screen resumes.
        adControl.addAd(findViewById(R.id.adLinearLayout),this);
    }

    /**
     * Runs on the main thread because it changes the adapter's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refrashEvent(RefreshFileViewEvent event){
        long before7days=System.currentTimeMillis()-7*24*60*60*1000;
        List<HistoryFileBean> daoList = LitePal.where("type=? and visitTime > ?",getType(type),before7days+"").order("visitTime desc").find(HistoryFileBean.class);
        // Both lists are cleared before rebuilding, so entries are never doubled.
        fileInfoList.clear();
        fileList.clear();
        for(HistoryFileBean s:daoList){
            ArrayList<FileInfo> objects = onRefreshFileList(s.getFilePath(), false,true,s.getVisitTime());
            if(objects==null||objects.isEmpty())
                LitePal.deleteAll(HistoryFileBean.class, "type=? and  filePath=?",getType(type),s.getFilePath());
            else  fileInfoList.addAll(objects);

        }

        // Uses pickGroup here, while init uses pickGroupInOrder.
        fileList.addAll(PictureUtils.pickGroup(fileInfoList));
        mAdapter.replaceData(fileList);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * 刷新当前文件列表
     * @param path 路径
     * @param truncate 是否清空文件列表 一般都是false,如果刷新博文件列表才设置为true
     * @param add 是否只返回该路径自身的文件信息
     * @param lastTime 访问时间
     * @return 文件信息列表, 目录无法列出时为null
     */
    public ArrayList<FileInfo> onRefreshFileList(String path, boolean truncate,boolean add,long lastTime) {
        ArrayList<FileInfo> arrayList = new ArrayList<>(); // 声明文件信息集合对象
        File fileSystem = new File(path);// 准备文件系统路径对象
        // A missing path returns an empty list, not null; callers treat both as a stale record.
        if (!fileSystem.exists()) { // 文件系统对象不存在
            return arrayList; // 结束当前执行的流程
        }
        // Called before listing because it also records this path as the previous path.
        int scrollPos = computeScrollPosition(path); // 计算该路径下的滚动条位置
        if (truncate) { // 刷新背景文件列表
            fileList.clear(); // 清空全部文件信息集合
        }
        File[] files = fileSystem.listFiles(); // 获取文件系统下的文件数组对象
        // With add set, the result is a single entry for the path itself; a directory gets its
        // count of visible normal children and a file gets its length.
        if(add){
            FileInfo fileInfo = FileUtil.GetFileInfo(path,lastTime);
            if(fileInfo.isDir()){
                File[] subFiles = fileSystem.listFiles();
                // A directory that cannot be listed returns null, and the caller deletes its
                // record.
                if(subFiles==null){
                    return null;
                }
                int count=0;
                for (File f : subFiles) {
                    if (!f.isHidden() && FileUtil.isNormalFile(f.getAbsolutePath()))
                        // 只显示普通的可见路径
                        count++;
                }
                fileInfo.setCount(count);
            }
             else {
                fileInfo.setFileSize(fileSystem.length());
            }
            arrayList.add(fileInfo);
        }
        else if (files != null) { // 根据路径获取该路径下的文件，数组不为空
            for (File f : files) { // 遍历该路径下属的每个文件系统对象
                String mfile = f.getAbsolutePath(); // 获取文件系统对象的绝对路径
                if (FileUtil.isNormalFile(mfile) // 获得正常文件路径(非Linux系统隐藏文件)
                        && FileUtil.shouldShowFile(mfile) // 且非垃圾路径
                    ) {
                    // 根据指定路径的文件，生成文件信息
                    FileInfo fileInfo = FileUtil.GetFileInfo(f, true,false,lastTime);
                    if (fileInfo != null) { // 文件信息获取成功
                        arrayList.add(fileInfo); // 添加至线性表
                    }
                }
            }
        } else {
            // A null listing here means the path is not a listable directory, so a single entry is
            // made for the path itself.
            arrayList.add(FileUtil.GetFileInfo(path,lastTime));
        }
        // Scrolls the list to the saved position for this path, or row 0.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(scrollPos, 0);
        return arrayList;
        // 返回刷新后的文件信息列表
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.tv_delete:
                // Deletes every record of the current type, not just those in the seven-day
                // window, then empties the list.
                LitePal.deleteAll(HistoryFileBean.class, "type=?",getType(type));
                fileList.clear();
                mAdapter.replaceData(fileList);
                break;
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns the row to restore for path. Example: from "/a" to "/a/b" it pushes ("/a", first
     * visible row) and returns 0; going back to "/a" it finds entry 0 matching, returns its saved
     * row and pops it.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath != null) {
            // A deeper path saves where the parent view was scrolled.
            if (path.startsWith(mPreviousPath)) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                // path is further deeper into mPreviousPath
                int index = layoutManager.findFirstVisibleItemPosition();
                // Push a new entry unless the top entry already belongs to the previous path, in
                // which case its row is updated and returned.
                if (mScrollPositionList.size() == 0
                        || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, index));
                } else {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(index);
                    pos = index;
                }
            } else {
                // Otherwise find how many leading stack entries are still prefixes of the new
                // path.
                int i;
                for (i = 0; i < mScrollPositionList.size(); i++) {
                    if (!path.startsWith(mScrollPositionList.get(i).getPath())) {
                        break;
                    }
                }
                // we are looking at the index + 1
                if (i > 0) {
                    // Entry i-1 is the deepest saved ancestor, so its row is restored.
                    pos = mScrollPositionList.get(i - 1).getPos();
                }
                // Pops entries from the top down to i-1; with i of 0 the loop stops at once on j <
                // 0, so nothing is removed.
                for (int j = mScrollPositionList.size() - 1; j >= (i - 1); j--) {
                    if (j < 0)
                        break;
                    mScrollPositionList.remove(j);
                }
            }
        }
        // Always updated, so the next call compares against this path.
        mPreviousPath = path;
        return pos;
    }
    @Override
    public void notifyPathChanged(String path) {
    }
    @Override
    public View getViewById(int viewId) {
        // Lets the hub look up views in this activity's layout.
        return findViewById(viewId);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here to pair with the register call in init.
        EventBus.getDefault().unregister(this);
    }
}
