/*
 * Serves rows from shownItems(), so count, item and view always read the same list, whether
 * filtered or not. getFilter builds one Filter the first time it is asked and reuses it. The
 * filter's background pass reads a copy of items, and its result becomes filteredItems when
 * published. remove drops an item from both lists so that the filtered view stays in step.
 */
package com.smart.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.soltadex.common.classes.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter of every grid and list. Each row is inflated from the given layout and keeps its
 * ViewHolder as tag; ItemView binds position, row, item and holder. The list passed in stays the
 * screen's own list, so items the screen adds show after notifyDataSetChanged. The filter keeps
 * the items whose name or title values contain the typed text; an empty text shows all again.
 */
public class SmartListAdapterWithHolder extends BaseAdapter implements Filterable {

	private Context context;
	private int layoutId;
	private ArrayList<SmartListItem> items;
	private ArrayList<SmartListItem> filteredItems;
	private ItemView itemView;
	private Filter filter;

	public SmartListAdapterWithHolder(Context context, int layoutId, ArrayList<SmartListItem> items, ItemView itemView) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
		this.itemView = itemView;
	}

	/**
	 * A null filteredItems means no filter is active.
	 */
	private ArrayList<SmartListItem> shownItems() {
		return filteredItems != null ? filteredItems : items;
	}

	@Override
	public int getCount() {
		return shownItems().size();
	}

	@Override
	public SmartListItem getItem(int position) {
		return shownItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so the same item gets a different id when a filter changes its
		// position.
		return position;
	}

	public void remove(SmartListItem item) {
		items.remove(item);
		// Without this, a removed item would still show while a filter is active.
		if (filteredItems != null) {
			filteredItems.remove(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled view. attachToRoot is false because the list
		// adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		View row = itemView.setItemView(position, convertView, getItem(position), holder);
		// When ItemView returns null, the row shown is the inflated or recycled view.
		return row != null ? row : convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// A null or blank text publishes null values, which clears filteredItems and
					// brings back the full list.
					if (constraint == null || constraint.toString().trim().length() == 0) {
						results.values = null;
						results.count = items.size();
						return results;
					}
					String text = constraint.toString().trim().toLowerCase();
					ArrayList<SmartListItem> matches = new ArrayList<SmartListItem>();
					// Iterates a copy because performFiltering runs off the UI thread while the
					// screen may change items.
					for (SmartListItem item : new ArrayList<SmartListItem>(items)) {
						if (matches(item, text)) {
							matches.add(item);
						}
					}
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Unchecked cast, since results.values is typed Object.
					filteredItems = (ArrayList<SmartListItem>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	/**
	 * The text arrives already trimmed and lowercased. For a map value {"albumName": "Blue Sky"}
	 * and the text "sky", the key contains "name" and the lowercased value contains "sky", so the
	 * item matches; a key like "albumImage" is never searched. A value that is not a map is
	 * matched by its toString.
	 */
	private boolean matches(SmartListItem item, String text) {
		if (item.getValues() == null) {
			return false;
		}
		for (Object value : item.getValues()) {
			if (value instanceof HashMap) {
				for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) value).entrySet()) {
					String key = String.valueOf(entry.getKey()).toLowerCase();
					if ((key.contains("name") || key.contains("title")) && entry.getValue() != null
							&& entry.getValue().toString().toLowerCase().contains(text)) {
						return true;
					}
				}
			} else if (value != null && value.toString().toLowerCase().contains(text)) {
				return true;
			}
		}
		return false;
	}
}
