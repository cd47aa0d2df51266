package com.lanbelor.gwt.gui.client.widget;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.Timer;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A button which can perform an action at regular intervals.
 * Intervals are cut into 3 segments, each with an own speed parameter.  
 *
 */
public class SpiritIntervalButton extends SpiritTooltipButton {
	
	/**
	 * Ticks per speed step; after interval_size ticks at first_interval and interval_size at
	 * second_interval, all later ticks use third_interval. Delays are in milliseconds.
	 */
	private int interval_size = 15;
	private int first_interval = 500;
	private int second_interval = 400;
	private int third_interval = 300;
	
	private int interval_counter = 0;
	private boolean is_interval_started = false;
	private boolean is_mouse_up_handled = false;
	
	private List<SpiritIntervalListener> interval_listeners = new ArrayList<SpiritIntervalListener>();
	
	
	/**
	 * SpiritIntervalButton constructor.
	 * 
	 * @param button_text
	 * @param tooltip_text
	 * @param interval_size
	 * @param first_interval
	 * @param second_interval
	 * @param third_interval
	 */
	public SpiritIntervalButton(String button_text, String tooltip_text, int interval_size, int first_interval, int second_interval, int third_interval) {
		
		// call super constructor
		super(button_text, tooltip_text, null);
		
		// set parameter
		this.interval_size = interval_size;
		this.first_interval = first_interval;
		this.second_interval = second_interval;
		this.third_interval = third_interval;
		
		// instantiate handler and add them to button
		final Interval interval = new Interval();
		// One Interval object handles the hover, leave and release events, so they all share the
		// same state.
		this.addMouseOverHandler(interval);
		this.addMouseOutHandler(interval);
		this.addMouseUpHandler(interval);
		
		// A click toggles the repeat: it stops a running repeat, otherwise it starts one, with
		// ticks continuing from the current counter.
		this.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent li_click_event) {
				
				// a mouse click was already toggled by its mouse-up
				if (is_mouse_up_handled == true) {
					is_mouse_up_handled = false;
					return;
				}
				
				// check if an interval is already started, if so stop previous one
				if (is_interval_started == true) {
					// Clearing the flag stops the repeat when the next timer runs next(); one
					// timer already set may still fire and inform listeners.
					is_interval_started = false;
				}
				// otherwise start new one
				else {
					is_interval_started = true;
					interval.next();
				}
			}
		});
	}
	
	/**
	 * Add a specific SpiritIntervalListener to the interval list,
	 * which waits for changes and informs the implementing class.
	 * 
	 * @param li_listener
	 */
	public void addIntervalListener(SpiritIntervalListener li_listener) {
		this.interval_listeners.add(li_listener);
	}
	
	/**
	 * Remove a SpiritIntervalListener from the internal list.
	 * 
	 * @param li_listener
	 */
	public void removeIntervalListener(SpiritIntervalListener li_listener) {
		this.interval_listeners.remove(li_listener);
	}
	
	/**
	 * Increase the interval counter.
	 */
	private void increaseIntervalCounter() {
		
		// check if this button is disabled
		if (this.isEnabled() == false) {
			this.is_interval_started = false;
			this.interval_counter = 0;
			return;
		}
		
		// increase simple counter
		this.interval_counter++;
	}
	
	/**
	 * Inform all internal listeners.
	 */
	private void informListeners() {
		// Listeners are called in the order they were added.
		for (int i=0; i<this.interval_listeners.size(); i++) {
			this.interval_listeners.get(i).onIntervalReached();
		}
	}
	
	
	/**
	 * Interval implementation, which handles all possible mouse events on Button (MouseOver, MouseOut and MouseUp).
	 * Presents also the acceleration in 3 steps.
	 * 
	 *
	 */
	private class Interval implements MouseOverHandler, MouseOutHandler, MouseUpHandler {

		private Timer hover_timer;
		private Timer tick_timer;

		@Override
		public void onMouseOver(MouseOverEvent event) {
			
			// Hovering arms the repeat; after one second the counter resets and ticking starts,
			// unless the pointer has left by then.
			is_interval_started = true;
			if (hover_timer != null) hover_timer.cancel();
			
			Timer t = new Timer() {

			      @Override
			      public void run() {
			        
			    	  startInterval();
			      }
			};
			
			// A new hover replaces any timer set by an earlier hover, so only one tick chain runs.
			hover_timer = t;
			t.schedule(1000);
		}

		@Override
		public void onMouseOut(MouseOutEvent event) {
			
			is_interval_started = false;
			// Leaving resets the counter, so a new repeat starts at the slow first speed.
			interval_counter = 0;
		}

		@Override
		public void onMouseUp(MouseUpEvent event) {
			
			is_mouse_up_handled = true;
			
			// check if an interval is already started, if so stop previous one
			if (is_interval_started == true) {
				is_interval_started = false;
			}
			// otherwise start new one
			else {
				is_interval_started = true;
				this.startInterval();
			}
		}
		
		/**
		 * Starts an interval.
		 */
		private void startInterval() {
			
			if (tick_timer != null) tick_timer.cancel();
			
			// reset the number of executions made so far
			interval_counter = 0;
			
			// start first interval
			next();
		}
		
		/**
		 * Checks on which segment of the interval we are and then 
		 * call the corresponding method.
		 */
		private void next() {
			
			// check if interval is still started
			if (is_interval_started == false) return;
			
			// check if first interval is still running
			if (interval_counter < interval_size) {
				firstInterval();
			}
			// if second interval is running
			else if (interval_counter < interval_size * 2) {
				secondInterval();
			}
			// if third interval is running
			else {
				thirdInterval();
			}
		}
		
		/**
		 * Handles first interval of an interval.
		 */
		private void firstInterval() {
			
			Timer t = new Timer() {

			      @Override
			      public void run() {
			        
			    	  // Listeners fire before the counter grows and before the stop flag is
			    	  // checked again, so the first tick comes one full delay after the start.
			    	  informListeners();
			    	  increaseIntervalCounter();
				      next();
			      }
			};
			
			tick_timer = t;
			t.schedule(first_interval);
		}
		
		/**
		 * Handles second interval of an interval.
		 */
		private void secondInterval() {
			
			Timer t = new Timer() {

			      @Override
			      public void run() {
			        
			    	  informListeners();
			    	  increaseIntervalCounter();
				      next();
			      }
			};
			
			tick_timer = t;
			t.schedule(second_interval);
		}
		
		/**
		 * Handles third interval of an interval.
		 */
		private void thirdInterval() {
			
			Timer t = new Timer() {

			      @Override
			      public void run() {
			        
			    	  informListeners();
			    	  increaseIntervalCounter();
				      next();
			      }
			};
			
			tick_timer = t;
			t.schedule(third_interval);
		}
	}
}
