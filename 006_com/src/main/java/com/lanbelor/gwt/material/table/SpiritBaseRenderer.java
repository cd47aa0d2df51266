package com.lanbelor.gwt.material.table;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.view.client.SelectionModel;

import gwt.material.design.client.data.BaseRenderer;
import gwt.material.design.client.data.DataView;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.table.TableRow;
import gwt.material.design.client.ui.table.cell.Column;

import java.util.List;

/**
 * The renderer of a MaterialDataTable whose selection is kept in a selection model: a row that is drawn again
 * (e.g. on another page) shows as selected when the model holds it.
 */
public class SpiritBaseRenderer<T> extends BaseRenderer<T> {

	protected SelectionModel<T> selectionModel;

	public SpiritBaseRenderer(SelectionModel<T> selectionModel) {
		super();
		this.selectionModel = selectionModel;
	}

	@Override
	public TableRow drawRow(DataView<T> dataView, RowComponent<T> rowComponent, Object valueKey, List<Column<T, ?>> columns, boolean redraw) {
		TableRow row = super.drawRow(dataView, rowComponent, valueKey, columns, redraw);
		if (row != null && selectionModel != null && rowComponent != null && selectionModel.isSelected(rowComponent.getData())) {
			row.addStyleName("selected");
			NodeList<Element> inputs = row.getElement().getElementsByTagName("input");
			if (inputs.getLength() > 0) {
				InputElement.as(inputs.getItem(0)).setChecked(true);
			}
		}
		return row;
	}
}
