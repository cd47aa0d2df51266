/*
 * Shows an external GP data page for one patient inside a frame. setPresenter reads the base URL
 * and two identifier domain IDs from the module config. search then picks the patient's
 * identifiers in those domains and points the frame at the base URL with them as query parameters.
 * reset, and every lookup that fails, load a blank page instead. setPresenter must run before
 * search, or the domain IDs are null and no NHS ID is ever found.
 */
package com.lanbelor.gwt.module.gpdata.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.gpdata.client.module.GPDataModule;
import com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.resources.ResourcesGPDataView;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

public class GPDataViewImpl extends Composite implements GPDataView
{
    protected GPDataPresenter presenter = null;

    private SpiritGwtApplicationModuleConfig config = null;

    private static GPDataViewImplUiBinder uiBinder = GWT.create( GPDataViewImplUiBinder.class );

    /**
     * Marked provided, so UiBinder uses the instance assigned in the constructor instead of
     * creating its own; it must be set before createAndBindUi.
     */
    @UiField(provided = true)
    protected ResourcesGPDataView resources = null;

    @UiField
    public MaterialPanel rootPanel = null;
        
    @UiField
    public Frame gpDataFrame = null;

    private String gpDataUrl = null;

    private String gpDataNHSDomainID = null;

    private String gpDataODSDomainID = null;

    interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl>
    {
    }

    /**
     * Constructs a view impl
     * 
     * @param module
     *            The module
     */
    public GPDataViewImpl( GPDataModule module )
    {
        this( GWT.<ResourcesGPDataView> create( ResourcesGPDataView.class ), module );
    }

    /**
     * Constructs a view impl
     * 
     * @param resources
     *            The resources
     * @param module
     *            The module
     */
    public GPDataViewImpl( ResourcesGPDataView resources, GPDataModule module )
    {
        // Initialize resources
        this.resources = resources;
        // Injects the styles before the template is built, so its CSS classes are in place when
        // the widgets appear.
        this.resources.gss().ensureInjected();

        // Initialize widget
        this.initWidget( uiBinder.createAndBindUi( this ).asWidget() );

        this.gpDataFrame.setSize( "100%", "100%" );
    }

    @Override
    public void setPresenter( GPDataPresenter presenter )
    {
        this.presenter = presenter;
        this.config = presenter.getModule().getModuleClientConfig();
        // Only a GPDataModuleConfig carries these values; with any other config the URL and domain
        // IDs stay null.
        if( config != null && config instanceof GPDataModuleConfig )
        {
            this.gpDataUrl = ( (GPDataModuleConfig)config ).getGPDataURL();
            this.gpDataNHSDomainID = ( (GPDataModuleConfig)config ).getNhsDomainID();
            this.gpDataODSDomainID = ( (GPDataModuleConfig)config ).getOdsDomainID();
        }
    }

    @Override
    public GPDataPresenter getPresenter()
    {
        return this.presenter;
    }

    /**
     * The widget is built in the constructor, so there is nothing left to build here.
     */
    @Override
    public void initialize( AsyncCallback<Boolean> callback )
    {
        // Completes synchronously, so the caller continues within this call.
        callback.onSuccess( true );
    }

    @Override
    public void onLanguageChange( LanguageEvent languageEvent )
    {
    }

    @Override
    public void search( EhrPatientClientDto patient )
    {
    	if( patient == null )
    	{
    		reset();
    		return;
    	}
    	
    	List<EhrPIDClientDto> patientIDs = patient.getPid();
    	if( patientIDs == null || patientIDs.isEmpty() )
    	{
    		reset();
    		return;
    	}

    	EhrPIDClientDto nhsid = null;
    	EhrPIDClientDto odsid = null;
    	// When several identifiers fall in the same domain, the last one wins; the NHS test runs
    	// first, so if both configured domain IDs are equal, every match counts as NHS.
    	for( EhrPIDClientDto patientID : patientIDs )
    	{
    		String domainID = patientID.getDomain().getAuthUniversalID();
    		if( domainID != null && domainID.equals( gpDataNHSDomainID ) )
    		{
    			nhsid = patientID;
    		}
    		else if( domainID != null && domainID.equals( gpDataODSDomainID ) )
    		{
    			odsid = patientID;
    		}
    	}

    	// The NHS ID is required and the ODS ID optional: without an NHS ID the frame is blanked
    	// and an info window names the patient.
    	if( nhsid == null )
    	{
    		reset();
			new SpiritMaterialWindowInfo( "NHS ID missing", "Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!" ).open();
    		return;
    	}

    	// URL.encodeQueryString escapes reserved characters such as & or = too. For example, NHS
    	// ID "123 45" yields "?nhsId=123+45". Parameter names are case-sensitive and must match
    	// exactly as written.
    	String gpDataAccess = this.gpDataUrl + "?nhsId=" + URL.encodeQueryString( nhsid.getPatientID() );
    	// For example, with NHS ID 943 and ODS ID B1 the frame gets the base URL followed by
    	// ?nhsId=943&odsid=B1.
    	if( odsid != null )
    	{
        	gpDataAccess += "&odsid=" + URL.encodeQueryString( odsid.getPatientID() );
    	}

    	gpDataFrame.setUrl( gpDataAccess );
	}

	@Override
	public void reset()
	{
    	// Loading about:blank clears the previous patient's page from the frame.
    	gpDataFrame.setUrl( "about:blank" );
	}

}
