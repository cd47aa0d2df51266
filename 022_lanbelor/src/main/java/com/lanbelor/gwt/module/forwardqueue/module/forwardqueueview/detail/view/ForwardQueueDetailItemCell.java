/*
 * Renders one forward-queue record as HTML for GWT cell widgets. render replaces each missing
 * field with "N/A", picks the active and error-status icons from the shared forward-queue image
 * bundle, and builds the property rows through createPropertiesRows. It then passes everything to
 * a UiBinder renderer. Two static renderers are shared by every cell instance: one for the whole
 * record and one for a single property row.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiRenderer;
import com.google.gwt.uibinder.client.UiTemplate;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util.ForwardQueueUtils;
import com.lanbelor.gwt.module.forwardqueue.module.resources.images.ResourceImagesForwardQueueModule;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.Date;
import java.util.HashMap;

/**
 * ForwardQueueDetailItemCell
 * 
 */
public class ForwardQueueDetailItemCell extends AbstractCell<ForwardClientDto>
{
  public ForwardQueueDetailItemCell()
  {
    super();
  } // ForwardQueueDetailItemCell


  /**
   * Renders the full record; UiRenderer binds each parameter by name to a ui:with field in the
   * template, so renaming a parameter requires the same change in the template.
   */
  interface ForwardQueueDetailItemCellUiRenderer extends UiRenderer
  {
    void render(SafeHtmlBuilder sb, 
        String forwardGroup, String orderStatus, String errorStatus, String activeString, String retryString,
        ImageResource imageResourceActive, ImageResource imageResourceErrorStatus, 
        String creationDateString, String creationNode, String destination, String lastError, String touchedDateTimeString,
        String called, String calling, String forwardChain, String forwardType,
        String patUid, String serviceCfgName, String statusHistory, String transactionID,
        String uID, String styUid, String serUid, String instCntString, SafeHtml propRows);
  } // interface ForwardQueueDetailItemCellUiRenderer
  
  /**
   * Renders one name/value row; createPropertiesRows calls it once per property, or once with a
   * placeholder when there are none.
   */
  @UiTemplate("ForwardQueueDetailItemCellPropertyRow.ui.xml")
  interface ForwardQueueDetailItemCellPropertyRowUiRenderer extends UiRenderer
  {
    void render(SafeHtmlBuilder sb, String propertyName, String propertyValue);
  } // interface ForwardQueueDetailItemCellPropertyRowUiRenderer
  

