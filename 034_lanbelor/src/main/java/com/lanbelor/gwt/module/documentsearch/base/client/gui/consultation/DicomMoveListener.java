/*
 * Single callback that receives a boolean when a department is selected.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

public interface DicomMoveListener 
{
   public void onDepartmentSelection(boolean isSelectionReady);
}
