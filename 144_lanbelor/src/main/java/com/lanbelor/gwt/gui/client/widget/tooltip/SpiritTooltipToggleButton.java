package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.ToggleButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * 
 * @name SpiritTooltipToggleButton
 * @description Defines a toggle button with a click listener and a tooltip<br>
 *              The toggle button will switch to clicked state immediately after
 *              being clicked, before the click listener is called
 */
public class SpiritTooltipToggleButton extends ToggleButton implements LanguageChangeListener {

	/**
	 * Returned by getId and also written to the DOM element as its id.
	 */
	private String strId; // id of the button
	private SpiritTooltipListener objToolTip; // The tooltip
	/**
	 * Holds a language key, not display text: changeLanguage resolves it through
	 * LanguageProperties on each language event.
	 */
	private String strToolTipText; // The tooltip text (language key)
	/**
	 * A language key as well; the four-argument constructor sets it to "" so that changeLanguage
	 * never passes null.
	 */
	private String strButtonText; // The text of the button (language key)
	/**
	 * Both this name and this name plus "-clicked" must exist in the style sheet; up() and down()
	 * switch between the two.
	 */
	private String strStyle; // The style of the button

	/**
	 * 
	 * @param strId        = the id of the button
	 * @param strButtonText
	 *            = the text of the button to set
	 * @param strToolTipText
	 *            = the tooltip text to set. If no tooltip needs to be set, set it
	 *            to null
	 * @param strStyle
	 *            = the style of the button. The style name combined with
	 *            "-clicked" needs to be added to the style sheet to make the
	 *            button work.<br>
	 *            The style name combined with "-clicked" will be set when the
	 *            button is clicked
	 * @param objListener
	 *            = the click listener to add
	 */
	public SpiritTooltipToggleButton(final String strId, final String strButtonText, final String strToolTipText,
			final String strStyle, final SpiritClickListener objListener) {
		this.strId = strId;
		this.strButtonText = strButtonText;
		this.strToolTipText = strToolTipText;
		this.strStyle = strStyle;

		setText(strButtonText); // Set the text
		// The primary name is fixed, so strStyle is only added and removed as a secondary name by
		// up() and down().
		setStylePrimaryName("toggleButton"); // Set the style of the button

		// Add the tooltip listener if there is a text
		if (strToolTipText != null) {
			// Generate the tooltip
			objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null); // Time after which the tooltip is
			// displayed (500ms) and the time after
			// which the tooltip disappears if the
			// button is not clicked (5000ms)

			// Set the listener of the tooltip
			addMouseOverHandler(objToolTip); // Show the tooltip on mouse over
			addMouseOutHandler(objToolTip); // Remove the tooltip on mouse out
			addMouseMoveHandler(objToolTip); // Move the tooltip with the mouse movement
		}

		// Called after strStyle is assigned, because up() reads that field to choose the style
		// names.
		up(); // Set the button in the unclicked status

