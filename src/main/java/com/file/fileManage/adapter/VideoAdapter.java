/*
 * Binds a sectioned list of files to rows for music or video listings, using item_date_header for
 * date header rows and item_video for file rows. Each file row shows the name, a formatted
 * duration and a formatted size. The type string given at construction picks either a fixed music
 * icon or a Glide thumbnail for the row image. The isEdit flag switches every row between checkbox
 * mode and normal mode; normal mode shows a mark badge and an operations button. Mark state lives
 * in LitePal HistoryFileBean records of type "mark", which are queried on each bind and deleted
 * when the badge is tapped.
 */
package com.file.fileManage.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.file.fileManage.callback.OnFileOperaListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fragment.NewFileFragment;
import com.file.fileManage.utils.DateTimeUtils;
import com.file.fileManage.weight.FileOperaPopWindow;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

import ru.zdevs.add.R;

/**
 * Description Video
 */


public class VideoAdapter  extends BaseSectionQuickAdapter<FileInfoSection, BaseViewHolder> {

    /**
     * Used to build the operations popup and cast to Activity to show it, so it must be an
     * Activity; it stays null until setOnFileOperaListener is called.
     */
    private Context context;
    private OnFileOperaListener onFileOperaListener;
    /**
     * Compared case-insensitively with "music" and "video"; any other value leaves the row image
     * untouched.
     */
    private String type;
    private boolean isEdit;

    /**
     * Rebinds every row through notifyDataSetChanged, so all visible rows switch between checkbox
     * and normal mode together.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }

    public VideoAdapter(List<FileInfoSection> data, String fileType) {
        // Header sections are bound by convertHead and file sections by convert.
        super(R.layout.item_video, R.layout.item_date_header, data);
        type = fileType;
    }

    public void setOnFileOperaListener(Context context, OnFileOperaListener onFileOperaListener) {
        this.onFileOperaListener = onFileOperaListener;
        this.context = context;
    }
    @Override
    public void convertHead(BaseViewHolder baseViewHolder, FileInfoSection fileInfoSection) {
        baseViewHolder.setText(R.id.tvHeader, fileInfoSection.header);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, FileInfoSection fileInfoSection) {
        baseViewHolder.setText(R.id.tvFileName, fileInfoSection.t.getFileName())
                .setText(R.id.tvTime, DateTimeUtils.ms2Hms(fileInfoSection.t.getDuration()))
                .setText(R.id.tvFileSize, FileUtil.convertStorage(fileInfoSection.t.getFileSize()));
        ImageView imageView = baseViewHolder.getView(R.id.imageView3);
        ImageView ivCheck = baseViewHolder.getView(R.id.imgCheck);

        // Music rows get a static icon, while video rows get a thumbnail that Glide loads from the
        // local file Uri, and imageView4 is shown over it.
        if ("music".equalsIgnoreCase(type)) {
            imageView.setImageResource(R.mipmap.music_icon);
        } else if ("video".equalsIgnoreCase(type)) {
            Glide.with(imageView.getContext()).load(Uri.fromFile(new File(fileInfoSection.t.getFilePath()))).into(imageView);
            baseViewHolder.getView(R.id.imageView4).setVisibility(View.VISIBLE);
        }

        ImageView ivMark = baseViewHolder.getView(R.id.iv_mark);
        ImageView ivOpera = baseViewHolder.getView(R.id.iv_opera);

        // In edit mode the checkbox mirrors FileInfo.isSelected, and the return skips wiring the
        // operations button, so only selection is possible.
        if (isEdit) {
            ivOpera.setVisibility(View.GONE);
            ivMark.setVisibility(View.GONE);
            ivCheck.setVisibility(View.VISIBLE);
            ivCheck.setImageResource(fileInfoSection.t.isSelected() ? R.mipmap.checked : R.mipmap.unchecked);
            return;
        } else {
            ivCheck.setVisibility(View.GONE);
            // hasMark runs a database query on every bind of a non-edit row.
            if (hasMark(fileInfoSection)) {
                ivMark.setVisibility(View.VISIBLE);
                ivMark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the mark and then rebinds all rows, which hides the badge on the
                        // next bind.
                        deleteMark(fileInfoSection);
                    }
                });
            } else {
                ivMark.setVisibility(View.GONE);
            }
        }


        ivOpera.setVisibility(View.VISIBLE);
        // Captured by the click listener so the popup receives this row's file.
        final FileInfo fileInfo = fileInfoSection.t;
        ivOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileOperaPopWindow mOperaPopWindow = new FileOperaPopWindow(context, onFileOperaListener);
                mOperaPopWindow.show(((Activity) context),
                        ((Activity) context).getWindow().getDecorView());
                // getLayoutPosition is read at click time, so the listener gets the row's current
                // position rather than the one it had when bound.
                mOperaPopWindow.setFileInfo(fileInfo, baseViewHolder.getLayoutPosition());
                // The document folder joined with any of the first three NewFileFragment.filePaths
                // entries gets setResetGone; any other path gets the delete option only when it is
                // a regular file, so directories never show delete.
                if (fileInfo.getFilePath().equals(FileUtil.getMyDocument() + NewFileFragment.filePaths[0]) ||
                        fileInfo.getFilePath().equals(FileUtil.getMyDocument() + NewFileFragment.filePaths[1]) ||
                        fileInfo.getFilePath().equals(FileUtil.getMyDocument() + NewFileFragment.filePaths[2])
                ) {
                    mOperaPopWindow.setResetGone();
                } else {
                    File file = new File(fileInfo.getFilePath());
                    if (file.isFile()) {
                        mOperaPopWindow.setDeleteVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void deleteMark(FileInfoSection fileInfoSection) {
        // Removes every mark record for this path, including any duplicates.
        LitePal.deleteAll(HistoryFileBean.class, "type=? and filePath=?", "mark", fileInfoSection.t.getFilePath());
        notifyDataSetChanged();
    }

    private boolean hasMark(FileInfoSection fileInfoSection) {
        List<HistoryFileBean> historyFileBeans = LitePal.where("type=? and filePath=?", "mark", fileInfoSection.t.getFilePath()).find(HistoryFileBean.class);

        // True when at least one mark record matches; a null result counts as none.
        return !(historyFileBeans == null || historyFileBeans.size() == 0);
    }
}
