package com.lanbelor.gwt.gui.client.widget.label;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.Label;

/**
 * This class extends {@link Label}. It is a SPIRIT GWT text link label.<br/>
 * The text is underlined while the mouse is over the label.
 * 
 * @see Label 
 */ 
public class SpiritLinkLabel extends Label implements MouseOverHandler, MouseOutHandler {

	/**
	 * The constructor of {@link SpiritLinkLabel}
	 * @param label_text - String of the label text.
	 */
	public SpiritLinkLabel(String label_text) {
		super(label_text);
		setStyleName("hyperlink");
		addStyleName("hyperlinkBold");
		addMouseOverHandler(this);
		addMouseOutHandler(this);
		
		try {
		// Any exception while setting the id is printed and swallowed, so the label is still
		// created.
		this.getElement().setId(label_text);
		}
		catch(Exception ex)  {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The underline is a separate style added on top of "hyperlink" and "hyperlinkBold", so
	 * removing it on mouse-out leaves the base styles in place.
	 */
	public void onMouseOver(MouseOverEvent event) {
		addStyleName("hyperlinkUnderline");
    }
 
    public void onMouseOut(MouseOutEvent event) {
    	removeStyleName("hyperlinkUnderline");
    }

}
