/*
 * buildSections groups the sub-adapter's positions by label in a TreeMap, so sections sort in
 * String order and a null label becomes "". It then flattens them into parallel arrays that every
 * other method only reads. subPositions and rowSections are indexed by row, sectionRows by
 * section. All three are rebuilt only in the constructor and in notifyDataSetChanged. Instances
 * come only from Builder, since the constructor is private.
 */
package com.talneria.supersaiyan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wraps an adapter and shows its items grouped under one header row per section, the sections in
 * sorted order and the items of a section in the sub-adapter's order. The sub-adapter's getView
 * is given its own positions. notifyDataSetChanged re-reads the sub-adapter. A position outside the
 * rows has no item (null) and the id -1, as a header has.
 */
public class SectionedListAdapter<T extends BaseAdapter> extends BaseAdapter implements SectionIndexer {
	private final LayoutInflater inflater;
	private final T subAdapter;
	/**
	 * Typed as Object because it is fed the Object results of the sub-adapter's getItem; the
	 * unchecked cast in the constructor makes any Sectionizer fit.
	 */
	private final Sectionizer<Object> sectionizer;
	private String[] sections = new String[0];
	/**
	 * For each section: the row of its header.
	 */
	private int[] sectionRows = new int[0];
	// For each row: the sub-adapter position, or -1 for a header.
	private int[] subPositions = new int[0];
	/**
	 * For each row: the index of its section, header rows included.
	 */
	private int[] rowSections = new int[0];

	@SuppressWarnings("unchecked")
	private SectionedListAdapter(Context context, T subAdapter, Sectionizer<?> sectionizer) {
		this.inflater = LayoutInflater.from(context);
		this.subAdapter = subAdapter;
		this.sectionizer = (Sectionizer<Object>) sectionizer;
		buildSections();
	}

	private void buildSections() {
		TreeMap<String, ArrayList<Integer>> grouped = new TreeMap<String, ArrayList<Integer>>();

		for (int i = 0; i < subAdapter.getCount(); i++) {
			CharSequence section = sectionizer.toSection(subAdapter.getItem(i));
			String key = section == null ? "" : section.toString();
			ArrayList<Integer> items = grouped.get(key);

			if (items == null) {
				items = new ArrayList<Integer>();
				grouped.put(key, items);
			}

			items.add(i);
		}

		// One header row per distinct label plus one row per item. For example, items 0 "b", 1
		// "a", 2 "b" give sections ["a","b"], subPositions [-1,1,-1,0,2], rowSections [0,0,1,1,1]
		// and sectionRows [0,2].
		int rowCount = grouped.size() + subAdapter.getCount();
		sections = new String[grouped.size()];
		sectionRows = new int[grouped.size()];
		subPositions = new int[rowCount];
		rowSections = new int[rowCount];
		int row = 0;
		int sectionIndex = 0;

		for (Map.Entry<String, ArrayList<Integer>> entry : grouped.entrySet()) {
			sections[sectionIndex] = entry.getKey();
			sectionRows[sectionIndex] = row;
			subPositions[row] = -1;
			rowSections[row++] = sectionIndex;

			for (Integer subPosition : entry.getValue()) {
				subPositions[row] = subPosition;
				rowSections[row++] = sectionIndex;
			}

			sectionIndex++;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		buildSections();
		// Rebuilt before notifying, so observers that query counts and items see the new layout.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return subPositions.length;
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= subPositions.length) {
			return null;
		}

		if (subPositions[position] == -1) {
			// A header's item is its section label.
			return sections[rowSections[position]];
		}

		return subAdapter.getItem(subPositions[position]);
	}

	@Override
	public long getItemId(int position) {
		if (position < 0 || position >= subPositions.length || subPositions[position] == -1) {
			return -1;
		}

		return subAdapter.getItemId(subPositions[position]);
	}

	@Override
	public int getViewTypeCount() {
		// Headers get one extra view type, numbered just past the sub-adapter's own types, so the
		// two kinds never share a recycled view.
		return subAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (subPositions[position] == -1) {
			return subAdapter.getViewTypeCount();
		}

		return subAdapter.getItemViewType(subPositions[position]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are never enabled, so they cannot be clicked or selected.
		return subPositions[position] != -1 && subAdapter.isEnabled(subPositions[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (subPositions[position] != -1) {
			// Because the view types are kept apart, any convertView passed here came from one of
			// the sub-adapter's own rows.
			return subAdapter.getView(subPositions[position], convertView, parent);
		}

		View header = convertView;

		if (header == null) {
			header = inflater.inflate(R.layout.list_header, parent, false);
		}

		TextView title = (TextView) header.findViewById(R.id.list_header_title);
		title.setText(sections[rowSections[position]]);
		return header;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionRows.length == 0) {
			return 0;
		}

		// Out-of-range indexes are clamped: with two sections, section 5 gives the row of the
		// second header and -1 gives the first.
		return sectionRows[Math.max(0, Math.min(section, sectionRows.length - 1))];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (rowSections.length == 0) {
			return 0;
		}

		// Positions are clamped the same way, so a position past the end reports the last section.
		return rowSections[Math.max(0, Math.min(position, rowSections.length - 1))];
	}

	public static class Builder<T extends BaseAdapter> {
		private final Context context;
		private final T subAdapter;
		private Sectionizer<?> sectionizer;

		private Builder(Context context, T subAdapter) {
			this.context = context;
			this.subAdapter = subAdapter;
		}

		public static <T extends BaseAdapter> Builder<T> create(Context context, T subAdapter) {
			return new Builder<T>(context, subAdapter);
		}

		public Builder<T> setSectionizer(Sectionizer<?> sectionizer) {
			this.sectionizer = sectionizer;
			return this;
		}

		/**
		 * A sectionizer must be set whenever the sub-adapter has any item, since buildSections
		 * calls it once per item.
		 */
		public SectionedListAdapter<T> build() {
			return new SectionedListAdapter<T>(context, subAdapter, sectionizer);
		}
	}
}
