/*
 * Registers the XDS viewer as an application module by supplying the id, display texts, icon and
 * authorization rule the module framework reads. It hands presenter construction to a client
 * factory made by GWT.create. createAsync defers to the base class, and createPresenter provides
 * the presenter from that factory using this module's context.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.clientfactory.ClientFactoryXdsViewer;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter.XdsViewerPresenter;
import com.lanbelor.gwt.module.modules.xdsviewer.client.resources.ResourcesXdsViewer;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class XdsViewerModule extends ModuleBase<XdsViewerPresenter>
{
	/**
	 * Taken from the MODULE_XDS_VIEWER entry, so the module id and the authorization resource name
	 * are the same value; getId returns this constant.
	 */
	public static final String ID = ModuleResource.MODULE_XDS_VIEWER.getName();
	
	/*
	 * Attributes
	 */
	
	// ClientFactory
	protected ClientFactoryXdsViewer clientFactoryModule = GWT.create(ClientFactoryXdsViewer.class);
	
	/*
	 * Constructors 
	 */
	public XdsViewerModule()
	{
		//Set Meta-Information
		this.toolTip     = "Tooltip of XdsViewer";
		this.description = "Description of XdsViewer";
		this.displayName = "XdsViewer";
	}
	
	/*
	 * Implemented methods
	 */
    @Override
    public SVGResource getIconSvg()
    {
        return ResourcesXdsViewer.INSTANCE.images().moduleIcon();
    }
    
	@Override
	public String getId()
	{
		return ID;
	}
	
	public String getAuthorizationRule()
	{
        // Returns the enum constant's name as a plain string, declaring access to this module
        // unrestricted.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}
	
	@Override
	protected XdsViewerPresenter createPresenter() throws Exception
	{
		// The module's own context is passed so that the factory builds the view and presenter for
		// it.
		return clientFactoryModule.getPresenter(getModuleContext());
	}
	
	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
	{
		createAsyncPresenter(callback);
	}
	
	/*
	 * Getter
	 */
    @Override
    public SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
        return super.getModuleClientConfig();
    }
}
