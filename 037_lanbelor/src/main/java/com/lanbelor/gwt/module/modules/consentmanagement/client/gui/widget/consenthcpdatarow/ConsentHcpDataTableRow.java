/*
 * Renders one health care provider as a clickable composite showing its name, a contact line built
 * from address and phone, and optionally a logo. The UiBinder template fills the annotated panel
 * and labels during construction. The logo image is created in code only when requested, and it
 * falls back to a bundled organisation icon when the provider has no usable logo URI. Click
 * handlers are attached as DOM handlers on the widget, while the add handler is only stored for
 * callers to read.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.resources.ConsentHcpDataTableRowResources;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

public class ConsentHcpDataTableRow extends Composite implements HasClickHandlers , LanguageListener
    {
    private static ConsentHcpDataTableRowUiBinder uiBinder = GWT.create ( ConsentHcpDataTableRowUiBinder.class );

    protected static ConsentHcpDataTableRowResources resources = GWT.create ( ConsentHcpDataTableRowResources.class );

    protected ActionHandler<ConsentHcpDataTableRow> handlerOnAdd;

    protected HealthCareProvider data;

    @UiField
    MaterialPanel panelLogo;
    
    /**
     * This is not a UiField, so it stays null unless the constructor is asked to show the logo.
     */
    MaterialImage imageLogo;

    @UiField
    MaterialLabel labelName;

    @UiField
    MaterialLabel labelContact;

    protected MaterialLabel labelNoDataFound;

    private LanguageEvent language;

    /**
     * This constructor never calls initWidget, so the instance has no widget, and its data and
     * UiFields stay null.
     */
    public ConsentHcpDataTableRow ()
	{
	}
    
    public ConsentHcpDataTableRow ( HealthCareProvider data , LanguageEvent language , boolean showHcpLogo )
	{
	this.language = language;

	ConsentHcpDataTableRowResources.INSTANCE.gss ().ensureInjected ();

	// createAndBindUi assigns the UiFields, so it must run before panelLogo, labelName or
	// labelContact are touched below.
	initWidget ( uiBinder.createAndBindUi ( this ).asWidget () );

	this.data = data;

	if ( showHcpLogo )
	    {
	    panelLogo.addStyleName ( resources.gss().panelLogo () );
	    
	    imageLogo = new MaterialImage ();
	    imageLogo.addStyleName ( resources.gss ().logo () );

	    panelLogo.add ( imageLogo );
	    
	    // The provider's URI is used only when the logo and its URI are non-null and the URI is
	    // non-empty; otherwise the bundled icon's URI is used.
	    if ( data.getLogo () != null && data.getLogo ().getUri () != null && !data.getLogo ().getUri ().isEmpty () )
		imageLogo.setUrl ( data.getLogo ().getUri () );
	    else
		imageLogo.setUrl ( ConsentHcpDataTableRowResources.INSTANCE.iconOrganisation ().getSafeUri ().asString () );
	    }
	
	// data must be non-null here, since its getters are called without a check.
	labelName.setText ( data.getName () );
	labelContact.setText ( getContactString ( data ) );

	// This only stores the event, because no label text here depends on the language.
	onLanguageChange ( this.language );
	}

    public ActionHandler<ConsentHcpDataTableRow> getHandlerOnAdd ()
	{
	return handlerOnAdd;
	}

    public void setHandlerOnAdd ( ActionHandler<ConsentHcpDataTableRow> handlerOnAdd )
	{
	this.handlerOnAdd = handlerOnAdd;
	}

    @Override
    public HandlerRegistration addClickHandler ( ClickHandler handler )
	{
	// Registers a native click listener on the widget's root element.
	return addDomHandler ( handler , ClickEvent.getType () );
	}
    
    @Override
    public void onLanguageChange ( LanguageEvent languageEvent )
	{
	language = languageEvent;
	}

    public HealthCareProvider getData ()
	{
	return data;
	}

    /**
     * A part is added only when it is non-null and non-empty, and the separator appears only when
     * both parts are present. For example, address "A" with phone "5" gives "A, Tel: 5", phone
     * alone gives "Tel: 5", and neither gives an empty string.
     */
    protected String getContactString ( HealthCareProvider healthCareProvider )
	{
	boolean address = healthCareProvider.getAddress () != null && !healthCareProvider.getAddress ().isEmpty ();
	boolean phone = healthCareProvider.getPhone () != null && !healthCareProvider.getPhone ().isEmpty ();

	StringBuilder stringBuilderContact = new StringBuilder ();

	if ( address )
	    stringBuilderContact.append ( healthCareProvider.getAddress () );

	if ( phone )
	    {
	    if ( address )
		stringBuilderContact.append ( ", " );

	    stringBuilderContact.append ( "Tel: " );
	    stringBuilderContact.append ( healthCareProvider.getPhone () );
	    }

	return stringBuilderContact.toString ();
	}

    /**
     * GWT.create generates the implementation of this interface, which binds the template to this
     * class's UiFields.
     */
    interface ConsentHcpDataTableRowUiBinder extends UiBinder<Widget , ConsentHcpDataTableRow>
	{
	}
    }
