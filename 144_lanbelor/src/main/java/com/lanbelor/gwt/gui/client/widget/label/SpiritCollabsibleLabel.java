package com.lanbelor.gwt.gui.client.widget.label;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;

/**
 * This class extends {@link Grid}. It is a SPIRIT GWT collapsible link label with an arrow
 * that switches between open and closed on click.<br/><br/>
 * Sample:<br/><br/>
 * <pre><code>
 * SpiritCollabsibleLabel collabsibleLabel = new SpiritCollabsibleLabel("Title") { public void onClick(ClickEvent event) {}};<br/>
 * </code></pre>
 * 
 * @see Grid
 */
public abstract class SpiritCollabsibleLabel extends Grid {

	private boolean isEnabled = true;
	private Grid arrow = null;
	private SpiritLinkLabel label = null;

	/**
	 * The constructor of {@link SpiritCollabsibleLabel}
	 * @param label_text - String of the label text.
	 */
	public SpiritCollabsibleLabel(String label_text) {

		super(1, 2);
		setCellPadding(0);
		setCellSpacing(0);
		// The first column holds only the arrow and is fixed at width "20".
		this.getCellFormatter().setWidth(0, 0, "20");
		this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);

		arrow = new Grid(1, 1);
		arrow.setCellPadding(0);
		arrow.setCellSpacing(0);
		arrow.setStyleName("collabsible-closed");


		label = new SpiritLinkLabel(label_text);
		label.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// A disabled label ignores the click completely: the arrow does not toggle and the
				// abstract onClick is not called.
				if(!isEnabled())
					return;

				// The arrow's style name is the only record of the open/closed state, so open()
				// and close() must keep using exactly these two names.
				if(arrow.getStyleName().equals("collabsible-closed"))
					open();
				else
					close();

				// The subclass callback runs after the toggle, so it sees the new state.
				SpiritCollabsibleLabel.this.onClick(event);
			}
		});


		setWidget(0, 0, arrow);
		setWidget(0, 1, label);

		try {
			// The label text also becomes the element id, and SpiritLinkLabel gives its own
			// element the same id.
			this.getElement().setId(label_text);
		}
		catch(Exception ex)  {
			ex.printStackTrace();
		}

	}
	/**
	 * Sets the new text in to the text label.
	 * @param label_text - string value of the text.
	 */
	public void setText(String label_text) {
		label.setText(label_text);
	}

	/**
	 * Only the arrow style changes here, and onClick is not called.
	 */
	public void open() {
		 arrow.setStyleName("collabsible-open");
	}
	public void close() {
		 arrow.setStyleName("collabsible-closed");
	}
	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * This is will be executed on click of the {@link SpiritLinkLabel}
	 * @param event - the {@link ClickEvent} of the click
	 */
	public abstract void onClick(ClickEvent event);

}
