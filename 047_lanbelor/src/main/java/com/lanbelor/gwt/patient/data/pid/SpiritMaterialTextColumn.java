package com.lanbelor.gwt.patient.data.pid;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.client.ui.table.cell.TextColumn;

/**
 * Abstract class for TextColumn<T> that listen the language change events
 * @param <T>
 */
public abstract class SpiritMaterialTextColumn<T> extends TextColumn<T> implements LanguageListener
{
	/**
	 * Header text comes from setName; onLanguageChange overwrites it with the translation for this
	 * key.
	 */
	protected String languageKey = null;

	/**
	 * Empty constructor: need to set the languageKey
	 * 
	 * @see SpiritMaterialTextColumn#setLanguageKey(String)
	 */
	public SpiritMaterialTextColumn()
	{
	}
	
	/**
	 * Constructor with column name to display
	 * 
	 * @param languageKey Key to get the value from languageProperties
	 */
	public SpiritMaterialTextColumn(String languageKey)
	{
		this.languageKey = languageKey;
	}

	/**
	 * @return the languageKey
	 */
	public String getLanguageKey()
	{
		return languageKey;
	}

	/**
	 * @param languageKey the languageKey to set
	 */
	public void setLanguageKey(String languageKey)
	{
		this.languageKey = languageKey;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// With no event, properties or key, the current name is kept, so the name set at creation
		// stays visible.
		if(languageEvent!=null && languageEvent.getLanguageProperties()!=null && languageKey!=null)
		{
			setName(languageEvent.getLanguageProperties().getString(getLanguageKey()));
		}
	}

	
}
