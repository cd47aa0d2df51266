/*
 * A draggable dialog built from nested grids inside a colored border panel. A subclass calls init
 * with a color code to build the widgets, then show to set the caption, the optional icon and the
 * message, and to center the popup. init must run before show, setHeaderTitle, setMessage or the
 * grid getters are useful, because the grids and HTML widgets stay null until then. Messages can
 * be looked up through the language properties, are sanitized, and have literal backslash-n pairs
 * turned into line breaks. The caption is the drag handle: mouse down records the grab offset and
 * captures the mouse, move repositions the popup, and up releases the capture.
 */
package com.lanbelor.gwt.gui.client.widget.popup;

import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.i18n.shared.DirectionEstimator;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

public class SpiritBasePopup extends DecoratedPopupPanel implements MouseDownHandler, MouseMoveHandler, MouseUpHandler {
	
	/**
	 * Holds the direction last applied to the caption and message grids, so show mirrors them only
	 * when the requested direction differs.
	 */
	private SpiritLayoutMirror mirror = null;
	
	private SpiritBorderPanel borderGrid = null;
	
	/**
	 * Empty zero-height grid in row 0 whose width is set by setWidth, so it gives the popup a
	 * minimum width.
	 */
	private Grid minimumSizeGrid = null;
	private Grid mainGrid = null;
	private Grid messageGrid = null;
	private Grid buttonGrid = null;
	private Grid captionGrid = null;
	
	private HTML caption = null;
	private HTML messageHTML = null;
	
	/**
	 * True only between a mouse down and the next mouse up on the caption; the start values are
	 * the press position relative to the caption.
	 */
	private boolean dragging;
	private int dragStartX, dragStartY;
	
	/**
	 * Subclasses notify these listeners from their button handlers; getPopupListener returns this
	 * live list, not a copy.
	 */
	private java.util.List<SpiritPopupListener> popupListener = new ArrayList<SpiritPopupListener>();
	
	public SpiritBasePopup(boolean modal) {
		// autoHide is false, so a click outside never closes the popup; only code or a button
		// hides it.
		super(false, modal);
		
		this.setAnimationEnabled(true);
	    
	    mirror = new SpiritLayoutMirror(Direction.LTR);
	}
	
	public java.util.List<SpiritPopupListener> getPopupListener(){
		return popupListener;
	}
	
	public void addPopupListener(SpiritPopupListener listener){
		popupListener.add(listener);
	}
	
	public void removePopupListener(SpiritPopupListener listener){
		popupListener.remove(listener);
	}
	
	/**
	 * Sizes the minimum-width grid instead of the panel itself, and is ignored before init has
	 * created that grid.
	 */
	public void setWidth(String width){
		if (minimumSizeGrid != null) minimumSizeGrid.setWidth(width);
	}
	
	/**
	 * Builds a fresh widget tree on every call and replaces the previous content, so the popup can
	 * be reused; for example, color "3" gives the caption the styles "messagePopupCaption_3
	 * messagePopupCaption".
	 */
	protected void init(String color){
		borderGrid = new SpiritBorderPanel(color);
		
		// Reset to LTR because the grids built below have not been mirrored yet, keeping the
		// tracked direction in step with the new widgets.
		mirror = new SpiritLayoutMirror(Direction.LTR);
		
		minimumSizeGrid = new Grid(0, 0);
		minimumSizeGrid.setHeight("0");
		
		caption = new HTML();
		caption.setStylePrimaryName("messagePopupTitle");
		// Registers this popup as the caption's mouse handler, which makes the title bar the drag
		// handle.
		caption.addMouseDownHandler(this);
		caption.addMouseMoveHandler(this);
		caption.addMouseUpHandler(this);
		
		captionGrid = new Grid(1, 1);
		captionGrid.setWidth("100%");
	    captionGrid.setStyleName("messagePopupCaption_" + color + " messagePopupCaption");	    
	    captionGrid.setWidget(0, 0, caption);
	    
	    messageHTML = new HTML();
	    messageHTML.setWidth("100%");
	    messageHTML.setStylePrimaryName("messagePopupDetail");
	    	    
	    // Column 0 is left for the icon that show may insert, and column 1 holds the text.
	    messageGrid = new Grid(1, 2);
	    messageGrid.setWidget(0, 1, messageHTML);
	    messageGrid.getCellFormatter().setHorizontalAlignment(0, 1,	HasHorizontalAlignment.ALIGN_LEFT);
	       
	    buttonGrid = new Grid(1, 2);
	    
	    // Row 0 holds the minimum width, row 1 the caption, row 2 the message and row 4 the
	    // centered buttons; row 3 stays empty for subclasses.
	    mainGrid = new Grid(5, 1);
	    mainGrid.setCellPadding(0);
		mainGrid.setCellSpacing(0);
	    mainGrid.setWidget(0, 0, minimumSizeGrid);
	    mainGrid.setWidget(1, 0, captionGrid);
	    mainGrid.setWidget(2, 0, messageGrid);
	    mainGrid.setWidget(4, 0, buttonGrid);
	    mainGrid.getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_CENTER);
	    mainGrid.setWidth("500px");
	   
