/*
 * A tab that copies one of its host activity's ready-made section lists into a list adapter the
 * first time it is prepared. init runs once, guarded by the isPrepared flag, and reads the tab
 * index from the arguments. It then hands the adapter and RecyclerView to the host so the host's
 * operations act on this tab. onVisible re-points the host to this tab's adapter whenever the tab
 * is shown.
 */
package com.file.fileManage.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.WXFileActivity;

import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

/**
 * One tab of WXFileActivity. The index picks the host's list: 0 all, 1 pictures, 2 videos,
 * 3 documents, 4 music, 5 others.
 */
public class WXFileFragment extends BaseFragment {

    /**
     * The same list instance backs the adapter and is also passed to replaceData.
     */
    private List<FileInfoSection> fileSections = new ArrayList<>(0);

    private CateSectionAdapter mAdapter;
    private WXFileActivity wxFileActivity;

    /**
     * -1 until init reads the argument.
     */
    private int index = -1;
    RecyclerView rv;

    public static WXFileFragment newInstance(int index) {
        WXFileFragment f = new WXFileFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle rather than a field so it survives the fragment being
        // recreated.
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void startDo() {
        // lazyLoad runs init only while isPrepared is true and then clears it, so later lazyLoad
        // calls do nothing.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void lazyLoad() {
        if (isPrepared) {
            init();
            isPrepared = false;
        }
    }

    private void init() {
        rv = rootView.findViewById(R.id.rv);
        wxFileActivity = (WXFileActivity) getActivity();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        rv.setAdapter(mAdapter = new CateSectionAdapter(fileSections));
        mAdapter.bindToRecyclerView(rv);

        mAdapter.setEmptyView(R.layout.loading);

        index = this.getArguments().getInt("index");

        // An index outside 0 to 5 adds nothing, which leaves the list empty and shows the no_file
        // view.
        if (index == 0) {
            fileSections.addAll(wxFileActivity.getFileList());
        } else if (index == 1) {
            fileSections.addAll(wxFileActivity.getPics());
        } else if (index == 2) {
            fileSections.addAll(wxFileActivity.getVideos());
        } else if (index == 3) {
            fileSections.addAll(wxFileActivity.getDocs());
        } else if (index == 4) {
            fileSections.addAll(wxFileActivity.getMusics());
        } else if (index == 5) {
            fileSections.addAll(wxFileActivity.getOthers());
        }

        // The loading view set above is swapped for no_file when the host's list is empty.
        if (fileSections.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }

        mAdapter.setFileOperate(true);
        mAdapter.replaceData(fileSections);

        wxFileActivity.setmAdapter(mAdapter);
        wxFileActivity.setRV(rv);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // wxFileActivity is null until init has run, so a visibility call before that is skipped.
        if (wxFileActivity != null) wxFileActivity.setmAdapter(mAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picture;
    }
}
