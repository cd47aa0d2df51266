package com.lanbelor.gwt.material.table;

/**
 * Is told by a {@link SpiritMaterialFhirPager} what the user asks for: another page size, the
 * next or previous page of the FHIR bundle, or another sort order.
 */
public interface SpiritMaterialFhirPagingListener {

	/**
	 * Search again from the first page, with this page size.
	 */
	void onQuery(int count);

	void onNext();

	void onPrevious();

	/**
	 * Search again, sorted by the sort value with this label.
	 */
	void onSort(String sortLabel);
}
