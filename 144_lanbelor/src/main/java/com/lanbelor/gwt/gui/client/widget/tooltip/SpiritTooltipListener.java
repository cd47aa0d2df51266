package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;

/**
 * GWT extremely simple tooltip event handler class.
 * Brief description:
 * 	-calculates popup position for the widget
 * 	-waits a predefined time before showing the tooltip and auto-hides after the predefined time
 * 
 * You can re-define tooltips on-the-fly.
 * You can re-define the time before showing
 * You can re-define the delay for hiding the tooltip automatically
 * You can simple add extra class style name for the popup onto your css file to get better look.
 * 
 * 
 */
public class SpiritTooltipListener implements MouseOverHandler, MouseOutHandler, MouseMoveHandler
{
	
	/**
	 * Used by the shorter constructors. Only DEFAULT_TOOLTIP_STYLE is also the fallback for a null
	 * style.
	 */
	private static final int DEFAULT_FADE_IN = 500;
	private static final int DEFAULT_DELAY = 5000;
	private static final String DEFAULT_TOOLTIP_STYLE = "tooltip";
	
	private Tooltip tooltip;							// Popup
	private String tooltip_text;						// Tooltip text
	private String styleName;							// Simple style name
	private int fade_in_time = 0;						// Time before showing the popup
	private int delay = 0;								// Time before hiding the popup
	private int offsetX = 0;							// X position of the mouse
	private int offsetY = 0;							// Y position of the mouse
	
	
	
	/**
	 * Constructor
	 * 
	 * @param tooltip_text
	 */
	public SpiritTooltipListener (final String tooltip_text)
	{
		this (tooltip_text, DEFAULT_FADE_IN, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}
	
	/**
	 * Constructor
	 * 
	 * @param tooltip_text
	 * @param fade_in_time
	 */
	public SpiritTooltipListener (final String tooltip_text, int fade_in_time)
	{
		this (tooltip_text, fade_in_time, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}
	
	/**
	 * Constructor
	 * 
	 * @param tooltip_text
	 * @param fade_in_time
	 * @param delay
	 */
	public SpiritTooltipListener (final String tooltip_text, int fade_in_time, int delay)
	{
		this (tooltip_text, fade_in_time, delay, DEFAULT_TOOLTIP_STYLE);
	}
	
	/**
	 * Constructor
	 * 
	 * @param tooltip_text
	 * @param fade_in_time
	 * @param delay
	 * @param styleName
	 */
	public SpiritTooltipListener (final String tooltip_text, int fade_in_time, int delay, String styleName)
	{
		this.fade_in_time = fade_in_time;
		this.delay = delay;
		if (styleName == null)
		{
			this.styleName = DEFAULT_TOOLTIP_STYLE;
		} 
		else
		{
			this.styleName = styleName;
		}
		// The text is stored as a reference and read on each show, so it can change while the
		// listener is attached.
		setTooltipText(tooltip_text);
	}

	/**
	 * Set text for the tooltip
	 * 
	 * @param tooltip_text	String
	 */
	public void setTooltipText(final String tooltip_text)
	{
		this.tooltip_text = tooltip_text;	
	}
	
	/**
	 * Set time before triggering of the popup
	 * 
	 * @param milliseconds
	 */
	public String getTooltipText()
	{
		return tooltip_text;
	}

	public void setFadeInTime (int milliseconds)
	{
		fade_in_time = milliseconds;
	}
	
	/**
	 * Set time to show the popup before triggering of the automatic hiding effect
	 * 
	 * @param milliseconds
	 */
	public void setDelayTime (int milliseconds)
	{
		delay = milliseconds;
	}
	
	/**
	 * Triggers for the MouseHandler (mouse over)
	 * 
	 * @param event	MouseOverEvent
	 */
	public void onMouseOver (MouseOverEvent event) 
	{
		// Only null text is skipped. Empty text still shows an empty popup.
		if (tooltip_text == null)
		{
			return;
		}
		show (-1, -1);
	}
	
	/**
	 * Show this tooltip. First left and top values are the visual parameters of the visual body of the popup.
	 * 
	 * @param left	int
	 * @param top	int
	 */
	public void show (final int left, final int top)
	{
		// A new popup is built on each hover using the current text and delay.
		tooltip = new Tooltip (tooltip_text, delay, styleName);
		Timer t = new Timer () 
		{
			public void run () 
			{
				if (left != -1 && top != -1)
				{
					tooltip.show (left, top);
				}
				else
				{
					tooltip.show (offsetX, offsetY);
				}
			}
		
		};
		// This timer is never cancelled, so leaving during the fade-in time can still show the
		// popup.
		t.schedule (fade_in_time);
		
	}
	
	/**
	 * Triggers for the MouseHandler (mouse out)
	 * 
	 * @param event	MouseOutEvent
	 */
	public void onMouseOut (MouseOutEvent event) 
	{
		if (tooltip != null)
		{
			tooltip.hide ();
			// Marking the element invisible also keeps a popup hidden if its pending show timer
			// fires later.
			tooltip.setVisible (false);
		}
	}
	
	/**
	 * Triggers for the MouseHandler (mouse move)
	 * 
	 * @param event	MouseMoveEvent
	 */
	public void onMouseMove (MouseMoveEvent event) 
	{
		// Page coordinates are the widget-relative offset plus the widget's absolute position. The
		// source must be a UIObject.
		offsetX = event.getX () + ((UIObject) event.getSource ()).getAbsoluteLeft ();
		offsetY = event.getY () + ((UIObject) event.getSource ()).getAbsoluteTop ();
	}
	
	/**
	 * Tooltip
	 *
	 */
	private class Tooltip extends PopupPanel
	{
		private int delay;
		public Tooltip (String text, int delay, String styleName)
		{
			super (true);
			this.delay = delay;
			HTML contents = new HTML ("");
			// Newlines become line breaks. The text is treated as HTML.
			contents.setHTML (text.replace ("\n", "<br>"));
			add (contents);
			setStyleName (styleName);
		}
		
		public void show (int left, int top)
		{
			// The popup is offset 10 px left and 10 px down, e.g. (200, 300) places it at (190,
			// 310).
			setPopupPosition (left - 10, top + 10);
			show ();
			Timer t = new Timer () 
			{
				public void run () 
				{
					hide ();
				}
			};	
			// Each show starts its own hide timer, and earlier timers keep running.
			t.schedule (delay);
		}
		
		public boolean onEventPreview (Event event) 
		{
			int type = DOM.eventGetType (event);

			switch (type) 
			{
				// Mouse-out hides the popup; all events still pass through.
				case Event.ONMOUSEOUT:
					hide ();
					return true;
			}
			return true;
		}
	}
}