		// Generate the click listener
		addClickHandler(new ClickHandler() {

			// This method will be called if the button is clicked
			public void onClick(ClickEvent event) {
				// Skip handling if the button is disabled
				if (!isEnabled())
					return;

				// Exceptions from the listener are printed and not rethrown, so a failing listener
				// does not break the event dispatch.
				try {
					if (objListener != null) {
						// The button is pressed only when a listener exists; with no listener a
						// click leaves it up. Nothing in this class calls up() again after the
						// click, so the listener or its owner has to do that.
						down(); // Set the button in the clicked state
						objListener.onClick(SpiritTooltipToggleButton.this); // Call the click listener
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Try to add the id
		try {
			// The id is set last, after the handlers are added; if it fails, the exception is only
			// printed and the button remains usable.
			getElement().setId(strId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param strId        = the id of the button
	 * @param strStyle     = the style of the button. The style name combined with
	 *            		   "-clicked" needs to be added to the style sheet to make the
	 *            		   button work.<br>
	 *            		   The style name combined with "-clicked" will be set when the
	 *            		   button is clicked
	 * @param strToolTipText
	 *            = the tooltip text to set. If no tooltip needs to be set, set it
	 *            to null
	 * @param objListener
	 *            = the click listener to add
	 */
	public SpiritTooltipToggleButton(final String strId, final String strStyle, final String strToolTipText,
			final SpiritClickListener objListener) {
		this.strId = strId;
		this.strButtonText = "";
		this.strToolTipText = strToolTipText;
		this.strStyle = strStyle;

		// This constructor never calls setText, so the button shows no text until a language event
		// arrives.
		setStylePrimaryName("toggleButton"); // Set the style of the button

		// Add the tooltip listener if there is a text
		if (strToolTipText != null) {
			// Generate the tooltip
			objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null); // Time after which the tooltip is
			// displayed (500ms) and the time after
			// which the tooltip disappears if the
			// button is not clicked (5000ms)

			// Set the listener of the tooltip
			addMouseOverHandler(objToolTip); // Show the tooltip on mouse over
			addMouseOutHandler(objToolTip); // Remove the tooltip on mouse out
			addMouseMoveHandler(objToolTip); // Move the tooltip with the mouse movement
		}

		up(); // Set the button in the unclicked status

		// Generate the click listener
		addClickHandler(new ClickHandler() {

			// This method will be called if the button is clicked
			public void onClick(ClickEvent event) {
				// Skip handling if the button is disabled
				if (!isEnabled())
					return;

				try {
					if (objListener != null) {
						down(); // Set the button in the clicked state
						objListener.onClick(SpiritTooltipToggleButton.this); // Call the click listener
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Try to add the id
		try {
			getElement().setId(strId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param strToolTipText
	 *            = the tooltip text to set. If no tooltip needs to be set, set it
	 *            to null
	 */
	public void setTooltipText(String strToolTipText) {
		// Check if there is text
		if (strToolTipText != null) {
			// Check if a tooltip exists
			if (objToolTip == null) {
				// Generate the tooltip
				objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null); // Time after which the tooltip is
				// displayed (500ms) and the time after
				// which the tooltip disappears if the
				// button is not clicked (5000ms)

				// Set the listener of the tooltip
				addMouseOverHandler(objToolTip); // Show the tooltip on mouse over
				addMouseOutHandler(objToolTip); // Remove the tooltip on mouse out
				addMouseMoveHandler(objToolTip); // Move the tooltip with the mouse movement
			} else {
				// An existing tooltip only gets new text, so its mouse handlers are never
				// registered twice.
				objToolTip.setTooltipText(strToolTipText);
			}
		}
	}

	/**
	 * Sets the status of the button to up (unclick status)
	 */
	public void up() {
		// Check if the style name is set
		if (strStyle != null && !strStyle.equals("")) {
			// Removing "-clicked" first and then adding the base name makes repeated calls leave
			// the button in the same state.
			setStyleName(strStyle + "-clicked", false); // Set the button in the unclicked state
			setStyleName(strStyle, true); // Define the style name that will be used if the button is in the unclicked
			// state
		}
	}

	/**
	 * Sets the status of the button to down (clicked status)
	 */
	public void down() {
		// Check if the style name is set
		if (strStyle != null && !strStyle.equals("")) {
			// The mirror of up(): with a null or empty strStyle, neither method changes any style.
			setStyleName(strStyle, false); // Set the button in the clicked state
			setStyleName(strStyle + "-clicked", true); // Define the style name that will be used if the button is in the
			// clicked state
		}
	}

	public String getId() {

		return strId;
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties languageProperties) {

		changeLanguage(languageProperties);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties languageProperties) {

		changeLanguage(languageProperties);
	}

	/**
	 * A null key passed in here is handed straight to getString, so for buttons built without a
	 * tooltip the result depends on LanguageProperties. setTooltipText ignores a null result.
	 */
	private void changeLanguage(LanguageProperties language) {

		setTooltipText(language.getString(strToolTipText));
		setText(language.getString(strButtonText));
	}

}
