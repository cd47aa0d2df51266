/*
 * Modal dialog with a glass background whose body comes from a UiBinder template bound to an inner
 * layout object that holds the content and button panels. UiBinder markup or subclasses fill it
 * through setContent and addButton. The stored width and height reach the content panel only when
 * center is called, and the centering and the focusing of the first button or chosen widget are
 * deferred. An Escape key-up runs a replaceable handler that hides the dialog by default.
 */
package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.resources.css.ResourceCssSpiritDialogBox;

public class SpiritDialogBoxBase extends DialogBox {
	
	//#############################################
	//#					UIBINDER					  #
	//#############################################
	interface SpiritDialogBoxBaseUiBinder extends UiBinder<Widget, SpiritDialogBoxBaseLayout> {}
	private static SpiritDialogBoxBaseUiBinder uiBinderSpiritDialogBoxBase = GWT.create(SpiritDialogBoxBaseUiBinder.class);

	/**
	 * Owner object for the template: createAndBindUi fills its UiField panels, which the dialog
	 * then reaches through spiritDialogBoxBaseLayout.
	 */
	protected class SpiritDialogBoxBaseLayout {
		
		protected final SpiritDialogBoxBase spiritDialogBoxBase;
	
		@UiField
		protected HTMLPanel panelContent;
		
		@UiField
		protected HTMLPanel panelButtons;
		
		@UiField
		protected HTMLPanel dialogBoxPanel;
		
		public SpiritDialogBoxBaseLayout(SpiritDialogBoxBase spiritDialogBoxBase) {
			this.spiritDialogBoxBase = spiritDialogBoxBase;
		}
		
		public HTMLPanel getPanelContent() {
			return panelContent;
		}
		
		public HTMLPanel getPanelButtons() {
			return panelButtons;
		}
		
		public HTMLPanel getDialogBoxPanel() {
			return dialogBoxPanel;
		}

		public SpiritDialogBoxBase getSpiritDialogBoxBase() {
			return spiritDialogBoxBase;
		}
	}
	
	//ATTRIBUTES
	protected SpiritDialogBoxBaseLayout spiritDialogBoxBaseLayout;
	protected Focusable widgetFocusable = null;
	protected int contentWidth, contentHeight;
	protected boolean allowKeyboardEscKey = true;
	/**
	 * Default Esc action; it can be replaced through setKeyboardEscPressedHandler and is gated by
	 * allowKeyboardEscKey.
	 */
	protected ClickHandler keyboardEscPressedHandler = new ClickHandler() {
		
		@Override
		public void onClick(ClickEvent event) {
			hide();
		}
	};
	
	//####################################################
	//#					CONSTRUCTOR						 #
	//####################################################
	public SpiritDialogBoxBase(int contentWidth, int contentHeight) {
		
		//SIZE
		setContentWidth(contentWidth);
		// The sizes are only stored here; the content panel receives them when center runs.
		setContentHeight(contentHeight);
		
		//LAYOUT WIDGET
		spiritDialogBoxBaseLayout = new SpiritDialogBoxBaseLayout(this);
		
		//PREPARE LAYOUT
		ResourceCssSpiritDialogBox.ACCESS.cssSpiritDialogBox().ensureInjected();
		// Styles are injected before binding so the template's classes are defined; the layout's
		// panel fields are non-null only after this call.
		setWidget(uiBinderSpiritDialogBoxBase.createAndBindUi(spiritDialogBoxBaseLayout));
		setGlassEnabled(true);
		setModal(true);
		
		//KEEP THE GLASS PANEL BELOW THE DIALOG
		getGlassElement().getStyle().setZIndex(1);
		getElement().getStyle().setZIndex(2);
	}
	
	@UiConstructor
	public SpiritDialogBoxBase() {
		// Integer division drops the remainder first: a 1234px-wide window gives 1234/100 = 12,
		// times 80 = 960px, and a 700px-high window gives 7*70 = 490px.
		this(Window.getClientWidth()/100*80, Window.getClientHeight()/100*70);
	}
	
