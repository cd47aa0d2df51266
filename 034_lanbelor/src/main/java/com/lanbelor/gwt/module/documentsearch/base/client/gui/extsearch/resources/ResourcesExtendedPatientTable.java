package com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.DataGrid;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.resources.css.ResourceGssExtendedPatientTable;

/**
 * The Resources for the Extended Patient Table.
 * 
 *
 */
public interface ResourcesExtendedPatientTable extends DataGrid.Resources {

  /**
   * GWT.create generates the ClientBundle implementation through deferred binding; this one shared
   * instance serves every table using these resources.
   */
  ResourcesExtendedPatientTable INSTANCE = (ResourcesExtendedPatientTable) GWT.create(ResourcesExtendedPatientTable.class);

  /**
   * Replaces the default DataGrid style with the GSS file, so the extra class names are available.
   */
  @Override
  @Source(ResourceGssExtendedPatientTable.DEFAULT_GSS_PATH)
  /**
   * Get the Style for the extended patient table.
   * 
   * @return the table style
   */
  public ResourceGssExtendedPatientTable dataGridStyle();
}
