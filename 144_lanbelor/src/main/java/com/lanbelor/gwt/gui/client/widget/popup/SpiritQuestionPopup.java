/*
 * Yes/no dialog whose layout is built once in the constructor with color code "1". Each show sets
 * the title, message and question icon, then places new Yes and No buttons in columns 0 and 1 of
 * the button grid. Yes asks the listeners with YES and hides the popup only if all of them agree;
 * No hides first and then tells each listener NO. addCustomButton adds a column per button.
 */
package com.lanbelor.gwt.gui.client.widget.popup;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class SpiritQuestionPopup extends SpiritBasePopup {
	
	private Button yes = null;
	private Button no = null;
	
	public final static int NO = 0;
	public final static int YES = 1;
	
	public SpiritQuestionPopup(boolean modal){
		super(modal);
		
		// init runs only here, so later shows reuse the same grids and any custom buttons stay in
		// place.
		init("1");
	}
	
	public void show(String message, LanguageProperties language, Direction direction){
		show(message, null, language, direction);
	}

	/**
	 * Asks the question of the message key, filled with the arguments.
	 */
	public void show(String message, String[] messageArguments, LanguageProperties language, Direction direction){
		
		String title = "QUESTION ?";
		if (language != null){
			title = language.getString("message.question");
		}
		
		show(title, "messagePopupQuestion", message, messageArguments, language, direction);
	}
	
	@Override
	protected void show(String title, String icon, final String message, final String[] messageArguments, 
			LanguageProperties language, Direction direction){
		super.show(title, icon, message, messageArguments, language, direction);
		
		if (language != null){
			yes = new Button(language.getString("message.popup.yes"));
			no = new Button(language.getString("message.popup.no"));
		}
		else{
			yes = new Button("Yes");
			no = new Button("No");
		}
		
		try{
			yes.getElement().setId("message.popup.yes");
			no.getElement().setId("message.popup.no");
			
			yes.addStyleName("topMost");
			no.addStyleName("topMost");
		}catch (Exception e){
			e.printStackTrace();
		}

		yes.addClickHandler(new ClickHandler() {
		      @Override
			public void onClick(ClickEvent event) {
		    	  boolean hide = true;
		    	  for (SpiritPopupListener listener : getPopupListener()){
		    		  // The && stops at the first false: later listeners are not called, and the
		    		  // popup stays open.
		    		  hide = hide && listener.onAction(YES);
		    	  }
		    	  if (hide) hide();
		      }
		});
		yes.setWidth("100");
		
		no.addClickHandler(new ClickHandler() {
		      @Override
			public void onClick(ClickEvent event) {
			        // No always closes the popup, and the listeners' return values are ignored.
			        hide();
			        
			        for(SpiritPopupListener listener : getPopupListener()){
			        	listener.onAction(NO);
			        }
		      }
		});
		no.setWidth("100");
		
		getButtonGrid().setWidget(0, 0, yes);
		getButtonGrid().setWidget(0, 1, no);
	}
	
	/**
	 * Adds one column and puts the button in it; for example, a two-column grid grows to three,
	 * with the button at index 2.
	 */
	public void addCustomButton(Button customButton){
		Grid g = getButtonGrid();
		int columns = g.getColumnCount();
		g.resize(1, columns+1);
		g.setWidget(0, columns, customButton);
		
	}
}
