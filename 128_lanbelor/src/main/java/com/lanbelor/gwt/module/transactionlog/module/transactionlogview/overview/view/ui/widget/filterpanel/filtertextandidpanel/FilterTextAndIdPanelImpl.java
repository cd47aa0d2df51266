/*
 * Simpler Composite form of the text-and-id filter panel, built from its own UiBinder template
 * with two text areas and a toggle panel. It injects the module stylesheet, builds the layout and
 * starts with the panel collapsed. Text and id go straight to the text areas, and setting them
 * does not open the toggle panel.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;

public class FilterTextAndIdPanelImpl extends Composite implements FilterTextAndIdPanel
{
  /**
   * The binder fills textAreaText, textAreaId and togglePanel during createAndBindUi.
   */
  interface FilterTextAndIdPanelImplUiBinder extends UiBinder<IsWidget, FilterTextAndIdPanelImpl> {}
  
  @UiField
  protected
  TextArea textAreaText;
  
  @UiField
  protected
  TextArea textAreaId;
  
  @UiField
  protected
  TogglePanel togglePanel;
    
  protected ClickHandler clickHandlerButtonApplyTextAndIdPanel = null;
  
  private static FilterTextAndIdPanelImplUiBinder uiBinder = GWT.create(FilterTextAndIdPanelImplUiBinder.class);
  
  public FilterTextAndIdPanelImpl()
  {
    // The module stylesheet must be injected before the template's widgets are created.
    ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();
    
    initWidget(uiBinder.createAndBindUi(this).asWidget());
    
    // The toggle panel is only touched after initWidget, because the field is set by binding.
    togglePanel.setOpen(false);
  }
  
  @Override
  public void setKeyUpHandlerTextWidget(KeyUpHandler keyUpHandler)
  {
    // Adds a handler without removing earlier ones, so repeated calls add up.
    textAreaText.addKeyUpHandler(keyUpHandler);
  }
  
  @Override
  public void setKeyUpHandlerIdWidget(KeyUpHandler keyUpHandler)
  {
    textAreaId.addKeyUpHandler(keyUpHandler);
  }

  @Override
  public void setText(String text, boolean fireEvents)
  {
    // Unlike the view implementation, this does not open the toggle panel, so a value set from
    // code may stay hidden.
    textAreaText.setValue(text, fireEvents);
  }

  @Override
  public String getText()
  {
    return textAreaText.getValue();
  }

  @Override
  public void setId(String id, boolean fireEvents)
  {
    textAreaId.setValue(id, fireEvents);
  }

  @Override
  public String getId()
  {
    return textAreaId.getValue();
  }

  @Override
  public void clearId(boolean fireEvents)
  {
  }

  @Override
  public void clearText(boolean fireEvents)
  {
  }

  @Override
  public void clearTextAndId(boolean fireEvents)
  {
  }

  @Override
  public void setClickHandlerButtonApplyTextAndIdPanel(ClickHandler clickHandler)
  {
    clickHandlerButtonApplyTextAndIdPanel = clickHandler;    
  }

  @Override
  public void setClickHandlerButtonResetTextAndIdPanel(ClickHandler clickHandler)
  {
  }
}
