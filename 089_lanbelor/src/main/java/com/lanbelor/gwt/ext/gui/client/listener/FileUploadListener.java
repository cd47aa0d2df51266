/*
 * Callback for the two form events that FileUploadDecorated passes on to each registered listener:
 * a submit and a completed submit.
 */
package com.lanbelor.gwt.ext.gui.client.listener;

import com.google.gwt.user.client.ui.FormPanel;

public interface FileUploadListener {
	void onSubmit(FormPanel.SubmitEvent event);
	void onSubmitComplete(FormPanel.SubmitCompleteEvent event);
}
