/*
 * Shows picture sections in a four-column grid, for one of two lists selected by the integer
 * "type" argument, and loads those lists from the host PictureActivity. Loading is deferred:
 * startDo marks the fragment prepared, and lazyLoad runs init only when it is both prepared and
 * visible. The sections are read on an io thread and handed to the adapter on the main thread. The
 * subscription is kept in a field so onDestroyView can stop it, and onVisible gives this
 * fragment's adapter back to the activity.
 */
package com.file.fileManage.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.PictureActivity;

import butterknife.BindView;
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

public class PictureFragment extends BaseFragment
{
    @BindView(R.id.rv)
    RecyclerView rv;

    public PictureAdapter mAdapter;

    private final String LOG_TAG = "PictureFragment";
    public List<FileInfoSection> fileInfoSections = new ArrayList<>();
    public PictureActivity activity;
    private Disposable disposable;

    /**
     * 传递参数
     * @param index 数字
     */
    public static PictureFragment newInstance(int index)
    {
        // The index is stored under "type" and read back in init. 1 selects all pictures, 2
        // selects album pictures, and any other value, including the default 0, emits an empty
        // list, which ends in the no_file view.
        PictureFragment fragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void startDo()
    {
        // isPrepared is set before lazyLoad, so a fragment that is already visible loads at once;
        // otherwise nothing loads from this call.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void lazyLoad()
    {
        // Clearing isPrepared after init means a repeated lazyLoad call does not build a second
        // adapter and start a second load.
        if (isPrepared && isVisible)
        {
            init();
            isPrepared = false;
        }
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_picture;
    }

    private void init()
    {
        // The cast fails with ClassCastException unless the host is a PictureActivity; the load
        // and onVisible both depend on this reference.
        activity = (PictureActivity) getActivity();
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // The adapter wraps fileInfoSections, the same list that onNext appends to.
        mAdapter = new PictureAdapter(fileInfoSections);
        rv.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(rv);
        // The loading layout stays as the empty view until onNext or onError replaces it.
        mAdapter.setEmptyView(R.layout.loading);

        //获取传递过来的参数
        int type = getArguments().getInt("type", 0);
        initData(type);
    }



    private void initData(int type)
    {

        Observable.create(new ObservableOnSubscribe<List<FileInfoSection>>()
        {
            @Override
            public void subscribe(ObservableEmitter<List<FileInfoSection>> emitter) throws Exception
            {
                // This runs on the io thread and fills a list of its own; the adapter's list is
                // changed only in onNext, on the main thread.
                List<FileInfoSection> sections = new ArrayList<>();
                //所有图片
                if (type == 1)
                {
                    sections.addAll(activity.getAllPicSections());
                } else if (type == 2)  //相册图片
                {
                    sections.addAll(activity.getAlbumPicSections());
                }
                // An exception thrown by the activity calls above is routed to onError instead of
                // onNext.
                emitter.onNext(sections);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileInfoSection>>()
                {
                    Disposable d;

                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        this.d = d;
                        // The local copy lets onNext dispose, and the field lets onDestroyView
                        // dispose the same subscription.
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<FileInfoSection> sections)
                    {
                        // If the fragment is no longer visible, further events are cut off, but
                        // this batch is still applied below.
                        if (!isVisible())
                        {
                            d.dispose();
                        }
                        // Appending keeps anything already in the list, so the adapter shows the
                        // old and new sections together.
                        fileInfoSections.addAll(sections);
                        // An empty result replaces the loading view with no_file.
                        if (fileInfoSections.isEmpty())
                        {
                            mAdapter.setEmptyView(R.layout.no_file);
                        }

                        mAdapter.replaceData(fileInfoSections);
                        activity.setmAdapter(mAdapter);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed load also swaps the loading view for no_file, so the spinner
                        // never stays up.
                        mAdapter.setEmptyView(R.layout.no_file);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The load is started again by init() when the view is created again.
        if (disposable != null)
        {
            disposable.dispose();
        }
    }

    @Override
    public void onVisible()
    {
        super.onVisible();
        // activity is only set once init has run, so a fragment that becomes visible before
        // loading skips this.
        if (activity != null)
        {
            activity.setmAdapter(mAdapter);

        }
    }
}
