package com.talneria.supersaiyan;

/**
 * Names the section (for example its first letter) that an item of a SectionedListAdapter's
 * sub-adapter belongs to.
 */
public interface Sectionizer<T> {
	/**
	 * The returned text is the section name shown for this item.
	 */
	CharSequence toSection(T item);
}
