/*
 * Wraps a ResultTable of ForwardClientDto and meets ResultTableFQGranular by passing each of its
 * four methods on to the inherited dataTable field, cast to ResultTableFQGranular. The table held
 * there must therefore also implement ResultTableFQGranular, or each of these calls throws
 * ClassCastException.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.RowCountChangeEvent;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTable;
import com.lanbelor.gwt.gui.client.widget.datatable.SpiritDataTable;
import com.melvitro.cldtofw.forward.ForwardClientDto;

public class SpiritDataTableFQGranular extends SpiritDataTable<ForwardClientDto> implements ResultTableFQGranular
{
	public SpiritDataTableFQGranular(ResultTable<ForwardClientDto> dataTable)
	{
		super(dataTable);
	}
	
	@Override
	public boolean isFilledAndSelected()
	{
		// True only when the wrapped table reports both being filled and having a selection.
		return ((ResultTableFQGranular) dataTable).isFilledAndSelected();
	}

	@Override
	public boolean isFilled()
	{
		return ((ResultTableFQGranular) dataTable).isFilled();
	}
	
	@Override
	public MultiSelectionModel<ForwardClientDto> getSelectionModel()
	{
		return ((ResultTableFQGranular) dataTable).getSelectionModel();
	}
	
	@Override
	public HandlerRegistration addRowCountChangeHandler(RowCountChangeEvent.Handler handler)
	{
		// Handlers go straight to the wrapped table, so the returned registration removes them
		// there.
		return ((ResultTableFQGranular) dataTable).addRowCountChangeHandler(handler);
	}
}
