/*
 * Message dialogs for error, warning, info and access notices. Each public overload fills in
 * defaults and ends in a method that calls init with a color code, picks a localized or fixed
 * title and passes an icon style to the private show. That show creates new close and detail
 * buttons and places an optional stack trace and detail text in a hidden text area in row 3 of the
 * main grid; the detail button toggles that area. Close hides the popup and calls each listener
 * with action 2. convertStackTraceToString formats a throwable into text that can be passed as the
 * stacktrace argument.
 */
package com.lanbelor.gwt.gui.client.widget.popup;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class SpiritMessagePopup extends SpiritBasePopup{
	
	private Button close = null;
	private Button detail = null;
	
	/**
	 * Tracks whether the text area is shown; the private show resets it to false on each call.
	 */
	private boolean isShowDetail = false;
	
	/**
	 * Created once and reused across calls; it is added again to each new main grid that init
	 * builds.
	 */
	private TextArea exceptionTextBox = new TextArea();
		
	public SpiritMessagePopup(boolean modal){
		super(modal);
	}
	
	public void showError(final String message){
		showError(message, null);
	}
	
	public void showError(final String message, final String stacktrace){
		showError(message, stacktrace, null, null);
	}
	
	public void showError(final String message, final String stacktrace, 
			LanguageProperties language, Direction direction){
		showError(message, stacktrace, null, language, direction);
	}
	
	public void showError(final String message, final String stacktrace, 
			final String errorInformation, LanguageProperties language, Direction direction){
		showError(message, null, stacktrace, errorInformation, language, direction);
	}
	
	public void showError(final String message, final String[] messageArguments, final String stacktrace, 
			final String errorInformation, LanguageProperties language, Direction direction){
		
		// Rebuilds the whole widget tree, so one instance can show a different message each time.
		init("3");
		
		String title = "ERROR !";
		if (language != null){
			title = language.getString("message.error");
		}
		
		show(title, "messagePopupError", message, messageArguments, stacktrace, errorInformation, language, direction);
	}
	
	public void showWarning(final String message, final String stacktrace){
		showWarning(message, stacktrace, null, null);
	}
	
	public void showWarning(final String message, final String stacktrace, 
			LanguageProperties language, Direction direction){
		showWarning(message, null, stacktrace, language, direction);		
	}
	
	public void showWarning(final String message, final String[] messageArguments, final String stacktrace, 
			LanguageProperties language, Direction direction){
		
		init("4");
		
		String title = "WARNING !";
		if (language != null){
			title = language.getString("message.warning");
		}
		
		show(title, "messagePopupWarning", message, messageArguments, stacktrace, null, language, direction);
	}
	
	public void showInfo(String message){
		showInfo(message, null, null);
	}
	
	public void showInfo(String message, LanguageProperties language, Direction direction){
		showInfo(message, null, language, direction);
	}
	
	public void showInfo(String message, String detailInformation, LanguageProperties language, Direction direction){
		showInfo(message, null, detailInformation, language, direction);
	}
	
	public void showInfo(String message, String[] messageArguments, String detailInformation, LanguageProperties language, Direction direction){
		
		init("2");
		
		String title = "INFO";
		if (language != null){
			title = language.getString("message.info");
		}
		
		show(title, "messagePopupInfo", message, messageArguments, null, detailInformation, language, direction);
	}
	
	public void showAccess(final String message){
		showAccess(message, null, null);
	}
	
	public void showAccess(final String message, LanguageProperties language, Direction direction){
		showAccess(message, null, language, direction);		
	}
	
	public void showAccess(final String message, final String[] messageArguments, LanguageProperties language, Direction direction){
		
		init("3");
		
		String title = "ACCESS WARNING !";
		if (language != null){
			title = language.getString("message.access");
		}
		
		show(title, "messagePopupNoAccess", message, messageArguments, null, null, language, direction);
	}
	
	private void show(String title, String icon, final String message, final String[] messageArguments, 
			final String stacktrace, final String detailInformation, LanguageProperties language, Direction direction){
		// The base show centers and displays the popup before the buttons and text area below are
		// added.
		super.show(title, icon, message, messageArguments, language, direction);
		
		// Buttons are created on every call because init has replaced the grid that held the
		// previous ones.
		if (language != null){
			close = new Button(language.getString("message.popup.close"));
			detail = new Button(language.getString("message.popup.detail") + " >>");
		}
		else{
			close = new Button("Close");
			detail = new Button("Details >>");
		}
		
		try{
			close.getElement().setId("message.popup.close");
			detail.getElement().setId("message.popup.detail");
			
			close.addStyleName("topMost");
			detail.addStyleName("topMost");
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// Hides before notifying, and ignores the listeners' return values, so a listener cannot
		// keep the message open.
		close.addClickHandler(new ClickHandler() {
		      @Override
			public void onClick(ClickEvent event) {
		        	hide();
		        	
		        	for(int i = 0; i < SpiritMessagePopup.this.getPopupListener().size(); i++){
		        		
		        		SpiritPopupListener listener = (SpiritPopupListener) SpiritMessagePopup.this.getPopupListener().get(i);
		        		// Code 2 is distinct from the question popup's NO (0) and YES (1).
		        		listener.onAction(2);
		        	}
		        }
		});
		
		detail.addClickHandler(new ClickHandler() {
		      @Override
			public void onClick(ClickEvent event) {
		    	  // The toggle state lives on the instance and is reset on each show, so a reused
		    	  // popup opens with the detail area hidden.
		    	  isShowDetail = !isShowDetail;
		    	 
		    	  exceptionTextBox.setVisible(isShowDetail);
		    	  // Re-centered because showing or hiding the text area changes the popup's size.
		    	  center();
		    	  
		    	  if (isShowDetail){
		    		  if (language != null){
		    			  // The arrow direction tells the user whether the next click opens or
		    			  // closes the details.
		    			  detail.setText(language.getString("message.popup.detail") + " <<");
		    		  }
		    		  else{
		    			  detail.setText("Details <<");
		    		  }	      		
		    	  }
		    	  else{
		    		  if (language != null){
		    			  detail.setText(language.getString("message.popup.detail") + " >>");
		    		  }
		    		  else{
		    			  detail.setText("Details >>");
		    		  }
		    	  }		        	
		        }
		});
		
		getButtonGrid().setWidget(0, 0, detail);
		getButtonGrid().setWidget(0, 1, close);
		getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// Fills row 3, which init leaves empty, and the text area starts hidden and empty below.
		getMainGrid().setWidget(3, 0, exceptionTextBox);
		isShowDetail = false;
		exceptionTextBox.setText("");
		exceptionTextBox.setVisible(isShowDetail);
		
		if (stacktrace != null){					
			// The text area is as wide as the longest stack-trace line, capped at 200 characters.
			int max = getMaximumCharacter(stacktrace);				  
			exceptionTextBox.setCharacterWidth(max);
			exceptionTextBox.setHeight("200px");
			exceptionTextBox.setText(stacktrace);
		}
		
		if (detailInformation != null){
			// With no stack trace the details fill the width; when both are present, the details
			// follow the trace after a separator.
			if (stacktrace == null){
				exceptionTextBox.setText(detailInformation);
				exceptionTextBox.setSize("100%", "200px");
			}
			else{
				exceptionTextBox.setText(exceptionTextBox.getText() + "\n\n--- Detail Information ---\n\n" + detailInformation);
			}
		}
		
		// The detail button is hidden when there is nothing to reveal.
		if (stacktrace == null && detailInformation == null){
			detail.setVisible(false);
		}
		else{
			detail.setVisible(true);
		}		
	}
	
	/**
	 * Splits on newline characters and returns the longest line length, capped at 200; "ab\ncdef"
	 * gives 4, an empty string gives 0, and text without newlines gives its own length.
	 */
	private int getMaximumCharacter(String stack_trace){
		int max = 0;
		
		String tmp = stack_trace;
		while (tmp.indexOf("\n") != -1){
			String cut = tmp.substring(0, tmp.indexOf("\n"));
			tmp = tmp.substring(tmp.indexOf("\n") + 1, tmp.length());
			if (max < cut.length())
				max = cut.length();
		}
		
		if (max < tmp.length()) max = tmp.length();
		
		if (max > 200) max = 200;
		
		return max;
	}
	
	public static String convertStackTraceToString(Throwable exception){
		StringBuffer buffer = new StringBuffer();
		
		// The first line holds the throwable's toString and its message, followed by one line per
		// stack frame.
		buffer.append(exception.toString() + " " + exception.getMessage() + "\n");
		
		StackTraceElement[] element = exception.getStackTrace();
		for (int i = 0; i < element.length; i++){
			buffer.append(element[i] + "\n");
		}
		
		return buffer.toString();
	}
}
