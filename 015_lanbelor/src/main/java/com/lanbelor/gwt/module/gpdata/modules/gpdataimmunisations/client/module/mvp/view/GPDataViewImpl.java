/*
 * Implements that view as a single full-size frame. initializeInternal injects the styles, builds
 * the widget from the UI template and reads the base address and the NHS and ODS domain IDs from
 * the module config. search turns a patient into a query on that base address, so it relies on
 * initialization having run first. reset and every path in search that has no usable NHS ID blank
 * the frame instead.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

/**
 * Shows the patient's data in a frame whose query string carries the patient's NHS ID, optional
 * ODS ID and demographics; the user's identity assertion is posted in the request body.
 */
@SuppressWarnings({"unused"})
public class GPDataViewImpl
	extends ViewBase<GPDataPresenter, ResourcesGPDataView>
	implements GPDataView
{

	// GWT generates this binder, which builds the widget tree from the template and fills the
	// @UiField fields of the owner passed to createAndBindUi.
	interface GPDataViewImplUiBinder
		extends UiBinder<IsWidget, GPDataViewImpl>
	{
	}

	// Static, so a single generated binder serves every instance of the view.
	private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

	@UiField
	protected ResourcesGPDataView   resources = null;
	@UiField
	public MaterialPanel            rootPanel = null;
	@UiField
	public Frame gpDataFrame = null;

	// These three stay null if the config is absent or reading it throws, because nothing else
	// assigns them.
	private String gpDataUrl = null;
	private String gpDataNHSDomainID = null;
	private String gpDataODSDomainID = null;

	public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		super(GWT.create(ResourcesGPDataView.class), moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		resources = super.resources;
		// Injecting the stylesheet before the widget is built makes its classes apply when the
		// widget first appears.
		resources.gss()
			.ensureInjected();
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		gpDataFrame.setSize("100%", "100%");

		// A failure while reading the config is only logged; initialization still reports success.
		try
		{
			GPDataModuleConfig config = getModuleClientConfig();

			if (config != null && config instanceof GPDataModuleConfig)
			{
				gpDataNHSDomainID = config.getNhsDomainID();
				gpDataUrl = config.getGPDataURL();
				gpDataODSDomainID = config.getOdsDomainID();
			}
		}
		catch(Exception e)
		{
			clientFactory.getLogger()
				.error("setPresenter-error", e);
		}

		callback.onSuccess(true);

	}


	@Override
	protected GPDataModuleConfig getModuleClientConfig()
	{
		// The cast narrows the base config. If the module holds another config type, it throws
		// ClassCastException, which the catch in initializeInternal logs.
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}


	@Override
	public void search(EhrPatientClientDto patient)
	{
		if(patient==null)
		{
			reset();

			return;
		}

		List<EhrPIDClientDto> patientIDs = patient.getPid();

		if(patientIDs!=null && !patientIDs.isEmpty())
		{
			EhrPIDClientDto nhsid = null;
			EhrPIDClientDto odsid = null;

			// When several IDs share a domain, the last one wins. The NHS test runs first, so an
			// ID whose domain matches both configured values counts only as the NHS ID.
			for (EhrPIDClientDto patientID : patientIDs)
			{
				String domainID = patientID.getDomain().getAuthUniversalID();

				if(domainID!=null && domainID.equals(gpDataNHSDomainID))
				{
					nhsid = patientID;
				}
				else
				{
					if(domainID!=null && domainID.equals(gpDataODSDomainID))
					{
						odsid = patientID;
					}
				}
			}

			// Without an NHS ID the frame is cleared and an info window names the patient by
			// family and given name.
			if(nhsid==null)
			{
				reset();

				new SpiritMaterialWindowInfo("NHS ID missing", "Patient "+patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!").open();

				return;
			}

			String gpDataAccess = gpDataUrl;

			// The NHS ID opens the query or extends an existing one. A base of gp gives
			// gp?nhsId=123, and gp?a=1 gives gp?a=1&nhsId=123.
			if(gpDataUrl.contains("?"))
			{
				gpDataAccess+="&nhsId="+ URL.encodeQueryString(nhsid.getPatientID());
			}
			else
			{
				gpDataAccess+="?nhsId="+ URL.encodeQueryString(nhsid.getPatientID());
			}

			// A query already exists at this point, so each later parameter starts with an
			// ampersand.
			if(odsid!=null)
			{
				gpDataAccess+="&odsId="+ URL.encodeQueryString(odsid.getPatientID());
			}

			// Optional demographics are added only when present, and each value is query-encoded.
			if(patient.getBirthdate()!=null)
			{
				gpDataAccess+="&dob="+URL.encodeQueryString(patient.getBirthdate());
			}

			if(patient.getGivenName()!=null)
			{
				gpDataAccess+="&given="+URL.encodeQueryString(patient.getGivenName());
			}

			if(patient.getFamilyName()!=null)
			{
				gpDataAccess+="&family="+URL.encodeQueryString(patient.getFamilyName());
			}

			if(patient.getSex()!=null)
			{
				gpDataAccess+="&gender="+URL.encodeQueryString(patient.getSex());
			}

			// The identity assertion of the logged-in user is passed on (in the body of a POST) so
			// the framed page can identify the caller.
			String base64Saml =presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();

			UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);

			return;
		}

		// A patient with a null or empty ID list clears the frame without a message.
		reset();
	}

	@Override
	public void reset()
	{
		// Loading about:blank unloads the previously shown patient page.
		gpDataFrame.setUrl("about:blank");
	}
}
