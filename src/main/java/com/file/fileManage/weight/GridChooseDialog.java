/*
 * Shows a cancellable, title-less picker dialog whose grid content and tap handling both come from
 * one GridChooseListener. show(Activity, FragmentManager, GridChooseListener) stores the listener,
 * onCreateView binds the listener's adapter to the grid, and onItemClick hands back the tapped
 * position. onStart sizes the window from the screen width alone.
 */
package com.file.fileManage.weight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.file.fileManage.callback.GridChooseListener;

import ru.zdevs.add.R;

public class GridChooseDialog extends DialogFragment implements GridView.OnItemClickListener {

	GridView gv_choose;
	private GridChooseListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bran_online_supervise_dialog);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_gridview_choose, container, false);
		gv_choose = view.findViewById(R.id.gv_choose);
		// listener comes only through show(Activity, FragmentManager, GridChooseListener). A dialog
		// the system recreates (rotation, restored process) has none, so it closes.
		if (listener == null) {
			dismiss();
			return view;
		}
		gv_choose.setAdapter(listener.getAdapter());
		listener.getAdapter().notifyDataSetChanged();
		gv_choose.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Both dimensions come from widthPixels, so on a 1080 px wide screen the window is 864
			// by 540 whatever the screen height.
			dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.5));
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	public void show(Activity activity, FragmentManager manager,GridChooseListener listener) {
		// A finishing activity gets no dialog, and the listener is not stored.
		if (activity.isFinishing()) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// show(ft, tag) commits the transaction instead of running it at once, so the listener
		// assigned on the next line is in place before onCreateView reads it.
		show(ft, "df");
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position goes to the listener; the parent, view and id are dropped.
		if(listener != null){
			listener.onItemClick(position);
		}
	}
}
