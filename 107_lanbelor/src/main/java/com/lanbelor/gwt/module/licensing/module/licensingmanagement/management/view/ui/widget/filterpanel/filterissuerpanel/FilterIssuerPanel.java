/*
 * Declares the issuer part of the license filter: it reads and writes the name, address and mail
 * text, and lets a caller attach key handlers to each field so it can react while the user types.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filterissuerpanel;

import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;

public interface FilterIssuerPanel {
	String getIssuerName();
	String getIssuerAddress();
	String getIssuerMail();

	void setIssuerName(String name);
	void setIssuerAddress(String address);
	void setIssuerMail(String mail);

	void addUpDownKeyHandlerTextBoxIssuerName(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
	void addUpDownKeyHandlerTextBoxIssuerAddress(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
	void addUpDownKeyHandlerTextBoxIssuerMail(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
}
