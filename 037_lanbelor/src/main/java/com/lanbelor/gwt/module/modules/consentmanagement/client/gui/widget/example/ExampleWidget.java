/*
 * A composite widget that shows a family name and a given name. It does not store either name
 * itself. Every setter and getter passes straight through to the inherited view, so what the view
 * holds is the only state. The default constructor wires in ExampleWidgetViewImpl, while the
 * second constructor accepts any view that implements the nested interface.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example;

import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;

public class ExampleWidget extends SpiritWidgetComposite<ExampleWidget.ExampleWidgetView> 
{

	/**
	 * Builds the UiBinder-backed view with its default resource bundle.
	 */
	public ExampleWidget()
	{
		this(new ExampleWidgetViewImpl());
	}
	
	/**
	 * The superclass keeps this view in the inherited view field that all accessors read and
	 * write.
	 */
	public ExampleWidget(ExampleWidgetView view)
	{
		super(view);
	}
	
	public void setFamilyName(String familyName)
	{
		view.setFamilyName(familyName);
	}
	
	public String getFamilyName()
	{
		return view.getFamilyName();
	}
	
	public void setGivenName(String givenName)
	{
		view.setGivenName(givenName);
	}
	
	public String getGivenName()
	{
		return view.getGivenName();
	}

	/**
	 * Contract that any view must meet, with the widget as its type parameter.
	 */
	public interface ExampleWidgetView extends SpiritCompositeView<ExampleWidget> 
	{
		public void setFamilyName(String familyName);
		public String getFamilyName();
		
		public void setGivenName(String givenName);
		public String getGivenName();
	}
}