  /**
   * Both renderers are static, so GWT.create generates each one once and all cell instances share
   * them.
   */
  private static ForwardQueueDetailItemCellUiRenderer renderer = GWT.create(ForwardQueueDetailItemCellUiRenderer.class);
  private static ForwardQueueDetailItemCellPropertyRowUiRenderer rendererPropertyRow = GWT.create(ForwardQueueDetailItemCellPropertyRowUiRenderer.class);

    
  /**
   * {@inheritDoc}
   * 
   * @see com.google.gwt.cell.client.AbstractCell#render(com.google.gwt.cell.client.Cell.Context, ForwardClientDto, com.google.gwt.safehtml.shared.SafeHtmlBuilder)
   *
   */
  @Override
  public void render(Cell.Context context, ForwardClientDto value, SafeHtmlBuilder sb)
  {
    SpiritGwtApplicationAccess.get().log().trace("Render");
  
    // A null value writes nothing into sb, so the cell stays empty instead of showing N/A fields.
    if(value != null)
    {
      // Each text field falls back to "N/A" when its getter returns null, so the template never
      // receives a null string.
      String forwardGroup = value.getForwardGroup() == null ? "N/A" : value.getForwardGroup();
      String orderStatus = value.getOrderStatus() == null ? "N/A" : value.getOrderStatus();
      String errorStatus = value.getErrorStatus() == null ? "N/A" : value.getErrorStatus();
      // Active, retry and instance count are nullable Integers; each is unboxed only after its
      // null check.
      String activeString = value.getActive() == null ? "N/A" : Integer.toString(value.getActive());
      String retryString = value.getRetry() == null ? "N/A" : Integer.toString(value.getRetry());
      String creationDateString = value.getCreationDateTime() == null ? "N/A" : new Date(value.getCreationDateTime()).toString();
      String creationNode = value.getCreationNode() == null ? "N/A" : value.getCreationNode();
      String destination = value.getDestination() == null ? "N/A" : value.getDestination();
      String lastError = value.getLastErr() == null ? "N/A" : value.getLastErr();
      // The touched time uses its own toString directly, while the creation time above is first
      // wrapped in a java.util.Date.
      String touchedDateTimeString = value.getTouchedDateTime() == null ? "N/A" : value.getTouchedDateTime().toString();
      String called = value.getCalled() == null ? "N/A" : value.getCalled();
      String calling = value.getCalling() == null ? "N/A" : value.getCalling();
      String forwardChain = value.getForwardChain() == null ? "N/A" : value.getForwardChain();
      String forwardType = value.getForwardType() == null ? "N/A" : ForwardQueueUtils.prepareForwardType(value.getForwardType());
      String patUid = value.getPatUid() == null ? "N/A" : value.getPatUid();
      String serviceCfgName = value.getServiceCfgName() == null ? "N/A" : value.getServiceCfgName();
      String statusHistory = value.getStatusHistory() == null ? "N/A" : value.getStatusHistory();
      String transactionID = value.getTransactionID() == null ? "N/A" : value.getTransactionID();
      String uID = value.getUID() == null ? "N/A" : value.getUID();
      String styUid = value.getStyUid() == null ? "N/A" : value.getStyUid();
      String serUid = value.getSerUid() == null ? "N/A" : value.getSerUid();
      String instCntString = value.getInstCnt() == null ? "N/A" : Integer.toString(value.getInstCnt());
      
      // These are defaults. The active icon stays iconActiveUnknown only when active is neither
      // null, 0 nor 1, for example 2; a null active shows the inactive icon even though its text
      // reads N/A.
      ImageResource imageResourceActive = ResourceImagesForwardQueueModule.ACCESS.iconActiveUnknown();
      ImageResource imageResourceErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorNoError();
      
      if(value.getActive() == null)
      {
        imageResourceActive = ResourceImagesForwardQueueModule.ACCESS.iconActiveInactive();
      }
      else if(value.getActive() == 0)
      {
        imageResourceActive = ResourceImagesForwardQueueModule.ACCESS.iconActiveInactive();
      }
      else if(value.getActive() == 1)
      {
        imageResourceActive = ResourceImagesForwardQueueModule.ACCESS.iconActive();
      }
      
      // Error status is matched by substring in this order, so a status containing both BLOCKING
      // and IGNORE gets the blocking icon, and a null status or one containing neither gets the
      // unknown icon.
      if(value.getErrorStatus() == null)
      {
        imageResourceErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorUnknown();
      }
      else if(value.getErrorStatus().contains("BLOCKING"))
      {
        imageResourceErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorBlocking();
      }
      else if(value.getErrorStatus().contains("IGNORE"))
      {
        imageResourceErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorIgnore();
      }
      else
      {
        // This is a Default if nothing is provided
        imageResourceErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorUnknown();
      }
      
      // Property rows are built first into their own SafeHtml and then handed to the template as a
      // single argument.
      SafeHtml propRows = createPropertiesRows(value);
      
      renderer.render(sb, 
          forwardGroup, orderStatus, errorStatus, activeString, retryString,
          imageResourceActive, imageResourceErrorStatus, 
          creationDateString, creationNode, destination, lastError, touchedDateTimeString,
          called, calling, forwardChain, forwardType,
          patUid, serviceCfgName, statusHistory, transactionID,
          uID, styUid, serUid, instCntString, propRows);
    } // if - should not be null
    
  } // render

  /**
   * Builds one row per key of propsAsMap. Rows follow HashMap key order, which is unspecified. A
   * null or empty map yields a single "Properties" / "None" row instead.
   */
  protected SafeHtml createPropertiesRows(ForwardClientDto value)
  {
    SafeHtmlBuilder sb = new SafeHtmlBuilder();
    
    HashMap<String, String[]> propHashMap = value.propsAsMap();
    
    if(propHashMap != null && propHashMap.size() > 0)
    {
      for(String currentKey : propHashMap.keySet())
      {
        String[] property = propHashMap.get(currentKey);
        
        // Each value is prefixed with a space, so {"a","b"} becomes " a b" with a leading space,
        // and an empty array gives an empty string.
        String output = "";
        for(int counter = 0; counter < property.length; counter++)
        {
          output += " " + property[counter]; 
        }
        rendererPropertyRow.render(sb, currentKey, output);
      }      
    }
    else
    {
      rendererPropertyRow.render(sb, "Properties", "None");
    }
    
    return sb.toSafeHtml();
  } // createPropertiesRows
  
} // class ForwardQueueDetailItemCell
