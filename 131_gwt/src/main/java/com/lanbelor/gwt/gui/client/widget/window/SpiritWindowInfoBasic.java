/*
 * Shows a titled informative message with one Close button. The body holds the message as escaped
 * text in a paragraph, as escaped text in a pre element, or as HTML markup written straight into
 * the body panel. Each content setter first clears whatever was shown before, so calls can switch
 * between the three forms. Close runs an optional ActionHandlerSimple and then closes the window.
 */
package com.lanbelor.gwt.gui.client.widget.window;

import com.google.gwt.aria.client.Id;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.text.UtilEscapeText;

/**
 * A window that provides different ways to display an informative message.
 * 
 */
public class SpiritWindowInfoBasic extends SpiritWindowStructured {

	/**
	 * The different types of content that an info window can have.
	 */
	public enum ContentType {
		/** Plain text */
		TEXT,

		/** Raw HTML */
		HTML,

		/** Text to see as &lt;pre&gt;&lt;/pre&gt; */
		PREFORMATTED;
	}

	/**
	 * A {@link Widget} representing the &lt;pre&gt;&lt;/pre&gt; element.
	 */
	public static class Pre extends Widget {

		public Pre() {
			setElement(Document.get().createPreElement());
		}

	}

	/**
	 * A {@link Widget} representing the &lt;p&gt;&lt;/p&gt; element.
	 */
	public static class Paragraph extends Widget {

		public Paragraph() {
			setElement(Document.get().createPElement());
		}

	}

	protected Label labelTitle;
	protected Button buttonClose;
	protected HTMLPanel panelHtml;
	protected Pre preText;
	protected Paragraph paragraph;

	protected ActionHandlerSimple handlerOnClose;

	public SpiritWindowInfoBasic() {
		this("", "");
	}

	public SpiritWindowInfoBasic(String title, String text) {
		this(title, text, ContentType.TEXT);
	}

	/**
	 * The init methods must run before setWindowTitle and the content setters, which use
	 * labelTitle, panelHtml, preText and paragraph.
	 */
	public SpiritWindowInfoBasic(String title, String text, ContentType contentType) {
		addStyleName(resources.cssSpiritWindow().spiritWindowInfo());

		initLabels();
		initButtons();
		initContent();

		setWindowTitle(title);

		switch (contentType) {
		case TEXT:
			setText(text);
			break;

		case HTML:
			setHtml(text);
			break;

		case PREFORMATTED:
			setPreformattedText(text);
			break;

		default:
			break;
		}
	}

	protected void initButtons() {
		// createButtonClose also stores this same button in the field, which focusWindow and
		// getButtonClose use.
		Button buttonClose = createButtonClose();

		getFooter().add(buttonClose);
	}

	protected void initLabels() {
		labelTitle = new Label("Title");
		// The id is derived from the window element's id, so w2 gives w2-title for the ARIA
		// labelledby reference.
		labelTitle.getElement().setId(getElement().getId() + "-title");
		Roles.getDialogRole()
				.setAriaLabelledbyProperty(getElement(), Id.of(labelTitle.getElement()));

		getHeader().add(labelTitle);
	}

	protected void initContent() {
		panelHtml = new HTMLPanel("");
		panelHtml.addStyleName(resources.cssSpiritWindow().spiritWindowInfoPanelHtml());

		// The pre and paragraph widgets are created once but not attached here.
		// setPreformattedText and setText attach one of them when needed.
		preText = new Pre();

		paragraph = new Paragraph();

		getBody().add(panelHtml);
	}

	protected Button createButtonClose() {
		buttonClose = new SpiritButton("Close", SpiritButton.ButtonType.NAKED);
		buttonClose.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				onButtonClose(event);
			}
		});

		return buttonClose;
	}

	/**
	 * The handler runs before close(). Without one, the button only closes the window.
	 */
	protected void onButtonClose(ClickEvent event) {
		if (handlerOnClose != null)
			handlerOnClose.onAction();

		close();
	}

	public void setWindowTitle(String title) {
		labelTitle.setText(title);
	}

	public String getWindowTitle() {
		return labelTitle.getText();
	}

	public void setText(String text) {
		clearPanels();

		// The text passes through UtilEscapeText.escapeHtmlWithAllowedEntities before it becomes
		// the paragraph's inner HTML.
		paragraph.getElement().setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(text));
		panelHtml.add(paragraph);
	}

	public void setHtml(String html) {
		clearPanels();

		SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
		// appendHtmlConstant wraps the string without escaping it, so unlike setText, the markup
		// is inserted exactly as given.
		safeHtmlBuilder.appendHtmlConstant(html);
		panelHtml.getElement().setInnerSafeHtml(safeHtmlBuilder.toSafeHtml());
	}

	public void setPreformattedText(String preformattedText) {
		clearPanels();

		preText.getElement()
				.setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(preformattedText));
		panelHtml.add(preText);
	}

	/**
	 * panelHtml.clear() detaches child widgets, but markup from setHtml is plain DOM rather than
	 * widgets, so removeAllChildren is needed too. The reused pre and paragraph are emptied so
	 * they cannot show stale text when attached again.
	 */
	protected void clearPanels() {
		// Clear
		preText.getElement().setInnerHTML("");
		paragraph.getElement().setInnerHTML("");
		panelHtml.clear();
		panelHtml.getElement().removeAllChildren();
	}

	@Override
	protected void focusWindow() {
		buttonClose.setFocus(true);
	}

	public void setHandlerOnClose(ActionHandlerSimple handlerOnClose) {
		this.handlerOnClose = handlerOnClose;
	}

	public Button getButtonClose() {
		return buttonClose;
	}

	public void setCenterText(boolean centerText) {
		if (centerText)
			panelHtml.addStyleName(resources.cssSpiritWindow().centerText());
		else
			panelHtml.removeStyleName(resources.cssSpiritWindow().centerText());
	}

}
