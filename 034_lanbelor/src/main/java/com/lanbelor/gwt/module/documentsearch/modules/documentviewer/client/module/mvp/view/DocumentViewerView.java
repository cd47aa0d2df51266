/*
 * Declares what the document viewer view offers its presenter: registering a close listener and
 * showing a document with a list of function names, on top of the generic view bound to
 * DocumentViewerPresenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view;

import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.List;

public interface DocumentViewerView extends View<DocumentViewerPresenter> {

	void addCloseListener(Viewer3DCloseListener closeListener);

	void setDocument(DocumentViewEvent event, List<String> functions);

}
