/*
 * Drives the a2r2 audit view. Construction binds the view, subscribes to language replies and
 * requests the current language. Each reply stores that language, reloads the healthcare facility
 * type scheme set and notifies the view. queryA2R2 fetches the current user's audit events, keeps
 * those matching the module config's action filter and hands them to the view as A2R2TableRows
 * built from the latest language and scheme set. Both of these fields start as null, so rows built
 * before the replies arrive get null.
 */
package com.lanbelor.gwt.module.a2r2.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRsp;
import com.lanbelor.ehr.base.plugin.a2r2client.gwt.remoting.client.EhrRS_A2R2Client;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.a2r2.client.gui.A2R2TableRow;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.A2R2View;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2ModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterAction;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterItem;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.List;

public class A2R2PresenterImpl extends PresenterBase<A2R2Presenter, A2R2View> implements A2R2Presenter {


	/** FIELDS **/

	private SchemeSet healthcareFacilityTpyeCode = null;

	/**
	 * Holds the last language event received. It is null until the first LanguageProvideEvent
	 * arrives and is passed into every table row.
	 */
	private LanguageProvideEvent language = null;

	/**
	 * Typed copy of the view, returned by getView and used by every callback.
	 */
	private A2R2View view = null;

	/** METHODS **/

	public A2R2PresenterImpl(
			final EventBus eventBus,
			final Module<A2R2Presenter> a2r2Module,
			SpiritGwtApplicationModuleConfig config,
			final A2R2View view) throws Exception {

		super(eventBus, a2r2Module, config, view);

		this.view = view;

		// bind reads this.view, so it must run after the assignment above; otherwise setPresenter
		// would be called on a null view.
		bind ();

		// The provided language is used to load the healthcare facility type codes
			eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this,
					new LanguageProvideEventHandler() {

						// The handler is added before the LanguageRequestEvent is fired at the end
						// of the constructor, so a reply sent during that fire call is not missed.
						@Override
						public void onLanguageProvide(LanguageProvideEvent event) {

							// Remember the current language
							language = event;

							// Each language change starts a new scheme set fetch. Until that fetch
							// completes, new rows keep getting the previous scheme set.
							getHealthcareFacilities(language.getLanguageCode());

							if (view != null){
								view.onLanguageChange(event);
							}
						}
					});

			// Get the language
			eventBus.fireEvent(new LanguageRequestEvent(this));
	}


	@Override
	public A2R2View getView(){
		return (this.view);
	}

	@Override
	public void bind () throws Exception {
		view.setPresenter (this);
	}

	@Override
	public void onFirstActivate () {
		if (view != null){
			// Only the first activation triggers a search. onActivate does nothing, so later
			// activations start no new search.
			view.search();
		}
	}

	@Override
	public void onActivate () {
	}
	@Override
	public void onPassivate () {
	}

	@Override
	public void queryA2R2(A2R2ClientQueryAuditEventsRq queryParameter) {
		// The loader is switched off on each way out: a non-null result, a null result or a
		// failure.
		MaterialLoader.progress(true);
		EhrRS_A2R2Client.Util.getInstance().queryAuditEventsOfCurrentUser(queryParameter,
				new AsyncCallback<A2R2ClientQueryAuditEventsRsp>() {

			@Override
			public void onSuccess(A2R2ClientQueryAuditEventsRsp queryResult) {
				if (queryResult != null){
					MaterialLoader.progress(false);
					List<AuditEventClientDto> audits = queryResult.getQueryResponse().getAuditEvents();
					List<A2R2TableRow> a2r2TableRows = new ArrayList<A2R2TableRow>();
					List<Integer> eventTypeList = new ArrayList<Integer>();

					// Get moduleClientConfig for filter criterias
					SpiritGwtApplicationModuleConfig config = getModule().getModuleClientConfig();
					// A null config skips filtering and leaves eventTypeList empty, so every audit
					// is shown. Only items keyed general.filter.action count. Action types of *
					// add nothing, and other types are parsed into Integers, so a non-numeric type
					// throws NumberFormatException, which the CodeSystemException handler does not
					// catch.
					if (config != null){
						try {

							A2R2SearchResultFilter a2r2SearchResultFilter = ((com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2ModuleConfig) config).getA2R2SearchResultFilter();
							// Here it will be checked whether the criteria A2R2SearchResultFilterAction and EventTypeCode are present
							List<A2R2SearchResultFilterItem> a2r2SearchResultFilterItems = a2r2SearchResultFilter.getA2R2SearchResultFilterItems();
							for (A2R2SearchResultFilterItem a2r2SearchResultFilterItem : a2r2SearchResultFilterItems) {
								if (a2r2SearchResultFilterItem.getKey().equals("general.filter.action")){
									List<A2R2SearchResultFilterAction> a2r2SearchResultFilterActions = a2r2SearchResultFilterItem.getA2R2SearchResultFilterActions();
									for (A2R2SearchResultFilterAction a2r2SearchResultFilterAction : a2r2SearchResultFilterActions) {
										if (!a2r2SearchResultFilterAction.getEventType().equals("*") ){
											eventTypeList.add(new Integer(a2r2SearchResultFilterAction.getEventType()));
										}
									}
								}
							}

						} catch (CodeSystemException e) {
							e.printStackTrace();
						}
					}

					// Add only audit records with the criteria from module config
					for (AuditEventClientDto audit : audits) {
							// Example: actions *, 3 and 7 give [3, 7], so an audit of event type 3
							// is kept and one of type 5 is dropped. Actions that are all * give an
							// empty list, and every audit is kept.
							if (eventTypeList.isEmpty()){
								a2r2TableRows.add(new A2R2TableRow(audit, ((A2R2ModuleConfig)getModule().getModuleClientConfig()),
										healthcareFacilityTpyeCode, language));
							}else{
								if (eventTypeList.contains(audit.getEventType())){
									a2r2TableRows.add(new A2R2TableRow(audit, ((A2R2ModuleConfig)getModule().getModuleClientConfig()),
											healthcareFacilityTpyeCode, language));
								}
							}
					}

					view.setA2R2QueryResult(a2r2TableRows);

				} else{
					// A null response only stops the loader; the view is not called.
					GWT.log("query Result is empty!");
					MaterialLoader.progress(false);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// Failures are only logged and the loader stopped; the view is not called.
				GWT.log("Somewthing went wrong!",e);
				MaterialLoader.progress(false);
			}
		});
	}

	@Override
	public void queryHPD(AuditEventClientDto a2r2Audit) {

	}

	/**
	 * Requests the HealthcareFacilityTypeCode scheme set from the XdsCodes definition in the given
	 * language. On success the first returned scheme set replaces the field; an empty result or a
	 * failure leaves the earlier value in place.
	 */
	private void getHealthcareFacilities (String language) {

		CSDefinition csDef = CSDefinition.XdsCodes;
		String[] schemeSetKeys = {"HealthcareFacilityTypeCode"};
		java.util.Map<String, String> codeKeys = null;
		EhrRS_ValueSet.Util.getInstance().getSchemeSet(new SchemeSetRq (csDef, null, schemeSetKeys, codeKeys, language),
				new EhrPortalCallback<SchemeSetRsp>(new AsyncCallback<SchemeSetRsp> (){

					@Override
					public void onFailure(Throwable caught) {

					}

					@Override
					public void onSuccess(SchemeSetRsp result) {
							if(result != null && !result.getSchemeSet().isEmpty()){
								healthcareFacilityTpyeCode = result.getSchemeSet().get(0);
							}
					}
		}));
	}
}
