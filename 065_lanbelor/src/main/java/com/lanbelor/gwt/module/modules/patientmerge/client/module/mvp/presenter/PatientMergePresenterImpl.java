/*
 * Drives a patient-merge screen: it wires the view's search and merge actions to remote module
 * calls and shows the replies in the view, with a loading indicator and localized toast messages.
 * Setup runs in two steps: initializeInternal first hands the presenter to the view.
 * afterInitialized then registers the language handler, installs the action handlers and requests
 * the current language. A search sends a patient query and fills the view with the matching
 * patients. A merge sends the selected survivor and donor patients. For both calls, failures and
 * error responses show a toast instead of changing the displayed patients.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModule;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientmerge.PatientMergeModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.PatientMergeModule;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.PatientMergeView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialToast;

import java.util.List;

public class PatientMergePresenterImpl extends PresenterBase<PatientMergePresenter,PatientMergeView>
implements PatientMergePresenter
{
	public PatientMergePresenterImpl(final ModuleContext<PatientMergePresenter,SpiritGwtApplicationModuleConfig> moduleContext,final PatientMergeView view)
	throws Exception
	{
		super(moduleContext,view);
	}

	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback)
	{
		// Gives the view its presenter during the first stage; bind sets it again later.
		view.setPresenter(this);
		callback.onSuccess(true);
	}

	@Override
	public void afterInitialized(final AsyncCallback<Boolean> callback)
	{
		// bind runs before the language request is fired, so a provide event answering that
		// request already finds the handler registered.
		bind();
		init();
		eventBus.fireEvent(new LanguageRequestEvent(this));
		callback.onSuccess(true);
	}

	@Override
	protected PatientMergeModuleConfig getModuleClientConfig()
	{
		return (PatientMergeModuleConfig)super.getModuleClientConfig();
	}

	@Override
	public PatientMergeView getView()
	{
		return view;
	}

	@Override
	public void bind()
	{
		view.setPresenter(this);
		// Listens only for language events whose source is this presenter and forwards them to
		// onLanguageChange.
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE,this,new LanguageProvideEventHandler()
		{
			@Override
			public void onLanguageProvide(final LanguageProvideEvent event)
			{
				PatientMergePresenterImpl.this.onLanguageChange(event);
			}
		});
	}

	@Override
	public PatientMergeModule getModule()
	{
		return (PatientMergeModule)super.getModule();
	}

	@Override
	public void onFirstActivate()
	{

	}

	@Override
	public void onActivate()
	{

	}

	@Override
	public void onPassivate()
	{

	}

	protected void init()
	{
		view.setOnSearch(new ActionHandlerSimple()
		{
			@Override
			public void onAction()
			{
				clientFactory.getLogger().debug("onSearch");
				findPatients(view.getSearchParameter(),view.getSelectedPdqDestinations(),-1);
			}
		});

		view.setOnMerge(new ActionHandlerSimple()
		{
			@Override
			public void onAction()
			{
				clientFactory.getLogger().debug("onMerge");
				mergePatients();
			}
		});
	}

	/**
	 * Queries without destinations, so the request carries no PDQ consumer or PIX client, and the
	 * index is -1.
	 */
	public void findPatients(final EhrPatientClientDto patient)
	{
		findPatients(patient,null,-1);
	}

	/**
	 * A null patient returns before anything is sent. Only the first destination is used, whatever
	 * its list size: with three destinations, the request takes the PDQ consumer and PIX client of
	 * the first one, and that destination's label becomes the alias. destinationIndex does not
	 * choose a destination; it is only handed to the callback.
	 */
	public void findPatients(final EhrPatientClientDto patient,final List<PatientSearchDestination> destinations,final int destinationIndex)
	{
		if(patient==null) return;

		final PatientSearchDestination destination;

		if((destinations!=null) && !destinations.isEmpty())
		{
			destination = destinations.get(0);
		}
		else
		{
			destination = null;
		}

		final EhrPatientRq request = new EhrPatientRq();
		request.setRequestData(patient);
		String destinationAlias = null;

		if(destination!=null)
		{
			request.setPdqConsumer(destination.getPdqConsumer());
			request.setPixClient(destination.getPixClient());
			destinationAlias = destination.getLabel();
		}

		view.showLoading();
		// Creating PdqQueryCallback disables the view, so the view is locked before the query is
		// sent; EhrPortalCallback wraps it for the portal.
		EhrRS_PatientMergeGwtModule.Util.getInstance().queryForPatients(request,new EhrPortalCallback(new PdqQueryCallback(destinationAlias,destinationIndex)));
	}

	/**
	 * Handles a patient query reply and keeps the alias and index of the queried destination. The
	 * constructor disables the view, and both outcomes enable it again.
	 */
	public class PdqQueryCallback implements AsyncCallback<EhrPatientRsp>
	{
		private String pdqConsumerAlias = null;
		private int pdqConsumerIndex = -1;

		public PdqQueryCallback()
		{
			this(null,-1);
		}

		public PdqQueryCallback(final String pdqConsumerAlias, final int pdqConsumerIndex)
		{
			this.pdqConsumerAlias = pdqConsumerAlias;
			this.pdqConsumerIndex = pdqConsumerIndex;
			view.setEnabled(false);
		}

		@Override
		public void onFailure(final Throwable caught)
		{
			// A transport failure switches the view to its no-result state and also shows the
			// search-failed toast.
			view.hideLoading();
			view.showNoResult();
			view.setEnabled(true);

			MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("ModulePatientMerge.module.notification.search.failed"));
		}

		@Override
		public void onSuccess(final EhrPatientRsp result)
		{
			view.hideLoading();
			view.setEnabled(true);

			// Only a reply without reported errors replaces the displayed patients; a null reply
			// passes null patient data to the view.
			if(!UtilEhrResponseDetail.hasErrors(result))
			{
				if(result!=null)
				{
					view.setPatientData(result.getResponseData());
				}
				else
				{
					view.setPatientData(null);
				}
			}
			else
			{
				// An error reply leaves the current patient list as it was and shows the same
				// toast as a transport failure.
				MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("ModulePatientMerge.module.notification.search.failed"));
			}
		}
	}

	/**
	 * Takes the survivor and donor currently selected in the view.
	 */
	protected void mergePatients()
	{
		final EhrPatientClientDto patientSurvivor = view.getPatientSurvivor();
		final EhrPatientClientDto patientDonor = view.getPatientDonor();

		mergePatients(patientSurvivor,patientDonor);
	}

	protected void mergePatients(final EhrPatientClientDto patientSurvivor,final EhrPatientClientDto patientDonor)
	{
		// Both patients are required; otherwise the method only writes a debug log and the user
		// sees no message.
		if((patientSurvivor==null) || (patientDonor==null))
		{
			clientFactory.getLogger().debug("mergePatients - survivor or donor is null -> doing nothing");
			return;
		}

		clientFactory.getLogger().debug("mergePatients - merging now");

		final EhrMergePatientRq rqMergePatients = new EhrMergePatientRq();
		rqMergePatients.setSurvivorPat(patientSurvivor);
		rqMergePatients.setDonorPat(patientDonor);

		// Unlike a search, a merge shows loading but does not disable the view.
		view.showLoading();
		EhrRS_PatientMergeGwtModule.Util.getInstance().mergePatient(rqMergePatients,new EhrPortalCallback(new AsyncCallback<EhrPatientRsp>()
		{
			@Override
			public void onSuccess(final EhrPatientRsp rsp)
			{
				clientFactory.getLogger().debug("mergePatient onSuccess:");
				view.hideLoading();
				if(!UtilEhrResponseDetail.hasErrors(rsp))
				{
					MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("ModulePatientMerge.module.notification.merge.successful"));
					// The old data is cleared first, so after a successful merge the view shows
					// only the patients returned by the merge, or nothing if none are returned.
					view.clearData();
					if((rsp!=null) && (rsp.getResponseData()!=null))
					{
						view.setPatientData(rsp.getResponseData());
					}
				}
				else
				{
					// An error reply keeps the current view data and only shows the merge-failed
					// toast.
					MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("ModulePatientMerge.module.notification.merge.failed"));
				}
			}

			@Override
			public void onFailure(final Throwable throwable)
			{
				view.hideLoading();
				MaterialToast.fireToast(module.getModuleManager().getLanguage().getLanguageProperties().getString("ModulePatientMerge.module.notification.merge.failed"));
			}
		}));
	}
}
