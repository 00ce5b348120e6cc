/*
 * Supplies one text row per string for the dialog's ListView. It keeps the caller's list reference
 * without copying it, so getCount and getView read whatever that list holds at the time. getView
 * inflates a row only when no recycled view is passed in, stores the looked-up TextView in a
 * ViewHolder kept as the view's tag, and reuses that holder on later binds.
 */
package com.dramerix.androidwidget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramerix.androidwidget.R;

import java.util.List;

public class MyCustomDialogListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListdata;
	private ViewHolder mViewHolder;

	public MyCustomDialogListAdapter(Context context, List<String> data) {

		mContext = context;
		mListdata = data;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mListdata == null ? 0 : mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mListdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = View.inflate(mContext,
					R.layout.adapter_custom_dialog_list_item, null);

			mViewHolder = new ViewHolder();

			mViewHolder.mTvContent = convertView
					.findViewById(R.id.adapter_custom_dialog_list_item_tv_content);

			convertView.setTag(mViewHolder);

		} else {

			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.mTvContent.setText(mListdata.get(position));

		return convertView;
	}

	private class ViewHolder {

		public TextView mTvContent;
	}
}
