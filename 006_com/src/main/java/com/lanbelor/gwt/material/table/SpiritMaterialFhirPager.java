package com.lanbelor.gwt.material.table;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.client.ui.MaterialRow;

import java.util.List;

/**
 * The pager of a table that shows one page of a FHIR search bundle at a time: the range shown, the
 * buttons for the previous and next page, the page size and the sort order. The pages themselves
 * are loaded by the listener.
 *
 * @param <T> The type of the table's rows.
 */
public class SpiritMaterialFhirPager<T> extends MaterialRow implements LanguageListener {

	private Widget table = null;
	private SpiritMaterialFhirPagingListener listener = null;
	private int total = 0;
	private int limit = 0;
	private int offset = 0;
	private int[] limitOptions = null;
	private List<String> sortValues = null;

	private MaterialLabel rangeLabel = new MaterialLabel();
	private MaterialButton previousButton = new MaterialButton();
	private MaterialButton nextButton = new MaterialButton();
	private MaterialListBox limitListBox = new MaterialListBox();
	private MaterialListBox sortListBox = new MaterialListBox();

	/**
	 * @param table The table of the pages, shown from its top when the page changes.
	 * @param total The number of rows of the whole result.
	 * @param limit The page size.
	 * @param limitOptions The page sizes to choose from.
	 * @param sortValues The labels of the sort orders; null for none.
	 * @param selectedSort The label of the current sort order, or null.
	 */
	public SpiritMaterialFhirPager(Widget table, SpiritMaterialFhirPagingListener listener, int total, int limit, int[] limitOptions, List<String> sortValues, String selectedSort) {
		this.table = table;
		this.listener = listener;
		this.total = total;
		this.limit = limit;
		this.limitOptions = limitOptions;
		this.sortValues = sortValues;

		previousButton.setIconType(IconType.KEYBOARD_ARROW_LEFT);
		previousButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (offset > 0) {
					offset = Math.max(0, offset - SpiritMaterialFhirPager.this.limit);
					update();
					SpiritMaterialFhirPager.this.listener.onPrevious();
				}
			}
		});
		nextButton.setIconType(IconType.KEYBOARD_ARROW_RIGHT);
		nextButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (offset + SpiritMaterialFhirPager.this.limit < SpiritMaterialFhirPager.this.total) {
					offset += SpiritMaterialFhirPager.this.limit;
					update();
					SpiritMaterialFhirPager.this.listener.onNext();
				}
			}
		});

		for (int option : limitOptions) {
			limitListBox.addItem(String.valueOf(option), String.valueOf(option));
		}
		limitListBox.setSelectedValue(String.valueOf(limit));
		limitListBox.addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				setLimit(Integer.parseInt(limitListBox.getSelectedValue()));
				SpiritMaterialFhirPager.this.listener.onQuery(SpiritMaterialFhirPager.this.limit);
			}
		});

		add(previousButton);
		add(rangeLabel);
		add(nextButton);
		add(limitListBox);

		if (sortValues != null) {
			for (String sortValue : sortValues) {
				sortListBox.addItem(sortValue, sortValue);
			}
			if (selectedSort != null) {
				sortListBox.setSelectedValue(selectedSort);
			}
			sortListBox.addValueChangeHandler(new ValueChangeHandler<String>() {

				@Override
				public void onValueChange(ValueChangeEvent<String> event) {
					offset = 0;
					update();
					SpiritMaterialFhirPager.this.listener.onSort(sortListBox.getSelectedValue());
				}
			});
			add(sortListBox);
		}
		update();
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the page size and goes back to the first page.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
		offset = 0;
		limitListBox.setSelectedValue(String.valueOf(limit));
		update();
	}

	private void update() {
		int last = Math.min(offset + limit, total);
		rangeLabel.setText(((total == 0) ? 0 : offset + 1) + "-" + last + " / " + total);
		previousButton.setEnabled(offset > 0);
		nextButton.setEnabled(last < total);
		if (table != null && table.isAttached()) {
			table.getElement().scrollIntoView();
		}
	}

	/**
	 * Shows the labels of the sort orders translated; a null event leaves them as they are.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null || sortValues == null) {
			return;
		}
		String selected = sortListBox.getSelectedValue();
		sortListBox.clear();
		for (String sortValue : sortValues) {
			sortListBox.addItem(sortValue, languageEvent.getLanguageProperties().getString(sortValue));
		}
		sortListBox.setSelectedValue(selected);
	}
}
