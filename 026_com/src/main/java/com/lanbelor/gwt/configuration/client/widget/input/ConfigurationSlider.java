/*
 * Binds a numeric slider to the "value" attribute of a configuration XML element, with its range
 * taken from the element's "min" and "max" attributes. initSlider reads the range, works out tick
 * and label counts, builds the slider and attaches a listener that writes the current value back
 * as text. setValue then positions the slider from the stored value, so the slider must exist
 * first.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.widgetideas.client.SliderBar;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ConfigurationSlider extends InputSingleGrid implements InputActivation
{
	private SliderBar	slider = null;
	
	public ConfigurationSlider(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(element_node, selectedLanguageCode, languageProperties);
		
		// slider bar
		initSlider();
		
		// values
        setValue();
        
        // initialize
        activateInput(isActivated());
    }
	
	/**
	 * create the slider widget
	 */
	private void initSlider()
	{
		// values
		double min = new Double(getElementNode().getAttributes().getNamedItem("min").getNodeValue());
		double max = new Double(getElementNode().getAttributes().getNamedItem("max").getNodeValue());
		// One tick per whole unit of range, and one label per five ticks plus one for the start: a
		// range of 0 to 50 gives 50 ticks and 11 labels.
		int ticks = (int)(max - min);
		int labels = (ticks/5)+1;
		
		// formating slider
		if(100 < ticks)
		{
			// Ranges above 100 are thinned by an integer divisor: a range of 250 gives 250 / (350
			// / 100) = 250 / 3 = 83 ticks and 83 / 10 + 1 = 9 labels.
			ticks = ticks / ((ticks + 100) / 100);
			labels = (ticks/10)+1;
		}
		
		// slider bar
		slider = new SliderBar(min, max);
		slider.setStepSize(1);
		slider.setNumTicks(ticks);
		slider.setNumLabels(labels);
		slider.setLabelFormatter(new SliderBar.LabelFormatter()
		{
			public String formatLabel(SliderBar slider, double value)
			{
				// Labels drop any fraction by truncating toward zero.
				return (new Double(value)).intValue()+"";
			}
		});
		slider.setWidth("100%");
		
		// tool tip
		applyTooltipToComponent(slider.getElement());	// #FIXME is this the correct place?
		
        // change listener
		slider.addChangeListener(new ChangeListener()
		{
			public void onChange(Widget sender)
			{
				// getCurrentValue is a double, so the attribute receives text such as "42.0"
				// rather than "42".
				getElementNode().getAttributes().getNamedItem("value").setNodeValue(((SliderBar)sender).getCurrentValue()+"");
			}
		});
		
		// widget
		setWidget(0, 1, slider);
	}
	
	// **************************************************************
	// ******************** InputActivation *************************
	// **************************************************************
	
	public void activateInput() 
	{
		// dummy
	}
	
	public void activateInput(boolean active) 
	{
		slider.setEnabled(active);
	}
	
	// **************************************************************
	// ******************** Values **********************************
	// **************************************************************
	
	/**
	 * set value
	 */
	private void setValue()
    {
		// A missing or non-numeric "value" attribute throws here and aborts construction.
		slider.setCurrentValue(new Double(getElementNode().getAttributes().getNamedItem("value").getNodeValue()));	
    }

	// **************************************************************
	// ******************** Overwrite abstract methods **************
	// **************************************************************
	protected void provideRemoteValues(String[][] result) 
	{
		// dummy
	}
}
