/*
 * Binds a sectioned list of files and folders. Header sections show a caption with the separator
 * hidden. Item sections show a row whose layout depends on whether the entry is a directory and on
 * four flags. Directories show their item count and a folder icon; files show their size and a
 * category icon. Operate mode replaces the arrow with a menu icon that opens FileOperaPopWindow,
 * and edit mode shows a checkbox and overrides the other controls. Each row also checks LitePal
 * for a "mark" record on its path and offers a tap to remove it.
 */
package com.file.fileManage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.video.utils.TimeUtil;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.file.fileManage.callback.OnFileOperaListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fragment.NewFileFragment;
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.weight.FileOperaPopWindow;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import ru.zdevs.add.R;

public class FileAdapter extends BaseSectionQuickAdapter<FileInfoSection, BaseViewHolder> {

    private boolean isEdit;
    private boolean isOperate;
    /**
     * When true, folder rows hide both their item count and the divider beside it.
     */
    private boolean isHideFileNum;
    /**
     * When true, dirView is hidden on every row unless edit mode is on, which shows it again.
     */
    private boolean isHideDirView;
    private OnFileOperaListener onFileOperaListener;
    /**
     * Set only through setOnFileOperaListener and cast to Activity when the menu icon is tapped,
     * so it must be an Activity before operate mode is used.
     */
    private Context context;

    public FileAdapter(List data){
        super(R.layout.item_rv_file, R.layout.item_date_header, data);
    }

