/*
 * Defines the a2r2 client module. A static block registers its DTO creator facade, the constructor
 * obtains a client factory by deferred binding, and createPresenter asks that factory for the
 * shared presenter. The getters supply the id, texts, authorization rule, license and SVG icon to
 * the module framework. Asynchronous creation goes through the base class path that skips
 * configuration, which matches the empty loadConfig.
 */
package com.lanbelor.gwt.module.a2r2.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.a2r2.client.module.clientfactory.ClientFactoryA2R2;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter.A2R2Presenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.module.a2r2.client.resources.A2R2Resources;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2ModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldto.shared.DtoInfoFacA2R2;
import com.melvitro.cldtoa2r2.creator.DtoCreatorFacClA2R2;

import org.vectomatic.dom.svg.ui.SVGResource;

public class A2R2Module extends ModuleBase<A2R2Presenter> {

	/** STATIC of Static FIELDS **/

	public static final String ID;

	static {

		// The static block runs once, when the class is first initialized, so the registration
		// happens before any A2R2Module instance exists.
		DtoInfoFacA2R2.getInstance (); // create first DtoInfoCreatorFacade before using DtoGroupCreatorCl
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac (new DtoCreatorFacClA2R2 ());

		ID = ModuleResource.MODULE_A2R2.getName();
	}

	/** FIELDS **/

	protected String toolTip = "Tooltip of a2r2";

	protected String description = "Description of a2r2";

	protected ClientFactoryA2R2 clientFactorya2r2;

	/** CONSTRUCTOR **/

	public A2R2Module () {
		// Each module gets its own factory object. ClientFactoryA2R2Impl keeps the view and
		// presenter in static fields, so every instance ends up sharing them.
		this.clientFactorya2r2 = GWT.create (ClientFactoryA2R2.class);
	}

	/** SETTER-GETTER **/

	@Override
	public String getId () {
		return (ID);
	}

	@Override
	public String getDisplayName(){
		// displayName is not declared in this class; it is inherited through the superclass chain.
		return (this.displayName);
	}

	@Override
	public String getToolTip () {
		return (this.toolTip);
	}

	@Override
	public String getDescription () {
		return (this.description);
	}

	@Override
	public String getAuthorizationRule () {
		return (ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name ());
	}

	@Override
	public ImageResource getIcon () {
		// No raster icon is offered; getIconSvg supplies the icon instead.
		return (null);
	}

	/** CREATE OBJECTS **/

	@Override
	protected A2R2Presenter createPresenter () throws Exception {
		return (this.clientFactorya2r2.getA2R2Presenter (this));
	}

	@Override
	public void createAsync (CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenterNonConfig (callback);
	}

	/** LOAD CONFIG **/

	@Override
	protected void loadConfig (CallbackLoadConfig callbackConfig) {
	}

	@Override
	public A2R2ModuleConfig getModuleClientConfig(){
		// The cast narrows the base config. A null passes through unchanged, and any other config
		// type throws ClassCastException.
		return((A2R2ModuleConfig)super.getModuleClientConfig());
	}

	/** LICENSE */

	@Override
	public String getLicense(){
		return(LicenseAccessImplMock.LICENSE_FOR_EVERYTHING);
	}

	@Override
	public SVGResource getIconSvg() {
		return(A2R2Resources.ACCESS.moduleIcon());
	}
}
