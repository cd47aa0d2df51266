/*
 * Defines the GP data menu parent module as a folder entry with fixed display texts. It needs no
 * client configuration activation and gives every user access. Its presenter comes from a
 * GWT-created client factory, which is called with the module context both directly and through
 * the base class's asynchronous creation. Icons are provided only as SVG, from the menu parent
 * resource bundle.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.clientfactory.ClientFactoryGPDataMenuParent;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter.GPDataMenuParentPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.resources.GPDataMenuParentResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class GPDataMenuParentModule extends ModuleBase<GPDataMenuParentPresenter> {

	public static final String ID = GPDataMenuParentModule.class.getSimpleName();

	protected ClientFactoryGPDataMenuParent clientFactoryModule = GWT.create(ClientFactoryGPDataMenuParent.class);

	public GPDataMenuParentModule() {

		toolTip = "Tooltip of GPData";
		description = "Description of GPData";
		displayName = "GPData";
		isFolder = true;
		requiresClientConfigActivation = false;
	}

	@Override
	public String getId() {

		return ID;
	}

	@Override
	public String getAuthorizationRule() {

		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	public ImageResource getIcon() {

		// There is no raster icon; the module's SVG icon is returned by getIconSvg instead.
		return null;
	}

	public SVGResource getIconSvg() {

		return GPDataMenuParentResources.ACCESS.moduleIcon();
	}

	@Override
	protected GPDataMenuParentPresenter createPresenter() throws Exception {

		// Whether this yields a new or a reused presenter depends on the factory implementation
		// that GWT binds.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {

		createAsyncPresenter(callback);
	}

	@Override
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
		// Access is granted whatever authorization or user is passed.
		return true;
	}

}
