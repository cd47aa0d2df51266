package com.lanbelor.gwt.gui.client.widget.popup;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * A popup with a caption to drag it by, content whose size can be set, and a close button. Content
 * that is a {@link SpiritResizablePopupContent} closes the popup when it asks to.
 */
public class SpiritResizablePopup extends SpiritBasePopup implements SpiritResizablePopupContentListener {

	private ScrollPanel content = new ScrollPanel();

	public SpiritResizablePopup(boolean modal) {
		this(false, modal, true);
	}

	/**
	 * @param autoHide whether a click outside closes the popup
	 * @param modal whether the page behind ignores input while it is shown
	 * @param closeButton whether it has a close button
	 */
	public SpiritResizablePopup(boolean autoHide, boolean modal, boolean closeButton) {
		super(modal);
		setAutoHideEnabled(autoHide);
		init("1");
		getMainGrid().setWidth("100%");
		getMainGrid().setWidget(3, 0, content);
		if (closeButton) {
			Button close = new Button("X", new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					hide();
				}
			});
			getButtonGrid().setWidget(0, 1, close);
			getMainGrid().getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		}
	}

	public void addContent(Widget widget) {
		content.setWidget(widget);
		if (widget instanceof SpiritResizablePopupContent)
			((SpiritResizablePopupContent) widget).addSpiritResizablePopupContentListener(this);
	}

	/**
	 * The size of the content area.
	 */
	@Override
	public void setSize(String width, String height) {
		content.setSize(width, height);
	}

	/**
	 * Shows the popup with the caption that the language gives for the key (or the key itself
	 * without a language).
	 */
	public void show(String titleKey, LanguageProperties language, Direction direction) {
		show(language == null ? titleKey : language.getString(titleKey), null, null, null, language, direction);
	}

	@Override
	public void onClose() {
		hide();
	}
}
