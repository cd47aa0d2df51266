package com.lanbelor.gwt.gui.client.widget.textbox;

import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.textbox.validator.EmailValidator;

/**
 * TextBox for Email.<br>
 * The content is validated each time a key is released.<br>
 * This class have 2 important methods:<br>
 * setText(); sets the text and validates it<br>
 * getText(); called manually by the user when it is acceptable to be called (when posting)<br>
 */

public class SpiritEmailTextBox extends TextBox {
	private EmailValidator validator = new EmailValidator();
	
	public SpiritEmailTextBox() {
		this(null);
	}
	
	public SpiritEmailTextBox(String id) {
		// Runs for the no-argument constructor with a null id; any exception is printed and
		// ignored.
		try {getElement().setId(id);} catch(Exception e) {e.printStackTrace();}
		addKeyUpHandler(new KeyUpHandler() {			
			public void onKeyUp(KeyUpEvent event) {
				validate();
			}
		});
	}
	
	/**
	 * What this function does, is basically to change the Aspect each time the status changes<br>
	 * it is called automatically when a key is released in the box<br>
	 * do not need to call this method each time with external calls, unless needed, for example on submit!<br> 
	 * @return boolean<br>
	 * true if no errors in the mail<br>
	 * false otherwise<br>
	 */
	public boolean validate() {
		// The trim comes first, so a null check afterwards cannot catch a null text.
		String value = super.getText().trim();
		// An empty box counts as valid and shows no error border.
		if(value == null || value.length() == 0) {
			removeStyleName("validationFailedBorder");
			return true;
		}
		
		boolean validResult = validator.validate(value);
		
		if(validResult)
			removeStyleName("validationFailedBorder");
		else
			addStyleName("validationFailedBorder");
		
		return validResult;
	}
	
	/**
	 * Has to have something in the value, and to be valid
	 */
	public boolean hasValidEMail() {
		// Called first so the border is refreshed even when the method then returns false for an
		// empty value.
		boolean validEMail = validate();
		String value = super.getValue().trim();
		if(value == null || value.length() == 0)
			return false;
		return validEMail;
	}
	
	public void setText(String s) {
		super.setText(s);
		validate();
	}
	
	/**
	 * Returns "" for an invalid address, so the caller cannot tell invalid input from an empty
	 * box.
	 */
	public String getText() {
		if(validate())
			return super.getText().trim();
		else
			return "";
	}
}
