/*
 * Starts the health portal client. When the page URL carries a SAMLart query value, it first asks
 * the server to extract patient data from the full URL. It then registers a documentArtifact
 * action query built from that data with ModuleUrlParameterParser. Only after that does it call
 * the inherited beforeApplicationModule, so the application module is built once those parameters
 * exist. Without SAMLart the inherited step runs at once, and getApplicationModule creates a
 * HealthPortalModule from the registered main modules, the user and the entry point's inherited
 * licence, authorization and config state.
 */
package com.lanbelor.healthportal.application.client;

import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionRequest;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionResponse;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_SamlAssertionLogin;
import com.lanbelor.gwt.application.ApplicationModuleBase;
import com.lanbelor.gwt.application.client.MaterialApplicationEntryPoint;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteAction;
import com.lanbelor.gwt.authorizations.client.ModuleUrlParameterParser;
import com.lanbelor.gwt.authorizations.client.SpiritGwtApplication;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.healthportal.application.client.module.HealthPortalModule;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class HealthPortalEntryPoint extends MaterialApplicationEntryPoint {

	public HealthPortalEntryPoint() {
		super();
	}

	@Override
	public String getApplicationName() {
		return SpiritGwtApplication.SpiritHealthPortal.name();
	}
	
	@Override
	public ApplicationModuleBase getApplicationModule(List<Module<? extends Presenter<?, ?>>> registeredMainModules, SpiritUserClientDto user, boolean isRemote) {
		// The module receives this entry point's licences, user authorization and application config.
		// isRemote is passed through unchanged.
		HealthPortalModule applicationModule = new HealthPortalModule(registeredMainModules, getLicenseAccess(), userAuthorization, user, 
				spiritGwtApplicationConfig,
				isRemote);
		return applicationModule;
	}

	@Override
	protected void beforeApplicationModule(final SpiritUserClientDto user) {

		// A null or empty SAMLart value skips the server call and goes straight to the inherited
		// setup in the else branch.
		String urlParameterSamlArt = getQueryValue("SAMLart");
		clientFactory.getLogger().debug("urlParameterSamlArt: " + urlParameterSamlArt);

		// In this branch the inherited setup runs only inside the success callback, so startup
		// waits for the RPC round trip.
		if (urlParameterSamlArt != null && !urlParameterSamlArt.isEmpty()) {
			clientFactory.getLogger().debug("artifactId url parameter available");

			// extract artifact id
			EhrRS_SamlAssertionLogin.Util.getInstance().extractArtifactId(new ArtifacteIdExtractionRequest(Window.Location.getHref()),  new AsyncCallback<ArtifacteIdExtractionResponse>() {

				@Override
				public void onSuccess(ArtifacteIdExtractionResponse result) {
					clientFactory.getLogger().debug("extractArtifactId-onSuccess");
					if(result != null) {
						String birthDate = result.getBirthDate();
						String kvnr = result.getKvnr();
						String docUniqueId = result.getDocUniqueId();

						clientFactory.getLogger().debug("getBirthDate: " + birthDate);
						clientFactory.getLogger().debug("getKvnr: " + kvnr);
						clientFactory.getLogger().debug("getDocUniqueId: " + docUniqueId);
						// The query below needs all three values. If any is null the user is
						// alerted and the inherited beforeApplicationModule is never called, so
						// startup stops here.
						if(birthDate == null || kvnr == null ||docUniqueId == null) {
							Window.alert("There was a problem extracting the artifactId");
							return;
						}

						// add url parameter for artifact id
						ModuleUrlParameterParser.addParameters("?" + URL.encodeQueryString("action") + "=" + URL.encodeQueryString(ModuleRemoteAction.documentArtifact.name()) + "&" + 
								URL.encodeQueryString("kvnr") + "=" + URL.encodeQueryString(ModuleUrlParameterParser.createParameterValuePid(kvnr)) + "&" + 
								URL.encodeQueryString("dob") + "=" + URL.encodeQueryString(birthDate) + "&" + 								
								URL.encodeQueryString("docUniqueId") + "=" + URL.encodeQueryString(docUniqueId));

						// active and build application module afterwards
						HealthPortalEntryPoint.super.beforeApplicationModule(user);
					}
					else {
						// A null response also alerts and returns without calling the inherited
						// setup.
						Window.alert("There was a problem extracting the artifactId");
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					clientFactory.getLogger().debug("extractArtifactId-onFailure");
					// On RPC failure the same alert is shown and the inherited setup is not
					// called.
					Window.alert("There was a problem extracting the artifactId");
				}
			});
		}
		else {
			// Plain start: no artifact parameters are added before the application module is
			// built.
			super.beforeApplicationModule(user);
		}
	}

}
