/*
 * Shows a modal dialog with three masked fields, where the user enters the current password and
 * then the new one twice. The Change button checks the first field against the password passed to
 * the constructor and the two new fields against each other. On either mismatch it shows an alert
 * and the window stays open; only when both match does it close the window, after which
 * getNewPassword returns the new text. Cancel destroys the window instead.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.core.Position;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.Window;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.form.FormPanel;
import com.gwtext.client.widgets.form.TextField;
import com.gwtext.client.widgets.layout.AnchorLayoutData;
import com.gwtext.client.widgets.layout.FitLayout;

public class PasswordChangeWindow extends Window {

	private TextField old_password = null;
	private TextField new_password = null;
	private TextField password_retry = null;
	private Button change = null;
	private Button cancel = null;
	
	public PasswordChangeWindow(String old)
	{
		// Captured so the anonymous button listeners can reach the window, since inside them this
		// refers to the listener.
		final PasswordChangeWindow instance = this;
		
		setTitle("Change Password");
        setWidth(300);  
        setHeight(200);                     
        setLayout(new FitLayout());
        setPaddings(5);
        
        setButtonAlign(Position.CENTER);

        cancel = new Button("Cancel");
        cancel.addListener(new ButtonListenerAdapter() {  
            public void onClick(Button button, EventObject e) {  
            	instance.destroy();
            }  
        });  
        
        change = new Button("Change");
        change.addListener(new ButtonListenerAdapter() {  
            public void onClick(Button button, EventObject e) {
            	
            	// Reads fields that are created further down the constructor; this works because a
            	// click can only happen after construction has finished.
            	if(!old_password.getValueAsString().equals(old))
            	{
            		com.google.gwt.user.client.Window.alert("Old password mismatch!");
            		return;
            	}
            	if(!new_password.getValueAsString().equals(password_retry.getValueAsString()))
            	{
            		com.google.gwt.user.client.Window.alert("New password mismatch!");
            		return;
            	}
            	            	
            	instance.close();
            }  
        });  
        
        addButton(cancel);
        addButton(change);
        
        // Closing hides the window rather than destroying it, so the fields can still be read
        // through getNewPassword after Change succeeds.
        setCloseAction(Window.HIDE);
        setPlain(true);
        setModal(true);
        
        FormPanel formPanel = new FormPanel();
        formPanel.setBaseCls("x-plain");
        formPanel.setLabelWidth(55);
        formPanel.setUrl("save-form.php");
        formPanel.setWidth(300);
        formPanel.setHeight(200);
        
        old_password = new TextField("Old password", "old");
        old_password.setPassword(true);
        formPanel.add(old_password, new AnchorLayoutData("100%"));
        
        new_password = new TextField("New password", "new");
        new_password.setPassword(true);
        formPanel.add(new_password, new AnchorLayoutData("100%"));
        
        password_retry = new TextField("Retry password", "retry");
        password_retry.setPassword(true);
        formPanel.add(password_retry, new AnchorLayoutData("100%"));
        
        add(formPanel);
	}
	
	/**
	 * Returns whatever is in the new password field; it is compared with the retry field only when
	 * Change is pressed.
	 */
	public String getNewPassword()
	{
		return new_password.getValueAsString();
	}
}
