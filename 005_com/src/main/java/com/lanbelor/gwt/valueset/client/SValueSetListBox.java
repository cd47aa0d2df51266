/*
 * Drop-down list shown under an SCombo text field: it is created hidden and absolutely positioned
 * on the root panel, and SComboPositionWrapper places and shows it. A mouse up, Enter or Tab
 * passes the selected item's value to the combo through changeValue, while Escape, blur and a
 * window resize hide it. Other keys build a search string that is shown in the combo's text field.
 * A 100 ms timer selects matching items, and a 2 s timer clears the string and restores the text
 * saved when the list gained focus. The key handler, both timers and hide() share the search
 * string and that saved text.
 */
package com.lanbelor.gwt.valueset.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RootPanel;

public class SValueSetListBox extends ListBox implements SValueSetSelectionBox{

	/**
	 * Key codes that end an in-list search: the search string is emptied, the saved text is
	 * restored and any pending search is cancelled.
	 */
	public static final int notSearchOn[]={8,9,37,38,39,91,40,41};
	private SCombo<?,?,?> textField=null;
	boolean hasFocus=false;
	/**
	 * Selected index recorded at the previous key up that reached the search branch, and reset to
	 * -1 on focus. For example, at index 1 a first up key records 0 and a second up key returns
	 * focus to the text field.
	 */
	private int lastKeyIndex=-1;
	private String inListSearchField="";
	/**
	 * Text saved on focus and restored by hide and the clear timer. It is set to null once a value
	 * is committed, so the committed text is kept.
	 */
	private String oldTextValue=null;
	
	/**
	 * Fires 2 s after the last searchable key: ends the search and puts back the saved text and
	 * the focus style.
	 */
	Timer clearTimer=new Timer() {
		@Override
		public void run() {
			inListSearchField="";
			System.out.println("clear inListSearchField.....");
			if(oldTextValue!=null)
				textField.setText(oldTextValue);
			textField.setFocusStyle();
		}
	};
			
	Timer searchTimer=new Timer() {
		@Override
		public void run() {
			System.out.println("inListSearchField is :"+inListSearchField);
			boolean found=false;
			// Selects items whose text contains the search string, ignoring case. A match at index
			// 0 does not end the loop, which stops at the first match after index 0.
			for(int i=0;i<getItemCount();i++) {
				if(getItemText(i).toLowerCase().contains(inListSearchField.toLowerCase())) {
					found=true;
					System.out.println(i+" - M A T C H - "+getItemText(i).toLowerCase());	
					setSelectedIndex(i);
					
					if(i>0)
						break; 
				}
			}
			// No item matched, so the text field gets the not-found style.
			if(found==false) {
				System.out.println("NOT found <torroTroTextBoxInListSearchNotFound>");
				textField.textB.setStyleName("torroTroTextBoxInListSearchNotFound");			
			}
		}
	};
	
	SComboPositionWrapper positionWrapper=null;
	private boolean disableChange=false;
	
