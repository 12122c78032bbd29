/*
 * Shows each element of a list as one text row. getView inflates the row layout only when no
 * recycled view is passed in. It keeps the row's label in a holder stored as the view's tag, so
 * reused rows skip findViewById.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevex.apkexport.R;

import java.util.ArrayList;

public class AppDetailAdapter extends BaseAdapter {

	public final ArrayList items;
	public final LayoutInflater inflater;

	public AppDetailAdapter(Context context, ArrayList items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_app_detail, null);
			holder = new ViewHolder();
			holder.label = convertView.findViewById(R.id.tvLabel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Each element must be a CharSequence, or this cast throws ClassCastException.
		holder.label.setText((CharSequence)items.get(position));
		return convertView;
	}

	/**
	 * View holder
	 */
	public static class ViewHolder {
		public TextView label;
	}
}
