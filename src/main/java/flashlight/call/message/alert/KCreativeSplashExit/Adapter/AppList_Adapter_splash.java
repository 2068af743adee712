/*
 * Supplies list rows built from three parallel string lists: links, icons and names, all read by
 * the same position. getView inflates a row once, keeps its views in a ViewHolder stored as the
 * view's tag, and refills recycled rows. It sets the name, loads the icon with Glide, and colours
 * a strip by the parity of the position.
 */
package flashlight.call.message.alert.KCreativeSplashExit.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import flashlight.call.message.alert.R;

import java.util.ArrayList;

public class AppList_Adapter_splash extends BaseAdapter {

	ArrayList<String> dIcon = new ArrayList<String>();
	ArrayList<String> dLink = new ArrayList<String>();
	ArrayList<String> dName = new ArrayList<String>();
	SparseBooleanArray mSparseBooleanArray;
	int width;
	private Activity activity;
	private LayoutInflater inflater = null;

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtname;
		View setcolor;
	}

	/**
	 * The lists are kept as the references passed in. getCount uses only the link list, so the
	 * name and icon lists must be at least as long, or get(position) throws.
	 */
	public AppList_Adapter_splash(Activity a, ArrayList<String> link,ArrayList<String> icon, ArrayList<String> name) {
		activity = a;
		dLink = link;
		dName = name;
		dIcon = icon;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sized to the number of links as an initial capacity.
		mSparseBooleanArray = new SparseBooleanArray(dLink.size());
	}

	@Override
	public int getCount() {
		return dLink.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than any list entry. getItemId also returns
		// the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		int height = metrics.heightPixels;


		ViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with false gives the row layout params from the list without
			// attaching it, since the list view adds the row itself.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_appstore_splace, parent, false);
			holder = new ViewHolder();
			holder.imgIcon =convertView.findViewById(R.id.imglogo);
			holder.txtname =convertView.findViewById(R.id.txtname);
			holder.setcolor =convertView.findViewById(R.id.setcolor);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder saved at inflation, so no findViewById calls
			// repeat.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtname.setText(dName.get(position));
		// The placeholder shows until the image arrives. Calling into on a reused ImageView
		// replaces the request made for that view's earlier position.
		Glide
				.with(activity)
				.load(dIcon.get(position))
				.centerCrop()
				.placeholder(R.mipmap.icon_test_black)
				.into(holder.imgIcon);
		System.gc();

		// alternate row colours
		if (position % 2 == 0) {
			// Even positions take the first colour and odd ones the second. For example, position
			// 3 gives 3 % 2 = 1, which is the orange one.
			holder.setcolor.setBackgroundColor(Color.parseColor("#4D4ADD"));

		} else {
			holder.setcolor.setBackgroundColor(Color.parseColor("#F9661F"));

		}

		return convertView;
	}
}
