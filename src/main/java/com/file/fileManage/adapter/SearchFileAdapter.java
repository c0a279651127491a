/*
 * Binds sectioned search results. Each row shows the name, size, modified date as yyyy/MM/dd, a
 * category icon or preview, and at most one trailing control chosen by flags. A mark is a LitePal
 * HistoryFileBean row of type "mark" keyed by file path. Each bind queries for such rows, and
 * tapping the mark icon deletes them. isOperate shows an operations button that opens a
 * FileOperaPopWindow; isEdit overrides both flags and shows only a check mark.
 */
package com.file.fileManage.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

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
import com.file.fileManage.ui.HistoryActivity;
import com.file.fileManage.weight.FileOperaPopWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import ru.zdevs.add.R;

public class SearchFileAdapter extends BaseSectionQuickAdapter<FileInfoSection, BaseViewHolder> {
    private boolean isEdit;
    private boolean isOperate;
    /**
     * Must be an Activity when set, because the operations click handler casts it to one.
     */
    private Context context;

    private OnFileOperaListener onFileOperaListener;

    public SearchFileAdapter(List list) {
        super(R.layout.item_rv_file, R.layout.item_date_header, list);
    }

    /**
     * 是否可编辑
     *
     * @param isEdit
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public void setFileOperate(boolean isOperate) {
        this.isOperate = isOperate;
        notifyDataSetChanged();
    }

    /**
     * Both values are needed before the operations button does anything; until this is called,
     * taps on it are ignored.
     */
    public void setOnFileOperaListener(Context context, OnFileOperaListener onFileOperaListener) {
        this.onFileOperaListener = onFileOperaListener;
        this.context = context;
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public void convertHead(BaseViewHolder helper, FileInfoSection item) {
        helper.setText(R.id.tvHeader, item.header);

    }

    @Override
    public void convert(final BaseViewHolder helper, FileInfoSection item) {
        final FileInfo fileInfo = item.t;
        // The arrow is hidden here and then shown again or kept hidden by the isOperate and isEdit
        // branches below.
        helper.getView(R.id.iv_arrow).setVisibility(View.GONE);
        helper.setText(R.id.tvFileName, fileInfo.getFileName())
                .setText(R.id.tvFileSize, FileUtil.convertStorage(fileInfo.getFileSize()))
                .setText(R.id.tvFileTime, TimeUtil.getTime("yyyy/MM/dd", fileInfo.getModifiedDate()));

        ImageView ivFile = helper.getView(R.id.imgFile);
        setIcon(fileInfo.getFilePath(), ivFile);
        ImageView iv_check = helper.getView(R.id.imgChecked);
        final ImageView iv_mark = helper.getView(R.id.iv_mark);
        final ImageView arrow = helper.getView(R.id.iv_arrow);
        final ImageView fileOpera = helper.getView(R.id.iv_opera);
        // The file count and second text line of the shared row layout are never used in search
        // results.
        helper.getView(R.id.tvFileNum).setVisibility(View.GONE);
        helper.getView(R.id.tv_line_two).setVisibility(View.GONE);
        // hasMark runs a database query for every row each time it is bound.
        if (hasMark(fileInfo)) {
            iv_mark.setVisibility(View.VISIBLE);
            // The listener captures this row's fileInfo; a recycled row gets a new listener on its
            // next bind.
            iv_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMark(fileInfo);
                }
            });
        } else {
            iv_mark.setVisibility(View.GONE);
        }

        if (isOperate) {
            fileOpera.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            fileOpera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no context set, the tap does nothing.
                    if (context != null) {
                        FileOperaPopWindow fileOperaPopWindow = new FileOperaPopWindow(context, onFileOperaListener);
                        Activity activity = (Activity) context;
                        fileOperaPopWindow.show(activity, activity.getWindow().getDecorView());
                        // getLayoutPosition is read at tap time, so it gives the row's current
                        // position even after other rows have moved.
                        fileOperaPopWindow.setFileInfo(fileInfo, helper.getLayoutPosition());
                    }
                }
            });
        } else {
            arrow.setVisibility(View.VISIBLE);
            fileOpera.setVisibility(View.GONE);
        }

        // This branch runs last so edit mode wins. For example, with isOperate and isEdit both
        // true, only the check mark stays visible.
        if (isEdit) {
            iv_check.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            fileOpera.setVisibility(View.GONE);
            iv_mark.setVisibility(View.GONE);
            iv_check.setImageResource(fileInfo.isSelected() ? R.mipmap.checked : R.mipmap.unchecked);
        } else {
            iv_check.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes every mark row for this path. The refresh event is posted only when the host is
     * HistoryActivity. Rebinding all rows then makes hasMark return false, which hides the mark
     * icon.
     */
    private void deleteMark(FileInfo fileInfo) {
        LitePal.deleteAll(HistoryFileBean.class, "type=? and filePath=?", "mark", fileInfo.getFilePath());
        if (context instanceof HistoryActivity) {
            EventBus.getDefault().post(new RefreshFileViewEvent());
        }
        notifyDataSetChanged();
    }

    /**
     * True when at least one mark row exists for the path.
     */
    private boolean hasMark(FileInfo fileInfo) {
        List<HistoryFileBean> data = LitePal.where("type=? and filePath=?", "mark", fileInfo.getFilePath()).find(HistoryFileBean.class);
        return data != null && data.size() != 0;
    }

    private void setIcon(String filePath, ImageView ivFile) {
        // Pictures and videos get a Glide-loaded preview; a video yields a frame. Other categories
        // get fixed icons, and unknown ones fall to the default. A preview still loading for the
        // row's earlier file is cleared first, so it cannot replace the new icon.
        Glide.with(ivFile.getContext()).clear(ivFile);
        switch (FileCategoryHelper.getFileCategory(filePath)) {
            case Apk:
                ivFile.setImageResource(R.mipmap.apk_file);
                break;
            case Picture:
            case Video:
                Glide.with(ivFile.getContext()).load(filePath).into(ivFile);
                break;
            case Music:
                ivFile.setImageResource(R.mipmap.music_file);
                break;
            case Doc:
                ivFile.setImageResource(R.mipmap.doc_file);
                break;
            case Zip:
                ivFile.setImageResource(R.mipmap.zip_file);
                break;
            case Pdf:
                ivFile.setImageResource(R.mipmap.pdf_file);
                break;
            case Ppt:
                ivFile.setImageResource(R.mipmap.ppt_file);
                break;
            case Xls:
                ivFile.setImageResource(R.mipmap.exl_file);
                break;
            case Txt:
                ivFile.setImageResource(R.mipmap.txt_file);
                break;
            case Html:
                ivFile.setImageResource(R.mipmap.html_icon);
                break;
            case Epub:
                ivFile.setImageResource(R.mipmap.epub_icon);
                break;
            default:
                ivFile.setImageResource(R.mipmap.unknow_file);
                break;
        }
    }
}
