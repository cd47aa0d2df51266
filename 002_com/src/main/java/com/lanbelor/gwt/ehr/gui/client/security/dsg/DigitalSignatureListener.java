/*
 * Callback contract through which the digital signature upload popup reports a finished or
 * cancelled submission.
 */
package com.lanbelor.gwt.ehr.gui.client.security.dsg;

import com.google.gwt.user.client.ui.FormPanel;

public interface DigitalSignatureListener{
		public void onSubmitComplete(FormPanel.SubmitCompleteEvent submitCompleteEvent);
		public void onSubmitCancel();

	}
