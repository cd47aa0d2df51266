/*
 * Wraps a ForwardQueueDetailItemCell in a standalone widget that renders the single given forward
 * record into a newly created div element.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.cellview.client.CellWidget;
import com.melvitro.cldtofw.forward.ForwardClientDto;

/**
 * ForwardQueueDetailItemCellWidget
 */
public class ForwardQueueDetailItemCellWidget extends CellWidget<ForwardClientDto>
{
  
  public ForwardQueueDetailItemCellWidget(final ForwardClientDto forwardClientDto)
  {
    // With a null key provider, CellWidget uses the value itself as its key.
    super(new ForwardQueueDetailItemCell(), forwardClientDto, null, Document.get().createDivElement());
    
  } // ForwardQueueDetailItemCellWidget

} // class ForwardQueueDetailItemCellWidget