	/**
	 * super(true) makes the list multi-select.
	 */
	public SValueSetListBox(SCombo<?,?,?> cmb) { super(true);
	
		// Tab index -1 keeps the list out of the tab order.
		setTabIndex(-1);
		getElement().setId(cmb.dataProvider.id()+"_ListBox");
		
		textField=cmb;
		setVisible(false);
		setStyleName("torroTroListBox");
	
        RootPanel.get().add(this,0,0);
        getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
	
		positionWrapper=new SComboPositionWrapper(this,textField,textField.cfg.isAutoResizeListBox(), new BlurHandler() {
			public void onBlur(BlurEvent event) {
				hide();
			}
		});
		
		// The combo's disableClick flag stays raised from mouse down until mouse up on the list.
		addMouseDownHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				
				textField.disableClick=true;
			}
		});
		
		addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				textField.disableClick=false;
			}
		});
			
		addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				{
					// Commits the clicked item's value and nulls oldTextValue so a later hide
					// keeps the new text. The list is hidden only for an index above 0, so
					// choosing the first item leaves it open.
					int index=getSelectedIndex();				
					if(index>=0) {
						oldTextValue=null;
						textField.changeValue(getValue(index));
					}					
					if(index>0)
						setVisible(false);
				}
			}
		});
		
		addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event) {

				System.out.println("event.getNativeEvent().getKeyCode() :"+event.getNativeEvent().getKeyCode());
				// Up on an index already recorded as 0, or in a one-item list, hands focus back to
				// the text field.
				if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_UP && (lastKeyIndex==0 || getItemCount()==1)) {
					setFocus(false);
					textField.setFocus(true);
				} else if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_DOWN && (lastKeyIndex==(getItemCount()-1) || getItemCount()<=2)) {
					setFocus(false);
					textField.setFocus(true);
				} else 
				
				if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_ESCAPE) {
					setVisible(false);
					textField.setFocus(true);
				} else					
				if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_ENTER || event.getNativeEvent().getKeyCode()==KeyCodes.KEY_TAB) {
					{
						int index=getSelectedIndex();				
						if(index>=0) {
							oldTextValue=null;
							textField.changeValue(getValue(index));
						}					
						if(index>0)
							setVisible(false);
					}
				} else {
					// Any other key edits the search string; a backspace with an empty string
					// falls through to the checks below.
					int event1=event.getNativeEvent().getKeyCode();
					System.out.println("event :"+event1);					
					lastKeyIndex=getSelectedIndex();
					
					if(event1==KeyCodes.KEY_BACKSPACE && inListSearchField.length()>0) {
						if(inListSearchField.length()==1)
							inListSearchField="";
						else
							inListSearchField=inListSearchField.substring(0,inListSearchField.length()-1);
						System.out.println("event back - inListSearchField:"+inListSearchField);
					} else {
						// Modifier keys return before the timers are touched, so a pending search
						// still runs.
						if(event1==KeyCodes.KEY_SHIFT || event1==KeyCodes.KEY_CTRL || event1==KeyCodes.KEY_ALT)
							return;
						for(int i=0;i<notSearchOn.length;i++)
							if(event1==notSearchOn[i]) {										
								inListSearchField="";
								textField.setFocusStyle();
								if(oldTextValue!=null)
									textField.setText(oldTextValue);
								searchTimer.cancel();
								return;
							}					
						// Codes 96 to 105 are shifted down by 48 before the cast, so 96 appends
						// the same character as 48.
						inListSearchField=inListSearchField+""+new String(new char[] {(char)(event1>=96 && event1<=105?event1-48:event1)});
					}
					
					textField.textB.setStyleName("torroTroTextBoxInListSearch");		
					textField.setText(inListSearchField);					
					
					// Each key restarts both timers: the search runs 100 ms after the last key and
					// the string is cleared 2 s after it.
					clearTimer.cancel();
					clearTimer.schedule(2000);
					
					searchTimer.cancel();
					searchTimer.schedule(100);
				}
			}
		});
		
		addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(FocusEvent event) {
				// Saves the text field's content so that hide and the clear timer can undo search
				// echoes.
				oldTextValue=textField.getText();
				hasFocus=true;
				lastKeyIndex=-1;
				textField.disableClick=true;
			}
		});
		
		addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(BlurEvent event) {
				System.out.println("onBlur ......");
				hide();
			}
		});
		
		// A window resize closes the list and takes focus from the text field, since its position
		// would be stale.
		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				setVisible(false);
				textField.setFocus(false);
				textField.disableClick=false;
			}
		});
	}
				
	/**
	 * Restores the saved text and style, hides the list, releases disableClick and cancels both
	 * timers so no search or clear runs after closing.
	 */
	private void hide() { System.out.println("hode ....");
		if(oldTextValue!=null)
			textField.setText(oldTextValue);
		textField.setFocusStyle();
		hasFocus=false;			
		setVisible(false);
		textField.disableClick=false;
		searchTimer.cancel();
		clearTimer.cancel();
		
		// The style check waits 10 ms so that focus moving into the text field is seen before
		// toggleStyle(false) is applied.
		Timer tm=new Timer() {
			@Override
			public void run() {
				System.out.println("textField.hasFocus :"+textField.hasFocus);
				if(!textField.hasFocus)	textField.toggleStyle(false);
			}
		};
		tm.schedule(10);
	}
	
	public void checkShow() {
		
		positionWrapper.checkSow();

	}
	
	
	public void clearList() {
		clear();
	}
	
	public void addValue(String key,String txt,Object attributes) {
		// With code-and-text display on and a non-empty txt, key "A" and txt "Alpha" show as "(A)
		// Alpha". Otherwise an empty or null txt shows the key. The item value is always key.
		if(textField.cfg.isShowCodeAndText() && txt!=null && txt.length()>0) {
			addItem("("+key+") "+txt,key);
		} else {
			addItem(txt!=null && txt.length()!=0?txt:key,key);
		}
	}
	
	public boolean isBoxVisible() {return isVisible();}
	public boolean hasFocus() {return hasFocus;}
	public void setBoxFocus(boolean focused) {setFocus(focused);}
	public int getBoxItemCount() {return getItemCount();}
	public void setBoxVisible(boolean visible) {setVisible(visible);}	
	public void setFocusRow(int row) {setSelectedIndex(row);}
	
	
	/**
	 * Adds items whose value equals key to the selection; items already selected stay selected.
	 */
	public void setSelected(String key) {
		for(int i=0;i<getItemCount();i++)
			if(getValue(i).equals(key) && isItemSelected(i)==false) {
				setItemSelected(i,true);				
			}
	}
	
	public void clearSelection() {
		for(int i=0;i<getItemCount();i++)
			setItemSelected(i,false);
	}
	@Override
	public void endLoadAndFilter() {
		
	}
	
	/**
	 * Renames the first item's value when it still holds the previous init or clear value; items
	 * after index 0 are not checked.
	 */
	public void setNewEntryLine(String initValue,String onldInitValue,String clearValue,String oldClearValue) {
		if(getValue(0).equals(onldInitValue))
			setValue(0,initValue);
		if(getValue(0).equals(oldClearValue))
			setValue(0,clearValue);
	}
	

	
}
