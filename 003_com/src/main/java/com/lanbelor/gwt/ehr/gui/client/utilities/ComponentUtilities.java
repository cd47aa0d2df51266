package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;

/**
 * This class provides methods for gui components.
 * 
 * 
 */
public class ComponentUtilities {
	/**
	 * Returns a Label.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createBoldLabel(String strText) {
		Label label = new Label(strText);
		// setStyleName replaces every existing style name, so the label carries only this class.
		label.setStyleName("bold");
		return label;
	}
	
	/**
	 * Returns a Label.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createBlueLabel(String strText) {
		Label label = new Label(strText);
		label.setStyleName("blue");
		return label;
	}

	/**
	 * Returns a Label.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createTitleLabel(String strText) {
		Label label = new Label(strText);
		label.setStyleName("title");
		return label;
	}
	
	/**
	 * Returns a Label.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createHeader4Label(String strText) {
		Label label = new Label(strText);
		label.setStyleName("header4");
		return label;
	}
	
	/**
	 * Returns a Label.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createHeader5Label(String strText) {
		Label label = new Label(strText);
		label.setStyleName("header5");
		return label;
	}
	
	/**
	 * Returns a Label.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createHeader7Label(String strText) {
		Label label = new Label(strText);
		label.setStyleName("header7");
		return label;
	}
	
	/**
	 * Returns a Label with a normal text.
	 * 
	 * @param strText	The text for the label
	 * 
	 * @return			The created label
	 */
	public static Label createLabel(String strText) {
		// This overload always uses the class text; the two-argument overload accepts any class.
		Label label = new Label(strText);
		label.setStyleName("text");
		return label;
	}

	/**
	 * Returns a label for a given stylename.
	 * 
	 * @param strText	The text of the label
	 * @param strStyle	The stylename
	 * 
	 * @return			The created label
	 */
	public static Label createLabel(String strText, String strStyle) {
		Label label = new Label(strText);
		label.setStyleName(strStyle);
		return label;
	}
	
	/**
	 * Returns a TextBox.
	 * 
	 * @param strId		The id of the TextBox
	 * @param strStyle	The CSSName of the TextBox
	 * 
	 * @return			The created TextBox
	 */
	public static TextBox createTextBox(String strId, String strStyle) {
		TextBox txtTextBox = new TextBox();
		txtTextBox.setStyleName(strStyle);

		try {
			// If setting the id throws, the trace is printed and the box is still returned.
			txtTextBox.getElement().setId(strId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txtTextBox;
	}
	
	/**
	 * Returns a TextBox with the default style.
	 * 
	 * @param strId		The id of the TextBox
	 * 
	 * @return			The created TextBox
	 */
	public static TextBox createTextBox(String strId) {
		// textBox is the default CSS class for text boxes.
		return createTextBox(strId, "textBox");
	}
	
	/**
	 * Returns a TextArea.
	 * 
	 * @param strId		The id of the TextArea
	 * 
	 * @return			The created TextArea
	 */
	public static TextArea createTextArea(String strId) {
		TextArea txtTextArea = new TextArea();
		txtTextArea.setStyleName("textArea");
		try {
			txtTextArea.getElement().setId(strId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txtTextArea;
	}

	/**
	 * Returns a Button with the defined text.
	 * 
	 * @param strText	The text of the button
	 * 
	 * @return			Button with the defined text
	 */
	public static Button createButton(String strText) {
		Button objButton = new Button(strText);
		objButton.setStyleName("button");
		try {
			// Set the id for a custom button:
			// Button with text "add" --> id = add
			objButton.getElement().setId(strText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objButton;
	}	
}
