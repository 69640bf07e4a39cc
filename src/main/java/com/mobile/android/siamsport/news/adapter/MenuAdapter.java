/*
 * Fills a ListView with a mixed list: MenuCategory entries become plain header rows, and every
 * other entry is drawn as a MenuRowItem with a title and a left icon. Titles are Thai when the
 * stored language is "th" in any case, and English otherwise. Each item row starts a background
 * thread that fetches its icon through Picasso at the size of the bundled template icon. The
 * thread then posts the icon back to the main thread. Taps on item rows go to the OnMenuListener
 * with the position and the item, while header rows are disabled.
 */
package com.mobile.android.siamsport.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.android.siamsport.news.R;
import com.mobile.android.siamsport.news.model.MenuCategory;
import com.mobile.android.siamsport.news.model.MenuRowItem;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class MenuAdapter {
	private ListView listview = null;
	private List<Object> menuList = null;
	
	private OnMenuListener listener = null;
	
	public interface OnMenuListener {
		/**
		 * Receives the tapped row's position and its MenuRowItem, which is read back from the
		 * row's tag.
		 */
		public void onMenuClick(int position, Object obj);
	}

	/**
	 * Pixel size of the template bitmap; every downloaded icon is resized and center-cropped to
	 * this size.
	 */
	private int icon_template_width = 0;
	private int icon_template_height = 0;
	private Bitmap icon_menu_template = null;
	private Context context = null;
	private ListAdapter adapter;

	public MenuAdapter(Context context, List<Object> menuList, ListView listview, OnMenuListener listener) {
		this.context = context;
		this.listview = listview;
		this.menuList = menuList;
		this.listener = listener;
		
		// The decoded template is used only to read the width and height that ImageLoader passes
		// to Picasso.
		icon_menu_template = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.icon_setting);
		icon_template_width = icon_menu_template.getWidth();
		icon_template_height = icon_menu_template.getHeight();
		
		// The layout id only satisfies ArrayAdapter's constructor, because getView inflates its
		// own row layouts; the adapter keeps the same list object that menuList holds.
		adapter = new ListAdapter(this.context, R.layout.menu_row_category, menuList);
		this.listview.setAdapter(adapter);
	}
	
	public void setSelected(int position) {
		// The checked state only shows if a choice mode has been set on the ListView.
		listview.setItemChecked(position, true);
	}
	
	/**
	 * Must be called after the caller changes the list it passed to the constructor, because the
	 * adapter reads that same list object.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Handle ListView
	 * 
	 */
	class ListAdapter extends ArrayAdapter<Object> {
		private List<Object> items;
		Context context;

		public ListAdapter(Context context, int textViewResourceId, List<Object> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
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
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 for item rows and 1 for all others keeps ListView from handing a header view
			// to an item row when it recycles; getViewTypeCount must stay at 2 to match.
			return getItem(position) instanceof MenuRowItem ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only item rows take clicks and selection; because areAllItemsEnabled returns false,
			// ListView asks about each row.
			return getItem(position) instanceof MenuRowItem;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Object item = getItem(position);
			if (item instanceof MenuCategory) {
				if (v == null) {
					LayoutInflater vi;
					vi = (LayoutInflater) this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.menu_row_category, parent, false);
				}
				TextView row_category_title = (TextView) v
						.findViewById(R.id.row_category_title);
				
				// getLanguage defaults to "th", so the Thai title shows when nothing is stored; a
				// stored "TH" also matches.
				if(AppSharedPreferences.getInstance(context).getLanguage().equalsIgnoreCase("th"))
					row_category_title.setText(((MenuCategory) item).mTitle);
				else
					row_category_title.setText(((MenuCategory) item).mTitle_en);
			} else {
				if (v == null) {
					LayoutInflater vi;
					vi = (LayoutInflater) this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.menu_row_item, parent, false);
				}
				// The root of menu_row_item must itself be a TextView, because the icon is set as
				// its compound drawable.
				TextView mTextView = (TextView) v;
				if(AppSharedPreferences.getInstance(context).getLanguage().equalsIgnoreCase("th"))
					mTextView.setText(((MenuRowItem) item).mTitle);
				else
					mTextView.setText(((MenuRowItem) item).mTitle_en);
				
				String bitmap_url = ((MenuRowItem) item).mIcon;
				
				// Starts a new thread on every bind, including recycled rows that scroll back into
				// view.
				new ImageLoader(mTextView, bitmap_url).run();
				
				// The check posted by ImageLoader reads this tag; it is set on the main thread
				// before getView returns, so it is in place before that post can run.
				v.setTag(item);
				// A fresh listener is attached on each bind, so the captured position matches the
				// item now in the row.
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null)
							listener.onMenuClick(position, v.getTag());
					}
				});
			}

			return v;
		}
	}

	/**
	 * Loads a menu icon on a background thread and sets it as the row's left drawable.
	 */
	class ImageLoader {

		/**
		 * Created when ImageLoader is constructed, which happens inside getView on the main
		 * thread, so its posts run there.
		 */
		Handler handler = new Handler();
		private TextView v;
		private String url;
		private Thread thread = null;

		public ImageLoader(TextView v, String url) {
			this.v = v;
			this.url = url;
		}

		public void run() {

			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap bmp = null;
					try {
						// Picasso's get() loads synchronously and throws IOException on failure,
						// which is why it runs on this thread; centerCrop depends on the resize
						// before it.
						bmp = Picasso
								.with(MenuAdapter.this.context)
								.load(url)
								.resize(icon_template_width, icon_template_height)
								.centerCrop().placeholder(R.mipmap.icon_setting)
								.error(R.mipmap.icon_setting).get();
					} catch (IOException e) {
						// On failure the row gets the fallback icon.
						e.printStackTrace();
						bmp = BitmapFactory.decodeResource(MenuAdapter.this.context.getResources(), R.mipmap.icon_setting);
					}
					// Wrapping the bitmap with Resources gives the drawable the device's screen
					// density.
					final Drawable icon = new BitmapDrawable(MenuAdapter.this.context.getResources(), bmp);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// View changes must happen on the main thread, hence the handler post. A
							// row rebound to another item by now keeps that item's icon.
							if (((MenuRowItem) v.getTag()).mIcon.equals(url))
								v.setCompoundDrawablesWithIntrinsicBounds( icon, null, null, null);
						}
					});
				}
			});
			thread.start();
		}
	}
}
