package com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.resources.css;

import com.google.gwt.user.cellview.client.DataGrid;

/**
 * A Style for the Extended Patient Table.
 * 
 *
 */
public interface ResourceGssExtendedPatientTable extends DataGrid.Style {

  /** A gss default path of the Extended Patient Table. */
  String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/documentsearch/base/client/gui/extsearch/resources/css/ExtendedPatientTable.gss";

  /**
   * The css value for an extended patient table.
   * 
   * @return the css class to an extended patient table
   */
  @ClassName("extendedPatientTable")
  public String extendedPatientTable();

  /**
   * The class name for filed with a centered text.
   * 
   * @return the class name for a centered table cell
   */
  @ClassName("centered")
  public String centered();
}
