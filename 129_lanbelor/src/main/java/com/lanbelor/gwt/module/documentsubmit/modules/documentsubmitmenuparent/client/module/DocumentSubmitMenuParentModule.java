/*
 * Defines the folder-style menu entry that groups the document submit screens. It fills in its
 * display text and folder flag when constructed. Its presenter comes from a client factory created
 * with GWT.create, through the asynchronous creation path of ModuleBase. Authorization is always
 * unrestricted, and every user is granted access.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.clientfactory.ClientFactoryDocumentSubmitMenuParent;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter.DocumentSubmitMenuParentPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.resources.DocumentSubmitMenuParentResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

@SuppressWarnings({"serial"}) 
public class DocumentSubmitMenuParentModule
	extends ModuleBase<DocumentSubmitMenuParentPresenter>
{
	// The simple class name serves as the module id that getId returns.
	public static final String ID = DocumentSubmitMenuParentModule.class.getSimpleName();
	
	// GWT.create picks the factory implementation bound to this interface; each module instance
	// holds its own factory reference.
	protected ClientFactoryDocumentSubmitMenuParent clientFactoryModule = 
			GWT.create(ClientFactoryDocumentSubmitMenuParent.class);
	
    @Override
    public String getId() {
        return ID;
    }

	public DocumentSubmitMenuParentModule() {
    	this.toolTip = "Tooltip of Document Submit";
    	this.description = "Description of Document Submit";
    	this.displayName = "Document Submit";    	
    	// Marks the entry as a folder, so it serves as a parent for the submodules registered on
    	// it.
    	this.isFolder = true;
    	// No client configuration activation is required before the module can be used.
    	requiresClientConfigActivation = false;
	}	

    @Override
    public String getAuthorizationRule() {
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name(); 
    }

    @Override
    public ImageResource getIcon() { 
        // No bitmap icon is supplied; the menu icon comes from getIconSvg.
        return null;
    }

	@Override
	public SVGResource getIconSvg() {
		return DocumentSubmitMenuParentResources.ACCESS.moduleIcon();
	}
	
    @Override
    protected DocumentSubmitMenuParentPresenter createPresenter() throws Exception {
    	// The factory caches the presenter, so later calls return the same instance no matter
    	// which context is passed.
    	return clientFactoryModule.getPresenter(getModuleContext());
    }

    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?,?>> callback)
    {
       createAsyncPresenter(callback);
    }
    
    @Override
    public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
        // Any user is granted access, whatever their authorization or user data.
        return true; 
    }
}
