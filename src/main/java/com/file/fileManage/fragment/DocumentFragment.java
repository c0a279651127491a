/*
 * Shows one category of document files as sections in a RecyclerView, taking the sections from the
 * hosting DocumentActivity. Loading is deferred: startDo sets isPrepared and calls lazyLoad, which
 * runs init once and clears the flag, so repeat lazyLoad calls do nothing until startDo runs
 * again. init builds the adapter, fills it for the requested type and hands adapter and list view
 * to the activity; onVisible hands the adapter over again whenever the fragment becomes visible.
 */
package com.file.fileManage.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.DocumentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.zdevs.add.R;

public class DocumentFragment extends BaseFragment {

    private static final String LOG_TAG = "DocumentFragment";

    private List<FileInfoSection> fileSections = new ArrayList<>(0);

    private CateSectionAdapter mAdapter;
    private DocumentActivity documentActivity;

    private int type = -1;
    RecyclerView rv;

    /**
     * The type goes into the arguments bundle under "type" and init reads it back from there; 0
     * selects all documents, and other values are compared against FileCategory values.
     */
    public static DocumentFragment newInstance(int type) {
        DocumentFragment f = new DocumentFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void startDo() {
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

    public void setDocVisible(boolean isVisible){
        this.isVisible = isVisible;
    }

    private void init() {
        rv = rootView.findViewById(R.id.rv);
        // The cast assumes the host is a DocumentActivity.
        documentActivity = (DocumentActivity) getActivity();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        rv.setAdapter(mAdapter = new CateSectionAdapter(fileSections));
        mAdapter.bindToRecyclerView(rv);

        mAdapter.setEmptyView(R.layout.loading);

        type = this.getArguments().getInt("type");

        // A type matching no branch adds nothing, so the list stays empty and the no_file view
        // replaces the loading view below.
        if(type==0){
            fileSections.addAll(documentActivity.getAllDocs());
        }else if(type == FileCategoryHelper.FileCategory.Doc.getValue()){
            fileSections.addAll(documentActivity.getDocs());
        }else if(type == FileCategoryHelper.FileCategory.Xls.getValue()){
            fileSections.addAll(documentActivity.getExcels());
        }else if(type == FileCategoryHelper.FileCategory.Txt.getValue()){
            fileSections.addAll(documentActivity.getTxts());
        }else if(type == FileCategoryHelper.FileCategory.Ppt.getValue()){
            fileSections.addAll(documentActivity.getPpts());
        }else if(type == FileCategoryHelper.FileCategory.Pdf.getValue()){
            fileSections.addAll(documentActivity.getPdfs());
        }

        if (fileSections.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }

        mAdapter.setFileOperate(true);
        mAdapter.replaceData(fileSections);

        // The activity keeps these references.
        documentActivity.setmAdapter(mAdapter);
        documentActivity.setRV(rv);

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // documentActivity is only set by init, so a fragment made visible before loading leaves
        // the activity's adapter unchanged.
        if(documentActivity!=null) documentActivity.setmAdapter(mAdapter);
    }

    @Override
    public int getLayoutRes() {
        // The layout must contain a view with id rv, which init looks up.
        return R.layout.fragment_picture;
    }
}