    public void setEdit(boolean edit){
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void setFileOperate(boolean operate){
        isOperate = operate;
        notifyDataSetChanged();
    }

    public void setOnFileOperaListener(Context context, OnFileOperaListener onFileOperaListener){
        this.onFileOperaListener = onFileOperaListener;
        this.context = context;
    }

    /**
     * Unlike setEdit, this setter and setHideDirView trigger no refresh. The change shows only on
     * rows bound afterwards.
     */
    public void hideFileNum(boolean hideFileNum){
        this.isHideFileNum = hideFileNum;
    }

    public void setHideDirView(boolean isHideDirView){
        this.isHideDirView = isHideDirView;
    }

    public boolean isEdit(){
        return isEdit;
    }

    @Override
    public void convertHead(final BaseViewHolder helper, final FileInfoSection item) {
        helper.setText(R.id.tvHeader, item.header);
        View seperatorView = helper.getView(R.id.seperator);
        // The separator is hidden on every header, so no header ever shows it.
        seperatorView.setVisibility(View.GONE);
    }

    @Override
    public void convert(final BaseViewHolder baseViewHolder, final FileInfoSection fileInfoSection) {
        final FileInfo fileInfo = fileInfoSection.t;

        baseViewHolder.setText(R.id.tvFileName, fileInfo.getFileName());

        View dirView = baseViewHolder.getView(R.id.dirView);
        TextView tvFileSize = baseViewHolder.getView(R.id.tvFileSize);
        View tvLineOne = baseViewHolder.getView(R.id.tv_line_one);
        View tvLineTwo = baseViewHolder.getView(R.id.tv_line_two);
        TextView tvFileNum = baseViewHolder.getView(R.id.tvFileNum);
        TextView tvFileTime = baseViewHolder.getView(R.id.tvFileTime);
        ImageView imgFile = baseViewHolder.getView(R.id.imgFile);
        ImageView iv_menu = baseViewHolder.getView(R.id.iv_arrow);
        ImageView iv_opera = baseViewHolder.getView(R.id.iv_opera);
        ImageView iv_mark = baseViewHolder.getView(R.id.iv_mark);

        // Queried on every bind, so the icon reflects the database at the time the row is bound.
        // The click listener is attached only while the icon is shown.
        if (hasMark(fileInfoSection)){
            iv_mark.setVisibility(View.VISIBLE);
            iv_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMark(fileInfoSection);
                }
            });
        }else{
            iv_mark.setVisibility(View.GONE);
        }

        if (isOperate){
            iv_menu.setVisibility(View.GONE);
            iv_opera.setVisibility(View.VISIBLE);
            iv_opera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new pop-up is created on each tap. It receives the row's layout position,
                    // which also counts header rows.
                    final FileOperaPopWindow window = new FileOperaPopWindow(context, onFileOperaListener);
                    window.show((Activity) context, ((Activity) context).getWindow().getDecorView());
                    window.setFileInfo(fileInfo, baseViewHolder.getLayoutPosition());
                    // The three folders formed by concatenating getMyDocument() with
                    // NewFileFragment.filePaths[0] to [2] get setResetGone and never the delete
                    // option. The match is exact string equality, so a trailing slash or any other
                    // spelling of the same folder does not match.
                    if (fileInfo.getFilePath().equals(FileUtil.getMyDocument() + NewFileFragment.filePaths[0] ) ||
                            fileInfo.getFilePath().equals(FileUtil.getMyDocument() + NewFileFragment.filePaths[1]) ||
                            fileInfo.getFilePath().equals(FileUtil.getMyDocument() + NewFileFragment.filePaths[2])){
                        window.setResetGone();
                    }else{
                        File file = new File(fileInfo.getFilePath());
                        // For other entries, delete is enabled only for existing regular files.
                        if (file.isFile()){
                            window.setDeleteVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }else{
            iv_menu.setVisibility(View.VISIBLE);
            iv_opera.setVisibility(View.GONE);
        }

        if (fileInfo.isDir()) {
            dirView.setVisibility(View.VISIBLE);
            tvFileSize.setVisibility(View.GONE);
            tvLineOne.setVisibility(View.GONE);
            // getCount() is turned into text with a unit character appended, and the size field is
            // hidden in its place.
            tvFileNum.setText(fileInfo.getCount()+"项");
            tvFileNum.setVisibility(View.VISIBLE);
            tvLineTwo.setVisibility(View.VISIBLE);
            imgFile.setImageResource(R.mipmap.file_file);
            // Checked after the count is made visible, so isHideFileNum hides it again for
            // folders.
            if (isHideFileNum){
                tvFileNum.setVisibility(View.GONE);
                tvLineTwo.setVisibility(View.GONE);
            }
        } else {
            // For files, dirView stays visible only in operate mode.
            if (isOperate){
                dirView.setVisibility(View.VISIBLE);
            }else{
                dirView.setVisibility(View.GONE);
            }
            tvFileSize.setVisibility(View.VISIBLE);
            tvLineOne.setVisibility(View.VISIBLE);
            tvFileNum.setVisibility(View.GONE);
            tvLineTwo.setVisibility(View.GONE);
            tvFileSize.setText(FileUtil.convertStorage(fileInfo.getFileSize()));
            setIcon(fileInfo.getFilePath(), imgFile);
        }

        tvFileTime.setText(TimeUtil.getTime("yyyy/MM/dd", fileInfo.getModifiedDate()));

        ImageView imgChecked = baseViewHolder.getView(R.id.imgChecked);

        // dirView is decided in three steps: first the directory and operate branch, then this
        // hide flag, then edit mode, which forces it visible. Example: a file row with isOperate
        // and isHideDirView both true ends up hidden, unless isEdit is also true.
        if (isHideDirView){
            dirView.setVisibility(View.GONE);
        }

        // 编辑
        if (isEdit) {
            // Edit mode runs last, so it overrides the mark, menu and dirView visibility set
            // above.
            dirView.setVisibility(View.VISIBLE);
            imgChecked.setVisibility(View.VISIBLE);
            iv_menu.setVisibility(View.GONE);
            iv_opera.setVisibility(View.GONE);
            iv_mark.setVisibility(View.GONE);
            imgChecked.setImageResource(fileInfo.isSelected() ? R.mipmap.checked : R.mipmap.unchecked);
        }else{
            imgChecked.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every "mark" row for this path and posts the refresh event only when hosted by
     * HistoryActivity. notifyDataSetChanged then lets hasMark hide the icon.
     */
    private void deleteMark(FileInfoSection section){
        LitePal.deleteAll(HistoryFileBean.class, "type=? and filePath =?", "mark", section.t.getFilePath());
        if (context instanceof HistoryActivity){
            EventBus.getDefault().post(new RefreshFileViewEvent());
        }
        notifyDataSetChanged();
    }

    private boolean hasMark(FileInfoSection section){
        List<HistoryFileBean> historyFileBeans = LitePal.where("type=? and filePath=?", "mark", section.t.getFilePath()).find(HistoryFileBean.class);
        // Returns true when at least one row matches; a null result counts as none.
        return !(historyFileBeans == null || historyFileBeans.size() == 0);
    }


    private void setIcon(String path, ImageView imageView) {
        // Called only for non-directory rows. Video and Picture load their image from the path
        // through Glide, and every other category gets a fixed drawable, with unknow_file as the
        // fallback.
        switch (FileCategoryHelper.getFileCategory(path)) {
            case Txt:
                imageView.setImageResource(R.mipmap.txt_file);
                break;
            case Xls:
                imageView.setImageResource(R.mipmap.exl_file);
                break;
            case Ppt:
                imageView.setImageResource(R.mipmap.ppt_file);
                break;
            case Pdf:
                imageView.setImageResource(R.mipmap.pdf_file);
                break;
            case Music:
                imageView.setImageResource(R.mipmap.music_file);
                break;
            case Doc:
                imageView.setImageResource(R.mipmap.doc_file);
                break;
            case Zip:
                imageView.setImageResource(R.mipmap.zip_file);
                break;
            case Video:
            case Picture:
                Glide.with(imageView.getContext()).load(path).into(imageView);
                break;
            case Apk:
                imageView.setImageResource(R.mipmap.apk_file);
                break;
            case Epub:
                imageView.setImageResource(R.mipmap.epub_icon);
                break;
            case Html:
                imageView.setImageResource(R.mipmap.html_icon);
                break;
            default:
                imageView.setImageResource(R.mipmap.unknow_file);
                break;
        }
    }
}
