/*
 * Declares the document viewer presenter. Beside the generic presenter role tied to
 * DocumentViewerView, it accepts close listeners and a document to show along with a list of
 * function names.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter;

import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.DocumentViewerView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.List;

public interface DocumentViewerPresenter extends Presenter<DocumentViewerPresenter, DocumentViewerView> {

	void addCloseListener(Viewer3DCloseListener closeListener);

	void setDocument(DocumentViewEvent event, List<String> functions);

}
