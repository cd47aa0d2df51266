/*
 * Builds a Yes/No dialog from a UiBinder template and sets its caption and message. It shows
 * itself centered as soon as it is constructed. Each button reports to the callback and then
 * closes the dialog.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.ui.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * Yes/No confirmation dialog that reports the choice to a callback.
 */
public class ForwardQueueDialogBox extends DialogBox {

	private static GranularViewDialogBoxUiBinder uiBinder = GWT.create(GranularViewDialogBoxUiBinder.class);

	interface GranularViewDialogBoxUiBinder extends UiBinder<Widget, ForwardQueueDialogBox> {
	}
	

	@UiField
	Button buttonYes;
	@UiField
	Button buttonNo;
	@UiField
	Label labelDialogBoxText;
	
	
	public ForwardQueueDialogBox(String caption, String text, final DialogBoxCallback callback) {
		// Binding must come first, because the @UiField widgets stay null until createAndBindUi
		// fills them.
		setWidget(uiBinder.createAndBindUi(this));
		
		setAnimationEnabled(false);
		setText(caption);
		labelDialogBoxText.setText(text);
		

		buttonYes.setText("Yes");
		buttonYes.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("GranularViewDialogBox - Yes");
				// The callback runs before hide(), while the dialog is still showing. A null
				// callback fails only here, on click.
				callback.onYes();
				hide();
			}
		});
		buttonNo.setText("No");
		buttonNo.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				GWT.log("GranularViewDialogBox - No");
				callback.onNo();
				hide();
			}
		});

		// center() also shows the dialog, so callers need not call show().
		center();

	}
	
	public interface DialogBoxCallback {
		
		void onYes();
		
		void onNo();
		
	}
	
}
