/*
 * Feeds a ListView with rows built from a list of App objects, each row showing the app's label
 * and icon. Rows are inflated once and then recycled, with a ViewHolder tag caching the two child
 * views so that rebinding skips the view lookups. The adapter keeps a reference to the caller's
 * list rather than a copy, so later changes to that list show after notifyDataSetChanged.
 */
package com.cyreren.shakerun;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppAdpater extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Static, so it counts inflations across all adapter instances; it grows only when no recycled
	 * row is offered.
	 */
	private static int convertViewCounter = 0;
	private final ArrayList<App> data;
	final Context conte;
	// Constructor de la clase
	public AppAdpater(Context context, ArrayList<App> t) {
		super();
		inflater = LayoutInflater.from(context);
		data = t;
		conte = context;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_list_view, parent,
					false);
			convertViewCounter++;
			ViewHolder holder = new ViewHolder();
			holder.txtTitulo = (TextView) convertView
					.findViewById(R.id.txtTitulo);
			holder.imgIcono = (ImageView) convertView.findViewById(R.id.imgApp);
			convertView.setTag(holder);
		}

		// The tag is set whenever a row is inflated, so a recycled row always carries its holder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.txtTitulo.setText(data.get(position).getName());
		// The icon is looked up by package name each time a row is bound. If the package is not
		// found, the image is cleared, so a recycled row shows no other app's icon.
		try {
			Drawable icon = parent.getContext().getPackageManager()
					.getApplicationIcon(data.get(position).getInstaledPkg());
			holder.imgIcono.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException e) {
			holder.imgIcono.setImageDrawable(null);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtTitulo;
		ImageView imgIcono;
	}
}
