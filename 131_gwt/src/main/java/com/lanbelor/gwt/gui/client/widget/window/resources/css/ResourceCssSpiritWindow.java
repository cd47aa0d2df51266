/*
 * Maps each CSS class used by the window widgets to a Java accessor. Each method returns the class
 * name GWT generates for the class named in its @ClassName, ready to pass to addStyleName or
 * removeStyleName.
 */
package com.lanbelor.gwt.gui.client.widget.window.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssSpiritWindow extends CssResource {

	@ClassName("spiritWindow")
	String spiritWindow();

	@ClassName("spiritWindowContainer")
	String spiritWindowContainer();

	@ClassName("spiritWindowGlass")
	String spiritWindowGlass();

	@ClassName("spiritWindowStructured")
	String spiritWindowStructured();

	@ClassName("spiritWindowHeader")
	String spiritWindowHeader();

	@ClassName("spiritWindowBody")
	String spiritWindowBody();

	@ClassName("spiritWindowFooter")
	String spiritWindowFooter();

	/**
	 * Used for the content panel of the confirmation window.
	 */
	@ClassName("content")
	String content();

	@ClassName("spiritWindowWrapper")
	String spiritWindowWrapper();

	@ClassName("spiritWindowToolbar")
	String spiritWindowToolbar();

	@ClassName("spiritWindowContent")
	String spiritWindowContent();

	@ClassName("spiritWindowTitle")
	String spiritWindowTitle();

	@ClassName("spiritWindowToolbarActions")
	String spiritWindowToolbarActions();

	/**
	 * spiritWindowConfirmation and spiritWindowInfo are the root classes of the confirmation and
	 * info windows, added in their constructors. spiritWindowInfoPanelHtml styles the info
	 * window's body panel.
	 */
	@ClassName("spiritWindowConfirmation")
	String spiritWindowConfirmation();

	@ClassName("spiritWindowInfo")
	String spiritWindowInfo();

	@ClassName("spiritWindowInfoPanelHtml")
	String spiritWindowInfoPanelHtml();

	@ClassName("spiritWindowIFrame")
	String spiritWindowIFrame();

	@ClassName("spiritWindowIFrameElement")
	String spiritWindowIFrameElement();

	@ClassName("spiritWindowIFramePanelTop")
	String spiritWindowIFramePanelTop();

	@ClassName("spiritWindowIFramePanelCenter")
	String spiritWindowIFramePanelCenter();

	@ClassName("spiritWindowIFramePanelBottom")
	String spiritWindowIFramePanelBottom();

	@ClassName("spiritWindowErrorException")
	String spiritWindowErrorException();

	@ClassName("spiritWindowErrorExceptionPanelContent")
	String spiritWindowErrorExceptionPanelContent();

	@ClassName("spiritWindowErrorExceptionPanelMessage")
	String spiritWindowErrorExceptionPanelMessage();

	@ClassName("spiritWindowErrorExceptionPanelToggleDetails")
	String spiritWindowErrorExceptionPanelToggleDetails();

	@ClassName("spiritWindowErrorExceptionPanelDetails")
	String spiritWindowErrorExceptionPanelDetails();

	@ClassName("spiritWindowErrorExceptionLabelDetails")
	String spiritWindowErrorExceptionLabelDetails();

	/**
	 * Toggled by setCenterText on the confirmation window's content panel and on the info window's
	 * body panel.
	 */
	@ClassName("centerText")
	String centerText();

}