	    borderGrid.setWidget(mainGrid);
	    
	    setWidget(borderGrid);
	}
	
	public void setHeaderTitle(String title){
		// A null title leaves the current caption text unchanged.
		if (title != null) caption.setText(title);		
	}
	
	private static String toMessageHtml(String message){
		// Sanitizing runs before the replace, so the inserted br tags are not escaped; the replace
		// matches a backslash followed by n, not a newline, so "A\nB" typed with a literal
		// backslash becomes "A<br>B".
		return SimpleHtmlSanitizer.sanitizeHtml(message).asString().replace("\\n", "<br>");
	}
	
	public void setMessage(final String message, final String[] message_arguments, 
			LanguageProperties language, final Direction direction){			
		// Cleared first, so a null message leaves the area empty rather than showing old text.
		messageHTML.setHTML("");		
		String _message = message;
		if (_message != null){
			if(language != null){
				// With language set, message is treated as a key and filled with the arguments;
				// otherwise it is shown as given.
				_message = language.getString(message, message_arguments);
			}
			messageHTML.setHTML(toMessageHtml(_message));
		}
		
		if (direction != null){
			// Forces the given direction whatever the text content is; a null direction keeps the
			// widget's current estimator.
			messageHTML.setDirectionEstimator(new DirectionEstimator(){
				public Direction estimateDirection(String str) {
				    return direction;
				}
			});
		}
	}
	
	protected void show(String title, String icon, final String message, final String[] message_arguments, 
			LanguageProperties language, final Direction direction){					
		caption.setText(title);
		
		if (direction != null){
			caption.setDirectionEstimator(new DirectionEstimator(){
				public Direction estimateDirection(String str) {
				    return direction;
				}
			});
		}
			
		// With a null or empty icon, column 0 keeps what it already has, which after init is
		// nothing.
		if (icon != null && icon.length() != 0){
			
			Grid image = new Grid(1, 1);
			image.setCellPadding(0);
			image.setCellSpacing(0);
			image.setSize("40px", "40px");
			image.setStyleName(icon);
			
		    messageGrid.setWidget(0, 0, image);
		}
		
		messageHTML.setHTML("");
		messageHTML.setWordWrap(true);
		String _message = message;
		if (_message != null){
			if(language != null){
				_message = language.getString(message, message_arguments);
			}
			messageHTML.setHTML(toMessageHtml(_message));
		}
		
		if (direction != null){
			messageHTML.setDirectionEstimator(new DirectionEstimator(){
				public Direction estimateDirection(String str) {
				    return direction;
				}
			});
		}
		
		// Mirrors only on a change: after init (LTR), an RTL show mirrors both grids once, and a
		// second RTL show without init leaves them as they are.
		if (direction != null && !mirror.getDirection().equals(direction)){			
			mirror.setDirection(direction);
			
			mirror.mirror(captionGrid);
			mirror.mirror(messageGrid);
		}
		
		// center shows the popup if it is hidden and places it in the middle of the window.
		center();
	}
	
	public Grid getMainGrid(){
		return mainGrid;
	}
	
	public Grid getMessageGrid(){
		return messageGrid;
	}
	
	public HTML getMessage(){
		return messageHTML;
	}
	
	public Grid getButtonGrid(){
		return buttonGrid;
	}

	public void onMouseDown(MouseDownEvent event) {
		dragging = true;
	    
	    // Use DOM capture so the mouse movements keep reaching the caption
	    // while the popup is dragged.
	    DOM.setCapture(caption.getElement());        
	    
	    // Offsets inside the caption, so the popup moves with the pointer instead of jumping to
	    // the pointer's position.
	    dragStartX = event.getX();
	    dragStartY = event.getY();
	}

	public void onMouseMove(MouseMoveEvent event) {
		if (dragging) {
	        // New left = pointer x in caption + current popup left − grab offset; for example,
	        // popup at 300 grabbed at x=20 with the pointer now at x=35 moves to 315, and the
	        // result is clamped at 0 so the popup cannot leave the top or left edge.
	        int absX = Math.max(0, event.getX() + getAbsoluteLeft() - dragStartX);
	        int absY = Math.max(0, event.getY() + getAbsoluteTop() - dragStartY);
	        setPopupPosition(absX, absY);                      
	    }
	}

	public void onMouseUp(MouseUpEvent event) {
		dragging = false;
	    
	    // Without this release the caption would keep receiving every mouse event on the page.
	    DOM.releaseCapture(caption.getElement());        
	}
}
