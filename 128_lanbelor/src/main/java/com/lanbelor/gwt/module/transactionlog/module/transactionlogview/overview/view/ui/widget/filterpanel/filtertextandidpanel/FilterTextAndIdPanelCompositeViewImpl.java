/*
 * UiBinder view of the text-and-id filter panel: two text areas, a toggle panel and apply and
 * reset buttons. The constructor injects the styles, builds the layout and wires each button to a
 * wrapper. The wrapper calls whichever ClickHandler was last stored, so handlers can be set or
 * replaced after construction. Setting text or id opens the toggle panel, while clearing leaves it
 * as it is.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel.resources.ResourcesFilterTextAndIdPanel;

public class FilterTextAndIdPanelCompositeViewImpl extends SpiritWidgetCompositeView<FilterTextAndIdPanelComposite> implements FilterTextAndIdPanelComposite.FilterTextAndIdPanelCompositeView
{
  interface FilterTextAndIdPanelCompositeViewImplUiBinder extends UiBinder<IsWidget, FilterTextAndIdPanelCompositeViewImpl> {}
  
  /**
   * One binder instance, shared by every panel created.
   */
  private static FilterTextAndIdPanelCompositeViewImplUiBinder uiBinder = GWT.create(FilterTextAndIdPanelCompositeViewImplUiBinder.class);
  
  @UiField
  protected ResourcesFilterTextAndIdPanel resources = GWT.create(ResourcesFilterTextAndIdPanel.class);
  
  @UiField
  protected
  TextArea textAreaText;
  
  @UiField
  protected
  TextArea textAreaId;
  
  @UiField
  protected
  TogglePanel togglePanel;
    
  @UiField
  protected
  Button buttonApply;
  
  @UiField
  protected
  Button buttonReset;
  
  /**
   * Null until the setter runs, and the button wrappers skip the call while it is null.
   */
  protected ClickHandler clickHandlerButtonApplyTextAndIdPanel = null;
  
  protected ClickHandler clickHandlerButtonResetTextAndIdPanel = null;
  
  public FilterTextAndIdPanelCompositeViewImpl()
  {
    // Both stylesheets are injected before createAndBindUi, so the classes the template uses are
    // defined when the widgets appear.
    ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();
    resources.css().ensureInjected();
    
    // The @UiField widgets are only set after this call, so every line below depends on it.
    initWidget(uiBinder.createAndBindUi(this).asWidget());
    
    // The panel starts collapsed until a value is set through setText or setId.
    togglePanel.setOpen(false);
    
    // The wrapper is registered once and reads the field on each click. A later setter call
    // changes the behaviour without adding a second handler.
    buttonApply.addClickHandler(new ClickHandler(){
      @Override
      public void onClick(ClickEvent event)
      {
        if(clickHandlerButtonApplyTextAndIdPanel != null)
          clickHandlerButtonApplyTextAndIdPanel.onClick(event);
      }
    });
    
    buttonReset.addClickHandler(new ClickHandler(){
      @Override
      public void onClick(ClickEvent event)
      {
        if(clickHandlerButtonResetTextAndIdPanel != null)
          clickHandlerButtonResetTextAndIdPanel.onClick(event);
      }
    });
  }
  
  @Override
  public void setKeyUpHandlerTextWidget(KeyUpHandler keyUpHandler)
  {
    // Each call adds another handler and keeps the earlier ones. Calling it twice makes both
    // handlers run on each key-up.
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
    textAreaText.setValue(text, fireEvents);
    // Opens the panel so a value set from code can be seen, for example when a filter is restored.
    togglePanel.setOpen(true);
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
    togglePanel.setOpen(true);
  }

  @Override
  public String getId()
  {
    return textAreaId.getValue();
  }

  @Override
  public void clearId(boolean fireEvents)
  {
    // Clearing only empties the value and leaves the toggle panel open or closed as it was.
    textAreaId.setValue("", fireEvents);
  }

  @Override
  public void clearText(boolean fireEvents)
  {
    textAreaText.setValue("", fireEvents);
  }

  @Override
  public void clearTextAndId(boolean fireEvents)
  {
    // Text is cleared before id. With fireEvents true, each area fires its own change event in
    // that order.
    clearText(fireEvents);
    clearId(fireEvents);
  }

  @Override
  public void setClickHandlerButtonApplyTextAndIdPanel(ClickHandler clickHandler)
  {
    // Replaces any earlier handler, so only the latest one runs on a click.
    clickHandlerButtonApplyTextAndIdPanel = clickHandler;    
  }

  @Override
  public void setClickHandlerButtonResetTextAndIdPanel(ClickHandler clickHandler)
  {
    clickHandlerButtonResetTextAndIdPanel = clickHandler;    
  }
}
