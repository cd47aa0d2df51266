package com.lanbelor.gwt.gui.client.widget.tooltip;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.PushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * SpiritTooltipPushButton with Tool Tip
 */
public class SpiritTooltipPushButton extends PushButton implements LanguageChangeListener
{
	
	private String strId;
	private String strAction;
	private SpiritTooltipListener objToolTip;
	private String strToolTipText;
	private String strButtonText;
	
	/**
	 * Constructor
	 * @param strId			Button Id
	 * @param strAction		Button action
	 * @param strStyle		Optional Style for the button
	 * @param strToolTipText ToolTipText
	 * @param objListener	Push Button Listener
	 */
	public SpiritTooltipPushButton(final String strId, final String strAction, final String strStyle, final String strToolTipText, final SpiritPushListener objListener)
	{
		// Initials
		this.strId = strId;
		this.strAction = strAction;
		this.strButtonText = "";
		this.strToolTipText = strToolTipText;

		setStylePrimaryName("pushButton");
		// The extra style is added on top of the "pushButton" primary style.
		if (strStyle != null && !strStyle.isEmpty())
		{
			setStyleName(strStyle, true);
		}
		
		// Create tooltip
		if (strToolTipText != null)
		{
			// A null style makes the listener fall back to "tooltip".
			objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null);

			// Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
			addMouseOverHandler(objToolTip);
			addMouseOutHandler(objToolTip);
			addMouseMoveHandler(objToolTip);
		}
				
		
		// Action on Click
		addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The enabled state is checked again at click time, so a disabled button never
				// calls back.
				if (!isEnabled())
				{
					// Don't allow if it's not enabled
					return;
				}
				
				try
				{
					if (objListener != null)
					{
						// Callback
						objListener.onClick(SpiritTooltipPushButton.this);
					}
				}
				catch(Exception e)
				{
					// Callback exceptions are printed and swallowed, so they never reach the GWT
					// event loop.
					e.printStackTrace();
				}
			}
		});
		
		try
		{
			// Set id
			getElement().setId(strAction + strId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor
	 * @param strId			Button Id
	 * @param strAction		Button action
	 * @param strButtonText Text of the button
	 * @param strToolTipText ToolTipText
	 * @param strStyle		Optional Style for the button
	 * @param objListener	Push Button Listener
	 */
	public SpiritTooltipPushButton(final String strId, final String strAction, String strButtonText, String strToolTipText, final String strStyle, final SpiritPushListener objListener)
	{
		// Initials
		this.strId = strId;
		this.strAction = strAction;
		this.strButtonText = strButtonText;
		this.strToolTipText = strToolTipText;

		// Here strButtonText is also the key that changeLanguage looks up.
		setText(strButtonText);

		// This constructor uses the "toggleButton" primary style, unlike the others.
		setStylePrimaryName("toggleButton");
		if (strStyle != null && !strStyle.isEmpty())
		{
			setStyleName(strStyle, true);
		}
		
		// Create tooltip
		if (strToolTipText != null)
		{
			objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null);

			// Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
			addMouseOverHandler(objToolTip);
			addMouseOutHandler(objToolTip);
			addMouseMoveHandler(objToolTip);
		}
				
		
		// Action on Click
		addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if (!isEnabled())
				{
					// Don't allow if it's not enabled
					return;
				}
				
				try
				{
					if (objListener != null)
					{
						objListener.onClick(SpiritTooltipPushButton.this);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		try
		{
			// Set element id
			getElement().setId(strAction + strId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor
	 * @param strId			Button Id
	 * @param strAction		Button action
	 * @param strStyle		Optional Style for the button
	 * @param strToolTipText ToolTipText
	 * @param objListener	Push Button Listener
	 * @param bolIsEnabled  Set Button Status
	 */
	public SpiritTooltipPushButton(final String strId, final String strAction, final String strStyle, final String strToolTipText, final SpiritPushListener objListener, boolean bolIsEnabled)
	{
		// Initials
		this.strId = strId;
		this.strAction = strAction;
		this.strButtonText = "";
		this.strToolTipText = strToolTipText;
		
		// Set button status
		setEnabled(bolIsEnabled);
		
		setStylePrimaryName("pushButton");
		if (strStyle != null && !strStyle.isEmpty())
		{
			setStyleName(strStyle, true);
		}
		
		// Create tooltip
		if (strToolTipText != null)
		{
			objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null);

			// Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
			addMouseOverHandler(objToolTip);
			addMouseOutHandler(objToolTip);
			addMouseMoveHandler(objToolTip);
		}
				
		
		// Action on Click
		addClickHandler(new ClickHandler()
		{
						
			@Override
			public void onClick(ClickEvent event)
			{
				if (!isEnabled())
				{
					// Don't allow if it's not enabled
					return;
				}
				
				try
				{
					if (objListener != null)
					{
						objListener.onClick(SpiritTooltipPushButton.this);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		try
		{
			// Set element id
			getElement().setId(strAction + strId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Set ToolTip Text
	 * @param strToolTipText  The Tooltip text to be set
	 */
	public void setTooltipText(String strToolTipText)
	{
		// A null text is ignored, so a missing translation leaves the old tooltip in place.
		if (strToolTipText != null)
		{
			if (objToolTip == null)
			{
				objToolTip = new SpiritTooltipListener(strToolTipText, 500, 5000, null);
	
				// Add MouseListeners to calculate tooltip position. Hover listener will show the tooltip
				addMouseOverHandler(objToolTip);
				addMouseOutHandler(objToolTip);
				addMouseMoveHandler(objToolTip);
			}
			else
			{
				// Set tooltip text
				objToolTip.setTooltipText(strToolTipText);
			}
		}
	}
	
	/**
	 * Get Id
	 * @return  The Id of this button
	 */
	public String getId()
	{
		return strId;
	}
	
	/**
	 * Get Action
	 * @return  The Event Action associated with this button
	 */
	public String getAction()
	{
		return strAction;
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		changeLanguage(languageProperties);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		changeLanguage(languageProperties);
	}
	
	
	private void changeLanguage(LanguageProperties language)
	{
		// Both values are used as lookup keys. The stored key fields are never replaced, so every
		// language change translates from the original keys.
		setTooltipText(language.getString(strToolTipText));
		setText(language.getString(strButtonText));
	}
}
