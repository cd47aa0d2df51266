/*
 * Provides a bold grey label row that marks a date group among sortable rows. It carries a sort
 * date but no DTO, and on attach it restyles the containers it sits in to give a compact 30px row.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;

import gwt.material.design.client.ui.MaterialLabel;

public class DateGroupRow extends Composite implements DtoSortableObject, IsWidget
{
  // ============================================================================================
  private String sortDate = null;

  // ============================================================================================
  public DateGroupRow(String sortDate, String description)
  {
    this.sortDate = sortDate;
    MaterialLabel label = new MaterialLabel(description);
    label.getElement().setAttribute("style", "background-color: #f5f5f5; font-weight: bold;");
    initWidget(label);
  }

  // ============================================================================================
  @Override
  public ClientDtoBase getDto()
  {
    // A group header has no DTO behind it, so callers of getDto must expect null here.
    return null;
  }

  // ============================================================================================
  @Override
  public String getSortDate()
  {
    return sortDate;
  }

  // ============================================================================================
  @Override
  public void onAttach()
  {
    super.onAttach();
    // Assumes at least three ancestor widgets once attached, otherwise getParent returns null and
    // this throws. Each setAttribute call replaces the whole inline style of that element rather
    // than adding to it.
    getParent().getParent().getElement().setAttribute("style", "padding: 0 20px 0 20px!important;");
    getParent().getParent().getParent().getElement().setAttribute("style", "height: 30px; max-height: 30px; min-height: 30px;");
  }
}
