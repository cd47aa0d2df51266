package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.javascript.client.api.File;

/**
 * Widget rendered as an input element, with access to the files a file input holds.
 */
public class Input extends Widget {

	public Input() {
		
		setElement(Document.get().createElement("input"));
	}
	
	public void setType(InputType type) {
		
		this.getElement().setAttribute("type", type.getValue());
	}
	
	public void setMultiple(boolean multiple) {
		
		this.getElement().setPropertyBoolean("multiple", multiple);
	}
	
	public boolean isMultiple() {
		
		return this.getElement().getPropertyBoolean("multiple");
	}
	
	/**
	 * A null value clears the accept property, so every file type may be chosen.
	 */
	public void setAccept(String accept) {
		
		this.getElement().setPropertyString("accept", accept == null ? "" : accept);
	}
	
	/**
	 * Returns the chosen files as an array; empty when nothing is chosen.
	 */
	public File[] getFiles() {
		
		return getFiles(this.getElement());
	}
	
	/**
	 * Clears the value, so choosing the same files again fires a new change event.
	 */
	public void reset() {
		
		this.getElement().setPropertyString("value", "");
	}
	
	/**
	 * The FileList is copied into a plain array.
	 */
	private static native File[] getFiles(Element element)
		/*-{
		return element.files ? Array.prototype.slice.call(element.files) : [];
		}-*/;
	
	/**
	 * Values of the type attribute.
	 */
	public enum InputType {
		
		FILE("file");
		
		private final String value;
		
		InputType(String value) {
			
			this.value = value;
		}
		
		public String getValue() {
			
			return value;
		}
	}
}
