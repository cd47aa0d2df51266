/*
 * Shows a yes/no confirmation on top of SpiritWindowStructured: a title in the header, a
 * description in a body content panel, and Yes and No buttons in the footer. Either button runs
 * its optional ActionHandlerSimple and then closes the window. Esc closes the window and then runs
 * the No handler.
 */
package com.lanbelor.gwt.gui.client.widget.window;

import com.google.gwt.aria.client.Id;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.handler.ActionHandlerSimple;

public class SpiritWindowConfirmation extends SpiritWindowStructured {

	protected FlowPanel panelContent;
	protected Label labelTitle;
	protected Label labelDescription;
	protected Button buttonYes;
	protected Button buttonNo;

	protected ActionHandlerSimple handlerOnYes;
	protected ActionHandlerSimple handlerOnNo;

	public SpiritWindowConfirmation() {
		this("Do you really want to?");
	}

	public SpiritWindowConfirmation(String description) {
		this("Confirmation", description);
	}

	public SpiritWindowConfirmation(String title, String description) {
		addStyleName(resources.cssSpiritWindow().spiritWindowConfirmation());

		// The content panel has to exist before initLabels runs, because the description label is
		// added to it.
		panelContent = new FlowPanel();
		panelContent.addStyleName(resources.cssSpiritWindow().content());
		getBody().add(panelContent);

		initLabels(title, description);
		initButtons();

		setCenterText(true);
	}

	protected void initLabels(String title, String description) {
		labelTitle = new Label();
		// A null or empty title leaves the label without text, and the same rule applies to the
		// description below.
		if (title != null && !title.isEmpty())
			labelTitle.setText(title);
		// The id is derived from the window element's id, so an id of w1 gives w1-title, which the
		// ARIA labelledby reference below points at.
		labelTitle.getElement().setId(getElement().getId() + "-title");
		Roles.getDialogRole()
				.setAriaLabelledbyProperty(getElement(), Id.of(labelTitle.getElement()));
		getHeader().add(labelTitle);

		labelDescription = new Label();
		if (description != null && !description.isEmpty())
			labelDescription.setText(description);
		labelDescription.getElement().setId(getElement().getId() + "-description");
		Roles.getDialogRole().setAriaDescribedbyProperty(getElement(),
				Id.of(labelDescription.getElement()));
		panelContent.add(labelDescription);
	}

	protected void initButtons() {
		// Each create method stores its button in a field, and the footer adds those fields.
		// focusWindow later relies on buttonNo being set.
		createButtonYes();
		createButtonNo();

		getFooter().add(buttonYes);
		getFooter().add(buttonNo);
	}

	protected Button createButtonYes() {
		buttonYes = new SpiritButton("Yes", SpiritButton.ButtonType.NAKED);
		buttonYes.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onButtonYes(event);
			}
		});

		return buttonYes;
	}

	protected Button createButtonNo() {
		buttonNo = new SpiritButton("No", SpiritButton.ButtonType.NAKED);
		buttonNo.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onButtonNo(event);
			}
		});

		return buttonNo;
	}

	/**
	 * The handler runs before close(). With no handler set, Yes only closes the window.
	 */
	protected void onButtonYes(ClickEvent event) {
		if (handlerOnYes != null)
			handlerOnYes.onAction();

		close();
	}

	protected void onButtonNo(ClickEvent event) {
		if (handlerOnNo != null)
			handlerOnNo.onAction();

		close();
	}

	/**
	 * Left empty because all content is built in the constructor.
	 */
	@Override
	public void fillWindow() {
	}

	public void setHandlerOnYes(ActionHandlerSimple handlerOnYes) {
		this.handlerOnYes = handlerOnYes;
	}

	public void setHandlerOnNo(ActionHandlerSimple handlerOnNo) {
		this.handlerOnNo = handlerOnNo;
	}

	public void setWindowTitle(String title) {
		labelTitle.setText(title);
	}

	public void setWindowDescription(String description) {
		labelDescription.setText(description);
	}

	/**
	 * Initial focus goes to No rather than Yes.
	 */
	@Override
	protected void focusWindow() {
		buttonNo.setFocus(true);
	}

	/**
	 * Esc counts as No, but unlike the button path, the window is closed first and the No handler
	 * runs after.
	 */
	@Override
	protected void onCloseWithKeyEsc() {
		super.onCloseWithKeyEsc();

		if (handlerOnNo != null)
			handlerOnNo.onAction();
	}

	/**
	 * Adds or removes the centerText class on the content panel only. The constructor turns it on.
	 */
	public void setCenterText(boolean centerText) {
		if (centerText)
			panelContent.addStyleName(resources.cssSpiritWindow().centerText());
		else
			panelContent.removeStyleName(resources.cssSpiritWindow().centerText());
	}

}
