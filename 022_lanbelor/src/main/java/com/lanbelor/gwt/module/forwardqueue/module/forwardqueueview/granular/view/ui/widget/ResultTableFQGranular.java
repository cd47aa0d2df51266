/*
 * Declares what the granular result table offers on top of ResultTable for ForwardClientDto rows:
 * checks for rows and for selection, its multi-selection model, and registration of row-count
 * change handlers.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.RowCountChangeEvent;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTable;
import com.melvitro.cldtofw.forward.ForwardClientDto;

public interface ResultTableFQGranular extends ResultTable<ForwardClientDto> {

  public boolean isFilledAndSelected();

  public boolean isFilled();

  public MultiSelectionModel<ForwardClientDto> getSelectionModel();

  public HandlerRegistration addRowCountChangeHandler(RowCountChangeEvent.Handler handler);

}
