/*
 * Shows a password box, a list of token issuer templates loaded from the server, a go button and a
 * grey hint label laid over the box, then starts a server login and forwards the browser with its
 * result. The widgets are attached only after the template list arrives, and any failure of that
 * call is only shown in an alert. The shared flag sendButtonFocus lets the blur handler keep the
 * hint hidden while the pointer is over the button or Enter has been pressed. login() checks the
 * input, disables the widgets during the call, and on success posts the returned response to the
 * returned URL in the same window.
 */
package com.lanbelor.admin.centre.idp.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.admin.centre.idp.client.rpc.IDPTepmplates;

import java.util.List;

public class AdminCentreIDP implements EntryPoint {

	private final Button sendButton = new Button("go..");
	private final PasswordTextBox nameField = new PasswordTextBox();
	
	private final ListBox box = new ListBox(false);
	
	/**
	 * Hint drawn on top of the password box at an absolute position; it is hidden on click, key
	 * press or login and shown again on blur, mouse out or failure.
	 */
	private final Label label = new Label("enter secret");
	
	/**
	 * True while the pointer is over the button or after Enter; the blur handler reads it so that
	 * leaving the box to press the button does not bring the hint back.
	 */
	private boolean sendButtonFocus = false;
	
	public void onModuleLoad() {

		nameField.setTitle("enter secret");

		sendButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				label.setVisible(false);
				login();
			}
		});
		
		// Clears the flag and shows the hint again, whatever the box holds.
		sendButton.addMouseOutHandler(new MouseOutHandler() {
			public void onMouseOut(MouseOutEvent event) {
				System.out.println("mouse out");
				sendButtonFocus = false;
				label.setVisible(true);
			}
		});
		
		// Setting the flag before the click makes the box's blur, fired when the button is
		// pressed, leave the hint hidden.
		sendButton.addMouseOverHandler(new MouseOverHandler() {
			public void onMouseOver(MouseOverEvent event) {
				System.out.println("mouse over");
				label.setVisible(false);
				sendButtonFocus = true;
			}
		});
		
		// Nothing is attached to the page until this call succeeds, so on failure the page stays
		// without input widgets.
		IDPTepmplates.Util.getInstance().idpTemplates(new AsyncCallback<List<String>>() {

			@Override
			public void onSuccess(List<String> result) {
				RootPanel.get("nameFieldContainer").add(nameField);
				RootPanel.get("sendButtonContainer").add(sendButton);
				
				RootPanel.get("idpCombo").add(box);
				
				// Items keep the server's order; with an empty list no item is selected and
				// login() stops at its template check.
				for ( String item:result ) {
					box.addItem(item);
				}
				box.addChangeHandler(new ChangeHandler() {
					
					@Override
					public void onChange(ChangeEvent event) {
						nameField.setFocus(true);
					}
				});
				
				label.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						label.setVisible(false);
						nameField.setFocus(true);
					}
				});
				
				nameField.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						label.setVisible(false);
					}
				});
				
				nameField.addBlurHandler(new BlurHandler() {
					
					@Override
					public void onBlur(BlurEvent event) {
						// Only a blur not caused by moving to the button shows the hint again.
						if ( sendButtonFocus == false ) {
							System.out.println("blur");
							label.setVisible(true);
						}
					}
				});
				
				nameField.addFocusHandler(new FocusHandler() {
					
					@Override
					public void onFocus(FocusEvent event) {
						// Selecting all text on focus means new typing replaces any earlier
						// secret.
						nameField.setSelectionRange(0,nameField.getText().length());
					}
				});
				
				nameField.setFocus(true); 
				nameField.setSelectionRange(0,nameField.getText().length());
				
				nameField.addKeyPressHandler(new KeyPressHandler() {
					public void onKeyPress(KeyPressEvent event) {
						label.setVisible(false);
						// Enter acts like the button, and the flag is set first so the blur
						// handler leaves the hint hidden.
						if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
							sendButtonFocus = true; 
							login();
						}
					}
				});
				
				label.getElement().getStyle().setColor("gray");
				
				/* helper to find the integer value representing the size in pixel  */
				int w = nameField.getElement().getOffsetWidth();
				int h = nameField.getElement().getOffsetHeight();
				
				// Centers the hint using fixed offsets; for a 150x20 px box at left 100, top 50
				// the label goes to left 100+75-35=140, top 50+10-9=51.
				RootPanel.get().add(label,nameField.getAbsoluteLeft() + (w/2 - 35),nameField.getAbsoluteTop() + (h/2 - 9));
				
				/* resize handler to handle web browser size changes */
				Window.addResizeHandler(new ResizeHandler() {
					
					@Override
					public void onResize(ResizeEvent event) {
						// The box's absolute position changes with the window size, so the label's
						// position is worked out again here.
						int w = nameField.getElement().getOffsetWidth();
						int h = nameField.getElement().getOffsetHeight();
						label.getElement().getStyle().setLeft(nameField.getAbsoluteLeft() + (w/2 - 33),Style.Unit.PX);
						label.getElement().getStyle().setTop(nameField.getAbsoluteTop() + (h/2 - 9),Style.Unit.PX);				
					}
				});
			}

			@Override
			public void onFailure(Throwable caught) {
				Window.alert(caught.getMessage());				
			}
		});
	}

	/**
	 * Runs on button click or Enter; returns early with an alert, without calling the server, when
	 * the secret or the template is missing.
	 */
	private void login() {

		// A secret of only spaces counts as empty; the trimmed text is what is sent.
		if ( nameField.getText().trim().length() == 0 ) {
			Window.alert("please enter secret");
			return;
		}
		
		if ( box.getSelectedIndex() < 0 ) {
			Window.alert("please select template");
			return;
		}
		
		label.setVisible(false);
		
		// Inputs stay disabled until one of the callbacks below enables them again, so a second
		// login cannot start while one is pending.
		sendButton.setEnabled(false);
		nameField.setEnabled(false);
		box.setEnabled(false);
		IDPTepmplates.Util.getInstance().login(nameField.getText().trim(),box.getItemText(box.getSelectedIndex()),new AsyncCallback<String[]>() {

			// Shows the server's message, clears the secret and restores the widgets and hint so
			// the user can retry.
			public void onFailure(Throwable caught) {
				Window.alert(caught.getMessage());
				sendButtonFocus = false;
				sendButton.setEnabled(true);
				nameField.setText("");
				nameField.setEnabled(true);
				box.setEnabled(true);
				label.setVisible(true);
			}

			@Override
			public void onSuccess(final String[] result) {
				sendButton.setEnabled(true);
				nameField.setEnabled(true);
				box.setEnabled(true);

			    // Target "_self" makes the POST replace the current page.
			    FormPanel fp = new FormPanel("_self");
			    fp.setMethod(FormPanel.METHOD_POST);
				fp.setAction(new SafeUri() {
					public String asString() {
						return result[0];
					}
				});
			    
				TextBox SAMLResponse = new TextBox();
				// The form parameter name SAMLResponse is what the receiving endpoint reads; the
				// hidden box only carries the value.
				SAMLResponse.setName("SAMLResponse");
				SAMLResponse.setText(result[1]);
				SAMLResponse.setVisible(false);
				fp.add(SAMLResponse);
			    RootPanel.get().add(fp);
			    fp.submit();
			}
		});
	}
}
