/*
 * Shows a list of choices in a dialog and reports the tapped one through a callback. The
 * constructors keep the caller's list and an inflater. onCreate builds the list view with the
 * inner adapter, which reads that same list, so items must be Strings to pass the cast in the row
 * text. Taps do nothing until setmSpinnerItemAction has been given an action.
 */
package com.cyridex.yewen.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridex.yewen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner的组件
 */
public class SpinnerDialog extends Dialog {

	/**
	 * Replaced in initDialog by the caller's list, which is kept by reference and not copied.
	 */
	private List<Object> mObjects = new ArrayList<Object>();

	public SpinnerDialog(Context context, int theme, List<Object> objects) {
		super(context, theme);
		initDialog(context, objects);
	}

	public SpinnerDialog(Context context, List<Object> objects) {
		super(context);
		initDialog(context, objects);
	}

	public interface SpinnerItemAction {
		void actionItem(Object value);
	}

	public void setmSpinnerItemAction(SpinnerItemAction mSpinnerItemAction) {
		this.mSpinnerItemAction = mSpinnerItemAction;
	}

	private ListView mListView;
	private LayoutInflater mInflater;
	private DialogAdapter mDialogAdapter;
	private SpinnerItemAction mSpinnerItemAction;

	private void initDialog(Context context, List<Object> objects) {
		mInflater = LayoutInflater.from(context);
		mObjects = objects;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view);
		mInflater = LayoutInflater.from(getContext());
		mListView = (ListView) findViewById(R.id.dialog_list);
		if (mDialogAdapter == null) {
			mDialogAdapter = new DialogAdapter();
		}
		mListView.setAdapter(mDialogAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without an action, taps are ignored and the dialog stays open; with one, the
				// tapped object is passed on and the dialog closes.
				if (mSpinnerItemAction != null) {
					mSpinnerItemAction.actionItem(mObjects.get(position));
					dismiss();
				}
			}
		});
	}

	class DialogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return mObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.dialog_list_item, null);
			final LinearLayout ly = (LinearLayout) view.findViewById(R.id.bg);
			final TextView text = (TextView) view.findViewById(R.id.text);
			// The backgrounds give the list rounded ends: a single item uses the full shape,
			// otherwise the first is top, the last is bottom and the rest are center. With three
			// items, positions 0, 1 and 2 get top, center and bottom.
			if (getCount() == 1) {
				ly.setBackgroundResource(R.drawable.dl_full);
			} else if (position == 0) {
				ly.setBackgroundResource(R.drawable.selector_dl_top);
			} else if (position == getCount() - 1) {
				ly.setBackgroundResource(R.drawable.selector_dl_bottom);
			} else {
				ly.setBackgroundResource(R.drawable.selector_dl_center);
			}
			// Non-String items throw ClassCastException here.
			text.setText((String) getItem(position));
			return view;
		}
	}
}