	//####################################################
	//#					METHODS & EVENTHANDLER			 #
	//####################################################
	protected void setContentSize() {

		//DEFINE WIDTH FROM CONTENT_WIDGET
		String contentWidth = getContentWidth() + "px";
		
		//DEFINE HEIGHT FROM CONTENT_WIDGET
		String contentHeight = getContentHeight() + "px";
		
		
		//SET SIZES TO PANELS
		spiritDialogBoxBaseLayout.panelContent.setWidth(contentWidth);
		// Only the content panel is sized; the buttons panel keeps its own layout.
		spiritDialogBoxBaseLayout.panelContent.setHeight(contentHeight);
	}
	
	
	protected int getContentWidth() {
		return contentWidth;
	}
	
	protected int getContentHeight() {
		return contentHeight;
	}
	
	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
	}
	
	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}
	
	@Override
	public void center() {

		//SET OUTSIDE SIZE OF THE PANEL
		setContentSize();
		
		// Deferred so the browser lays out the new content size before super.center measures the
		// dialog, and focus is set only once the dialog is shown.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			
			@Override
			public void execute() {
				
				//EXECUTE SUPERCLASS METHOD
				SpiritDialogBoxBase.super.center();
				
				//FOCUS FOCUS_WIDGET
				focusFocusWidget();
			}
		});
	}
	
	@Override
	protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
	    super.onPreviewNativeEvent(event);
	    
	    //CHECK EVENT TYPE
	    if (event.getTypeInt() == Event.ONKEYUP) {
	    	
	    	//ESC WAS PRESSED
	    	if (event.getNativeEvent().getKeyCode() == 27 && allowKeyboardEscKey == true) {
	    		
	    		//NO CLICK EVENT EXISTS FOR A KEY PRESS, SO NULL IS PASSED
	    		if (keyboardEscPressedHandler != null) {
	    			// Replacement handlers must cope with a null event.
	    			keyboardEscPressedHandler.onClick(null);
	    		}
	    	}
	    }
	}
	
	/**
	 * Overrides the first-button default picked in addButton; passing null turns off focusing.
	 */
	protected void setWidgetToFocus(Focusable widgetFocusable) {
		this.widgetFocusable = widgetFocusable;
	}
	protected void focusFocusWidget() {
		if (widgetFocusable != null) {
			widgetFocusable.setFocus(true);
		}
	}
	
	
	//####################################################
	//#					UICHILD							 #
	//####################################################
	@UiChild(tagname="content")
	public void setContent(Widget contentWidget) {
		// Appends to the content panel, so repeated calls stack widgets instead of replacing them.
		spiritDialogBoxBaseLayout.panelContent.add(contentWidget);
	}
	
	@UiChild(tagname="buttons")
	public void addButton(Button buttonWidget) {
		
		//SET FOCUS BUTTON
		if (widgetFocusable == null) {
			// The first button added becomes the focus target unless a widget was already chosen.
			widgetFocusable = buttonWidget;
		}
		
		//ADD
		spiritDialogBoxBaseLayout.panelButtons.add(buttonWidget);
	}

	//#############################################
	//#					GETTER						  #
	//#############################################
	protected HTMLPanel getPanelContent() {
		return spiritDialogBoxBaseLayout.panelContent;
	}
	
	protected HTMLPanel getPanelButtons() {
		return spiritDialogBoxBaseLayout.panelButtons;
	}
	
	//#############################################
	//#					SETTER					  #
	//#############################################
	/**
	 * THE DEFAULT HANDLER IS A CLOSING ONE - BUT IT CAN BE OVERWRITTEN WITH ANOTHER PLEASE CALL setAllowKeyboardEscKey(false) TO DISABLE THE KEY
	 */
	public void setKeyboardEscPressedHandler(ClickHandler keyboardEscPressedHandler) {
		// A null handler makes the Esc key do nothing, because onPreviewNativeEvent checks for
		// null.
		this.keyboardEscPressedHandler = keyboardEscPressedHandler;
	}
	
	/**
	 * ACTIV/DEACTIVATE A DEFAULT KEYBOARDHANDLER THAT CLOSES A DIALOGBOX ONCE ESC IS PRESSED
	 */
	public void setAllowKeyboardEscKey(boolean allowEscKey) {
		this.allowKeyboardEscKey = allowEscKey;
	}
}
