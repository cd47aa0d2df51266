/*
 * Builds the issuer filter widget from its UiBinder template and exposes its three text boxes as
 * plain strings. The constructor binds the template and then collapses the toggle panel. After
 * that, a caller reads or fills the fields through the getters and setters and attaches key
 * handlers to each field. The text boxes hold the only state, so a value read back is whatever the
 * user or the last setter left there.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterissuerpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;

public class FilterIssuerPanelImpl extends Composite implements FilterIssuerPanel {
	private static final FilterIssuerPanelImplUiBinder uiBinder = GWT.create(FilterIssuerPanelImplUiBinder.class);

	interface FilterIssuerPanelImplUiBinder extends UiBinder<IsWidget, FilterIssuerPanelImpl> {
	}
	
	@UiField protected TogglePanel togglePanel;
	@UiField protected TextBox textBoxIssuerName;
	@UiField protected TextBox textBoxIssuerAddress;
	@UiField protected TextBox textBoxIssuerMail;

	public FilterIssuerPanelImpl() {
		// The template must be bound first, because togglePanel and the text boxes stay null until
		// createAndBindUi has run, and the collapse step below depends on togglePanel.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// per default the filter shall be collapsed
		togglePanel.setOpen(false);
	}

	@Override
	public String getIssuerName() {
		return textBoxIssuerName.getText();
	}

	@Override
	public String getIssuerAddress() {
		return textBoxIssuerAddress.getText();
	}

	@Override
	public String getIssuerMail() {
		return textBoxIssuerMail.getText();
	}

	@Override
	public void addUpDownKeyHandlerTextBoxIssuerName(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
		// Each handler is optional and a null one is skipped, so a caller can register only key-up
		// or only key-down; repeated calls add further handlers rather than replacing earlier
		// ones.
		if (keyUpHandler != null) {
			textBoxIssuerName.addKeyUpHandler(keyUpHandler);
		}
		if (keyDownHandler != null) {
			textBoxIssuerName.addKeyDownHandler(keyDownHandler);
		}
	}

	@Override
	public void addUpDownKeyHandlerTextBoxIssuerAddress(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
		if (keyUpHandler != null) {
			textBoxIssuerAddress.addKeyUpHandler(keyUpHandler);
		}
		if (keyDownHandler != null) {
			textBoxIssuerAddress.addKeyDownHandler(keyDownHandler);
		}		
	}

	@Override
	public void addUpDownKeyHandlerTextBoxIssuerMail(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
		if (keyUpHandler != null) {
			textBoxIssuerMail.addKeyUpHandler(keyUpHandler);
		}
		if (keyDownHandler != null) {
			textBoxIssuerMail.addKeyDownHandler(keyDownHandler);
		}
	}

	@Override
	public void setIssuerName(String name) {
		this.textBoxIssuerName.setText(name);
	}

	@Override
	public void setIssuerAddress(String address) {
		this.textBoxIssuerAddress.setText(address);
	}

	@Override
	public void setIssuerMail(String mail) {
		this.textBoxIssuerMail.setText(mail);
	}
	
}
