package com.lanbelor.gwt.material.table;

/**
 * Is told by a {@link SpiritMaterialDataPager} which sort order the user chose.
 */
public interface SpiritMaterialDataPagerSortListener {

	/**
	 * Sort the rows by the sort order with this key.
	 */
	void onSort(String sortKey);
}
