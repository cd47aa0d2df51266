package com.lanbelor.gwt.material.table;

/**
 * Is told by a {@link SpiritMaterialDataPager} which sort order and how many rows per page the user chose.
 */
public interface SpiritMaterialDataPagerSortListener {

	/**
	 * Sort the rows by the sort order with this key.
	 */
	void onSort(String sortKey);

	/**
	 * Keep the number of rows per page the user chose; by default it is not kept.
	 */
	default void onLimitChange(Integer limit) {
	}
}
