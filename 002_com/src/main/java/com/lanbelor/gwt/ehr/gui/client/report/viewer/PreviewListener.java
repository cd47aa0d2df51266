/*
 * Receives the URL of a retrieved document in place of ReportViewer opening it itself.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer;

public interface PreviewListener {

  public void onImagePreviewURL(String url);
}
