/*
 * Renders the example widget's two names as labels from a UiBinder template. Construction first
 * stores the resource bundle and injects its GSS stylesheet. Only then does it bind the template,
 * which fills the UiField labels and the root panel. After that, each setter writes and each
 * getter reads the text of one label, so the labels are the only storage for the names.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources.ResourcesExampleWidget;

public class ExampleWidgetViewImpl extends SpiritWidgetCompositeView<ExampleWidget> implements ExampleWidget.ExampleWidgetView 
{
	/**
	 * The binder implementation is generated by GWT.create and shared by every instance.
	 */
	private static ExampleWidgetViewImplUiBinder uiBinder = GWT.create(ExampleWidgetViewImplUiBinder.class);

	interface ExampleWidgetViewImplUiBinder extends UiBinder<IsWidget, ExampleWidgetViewImpl> {
	}
	
	/**
	 * With provided set to true, the binder uses this field's value instead of creating the
	 * bundle, so it must be assigned before createAndBindUi runs.
	 */
	protected @UiField(provided = true) ResourcesExampleWidget resources = null;
	
	/**
	 * The template fills these fields during binding, and they stay null before it runs.
	 */
	protected @UiField HTMLPanel mainPanel = null;
	protected @UiField Label labelFamilyName = null;
	protected @UiField Label labelGivenName = null;
	
	public ExampleWidgetViewImpl()
	{
		// Creates a fresh bundle through GWT.create rather than using
		// ResourcesExampleWidget.INSTANCE.
		this(GWT.<ResourcesExampleWidget>create(ResourcesExampleWidget.class));
	}
	
    public ExampleWidgetViewImpl(ResourcesExampleWidget resources) 
    {
    	this.resources = resources;
    	// Injects the GSS stylesheet into the page so its class names take effect before the
    	// widget is built.
    	this.resources.gss().ensureInjected();
    	
        // Must follow the resources assignment, since binding reads the provided field and fills
        // the labels that the accessors rely on.
        initWidget(uiBinder.createAndBindUi(this).asWidget()); 	
    }

    @Override
	public void setFamilyName(String familyName) 
    {
    	labelFamilyName.setText(familyName);
    }

	@Override
	public String getFamilyName() 
	{
		return labelFamilyName.getText();
	}

	@Override
	public void setGivenName(String givenName) 
	{
		labelGivenName.setText(givenName);	
	}

	@Override
	public String getGivenName() 
	{
		return labelGivenName.getText();
	}
}
