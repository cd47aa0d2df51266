/*
 * Composite form of the text-and-id filter panel that passes every FilterTextAndIdPanel call
 * unchanged to its view. The view is held in the inherited view field. It is either the
 * UiBinder-based default or one the caller supplies. The view interface joins the composite-view
 * contract with the panel contract, so the composite adds no behaviour of its own.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;

public class FilterTextAndIdPanelComposite extends SpiritWidgetComposite<FilterTextAndIdPanelComposite.FilterTextAndIdPanelCompositeView> implements FilterTextAndIdPanel
{
  /**
   * Uses the UiBinder layout, which builds its widgets and injects its styles while being
   * constructed.
   */
  public FilterTextAndIdPanelComposite()
  {
    this(new FilterTextAndIdPanelCompositeViewImpl());
  }
  
  /**
   * Taking the view as a parameter lets callers supply a different view, such as a test double,
   * that implements both contracts.
   */
  public FilterTextAndIdPanelComposite(FilterTextAndIdPanelCompositeView filterTextAndIdPanelCompositeView)
  {
    super(filterTextAndIdPanelCompositeView);
  }
  
  @Override
  public void setKeyUpHandlerTextWidget(KeyUpHandler keyUpHandler)
  {
    view.setKeyUpHandlerTextWidget(keyUpHandler);
  }
  
  @Override
  public void setKeyUpHandlerIdWidget(KeyUpHandler keyUpHandler)
  {
    view.setKeyUpHandlerIdWidget(keyUpHandler);
  }
  
  @Override
  public void setText(String text, boolean fireEvents)
  {
    view.setText(text, fireEvents);
  }

  @Override
  public String getText()
  {
    return view.getText();
  }

  @Override
  public void setId(String id, boolean fireEvents)
  {
    view.setId(id, fireEvents);
  }

  @Override
  public String getId()
  {
    return view.getId();
  }

  @Override
  public void clearId(boolean fireEvents)
  {
    view.clearId(fireEvents);
  }

  @Override
  public void clearText(boolean fireEvents)
  {
    view.clearText(fireEvents);   
  }

  @Override
  public void clearTextAndId(boolean fireEvents)
  {
    view.clearTextAndId(fireEvents);
  }

  @Override
  public void setClickHandlerButtonApplyTextAndIdPanel(ClickHandler clickHandler)
  {
    view.setClickHandlerButtonApplyTextAndIdPanel(clickHandler);    
  }

  @Override
  public void setClickHandlerButtonResetTextAndIdPanel(ClickHandler clickHandler)
  {
    view.setClickHandlerButtonResetTextAndIdPanel(clickHandler);
  }
  
  /**
   * Because the view also implements FilterTextAndIdPanel, each composite method can forward to
   * the same method name on the view.
   */
  public interface FilterTextAndIdPanelCompositeView extends SpiritCompositeView<FilterTextAndIdPanelComposite>, FilterTextAndIdPanel {}
}
