/*
 * Shows GP data for a patient inside an embedded frame. initializeInternal injects styles, binds
 * the UiBinder template, and reads the base URL plus two identifier domains from the module
 * configuration. search is called by the presenter or by the search button. It picks the patient's
 * identifiers whose domain matches the configured ones and builds a query from them, the patient's
 * demographics and the optional date range. It then loads that query into the frame together with
 * the user's identity assertion. reset blanks the frame whenever no usable patient or NHS
 * identifier is present.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

@SuppressWarnings("nls")
public class GPDataViewImpl
		extends ViewBase<GPDataPresenter, ResourcesGPDataView>
		implements GPDataView
{
	private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

	interface GPDataViewImplUiBinder
			extends UiBinder<IsWidget, GPDataViewImpl>
	{
	}

	@UiField
	protected ResourcesGPDataView resources = null;

	@UiField
	public MaterialPanel rootPanel = null;

	@UiField
	public SpiritMaterialDatePicker startDate = null;

	@UiField
	public SpiritMaterialDatePicker endDate = null;

	@UiField
	public MaterialButton buttonSearch = null;

	@UiField
	public Frame gpDataFrame = null;

	/**
	 * Base URL and the two domain IDs come from the module configuration and stay null if it is
	 * absent or reading it throws.
	 */
	private String gpDataUrl = null;

	private String gpDataNHSDomainID = null;

	private String gpDataODSDomainID = null;

	/**
	 * Last patient passed to search, kept so the search button can rerun the query with newly
	 * chosen dates.
	 */
	private EhrPatientClientDto selectedPatient = null;

	public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		super((ResourcesGPDataView) GWT.create(ResourcesGPDataView.class), moduleContext);
	}

	@SuppressWarnings("unused")
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		resources = (ResourcesGPDataView) super.resources;
		// Styles are injected before the template is bound, so its widgets render with the view's
		// stylesheet loaded.
		resources.gss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		gpDataFrame.setSize("100%", "100%");

		try
		{
			GPDataModuleConfig config = getModuleClientConfig();
			if(config != null && config instanceof GPDataModuleConfig)
			{
				gpDataNHSDomainID = ((GPDataModuleConfig) config).getNhsDomainID();
				gpDataUrl = ((GPDataModuleConfig) config).getGPDataURL();
				gpDataODSDomainID = ((GPDataModuleConfig) config).getOdsDomainID();
			}
		}
		catch(Exception e)
		{
			// A failed configuration read is only logged; initialization still reports success
			// below, leaving the URL and domain IDs null.
			clientFactory.getLogger().error("setPresenter-error", e);
		}

		callback.onSuccess(true);
		// Neither date picker accepts a date after the current day.
		startDate.setDateMax(new Date());
		endDate.setDateMax(new Date());
	}

	@Override
	protected GPDataModuleConfig getModuleClientConfig()
	{
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}

	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event)
	{
		search(selectedPatient);
	}

	@Override
	public void search(EhrPatientClientDto patient)
	{
		// Stored before any check, so a later button click retries this patient even when this
		// call ends in reset.
		selectedPatient = patient;

		if(patient == null)
		{
			reset();
			return;
		}

		List<EhrPIDClientDto> patientIDs = patient.getPid();
		if(patientIDs == null || patientIDs.isEmpty())
		{
			reset();
			return;
		}

		EhrPIDClientDto nhsid = null;
		EhrPIDClientDto odsid = null;
		// A later identifier in the same domain replaces an earlier one; a domain equal to both
		// configured IDs counts as NHS because that branch is tested first.
		for(EhrPIDClientDto patientID : patientIDs)
		{
			String domainID = patientID.getDomain().getAuthUniversalID();
			if(domainID != null && domainID.equals(gpDataNHSDomainID))
			{
				nhsid = patientID;
			}
			else if(domainID != null && domainID.equals(gpDataODSDomainID))
			{
				odsid = patientID;
			}
		}

		// A null configured NHS domain never equals a domain ID, so in that case this branch is
		// always taken and the info window names the patient.
		if(nhsid == null)
		{
			reset();
			new SpiritMaterialWindowInfo("NHS ID missing",
					"Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!")
							.open();
			return;
		}

		String gpDataAccess = gpDataUrl;
		// The first parameter joins with '?' unless the base URL already has a query; a base
		// ending in ?a=1 gets &nhsId=..., so every later parameter can start with '&'.
		if(gpDataUrl.contains("?"))
		{
			gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		}
		else
		{
			gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		}

		if(odsid != null)
		{
			gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
		}

		if(patient.getBirthdate() != null)
		{
			gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
		}

		if(patient.getGivenName() != null)
		{
			gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
		}

		if(patient.getFamilyName() != null)
		{
			gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
		}

		if(patient.getSex() != null)
		{
			gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
		}

		// Each bound is sent as eight digits, year then month then day, and only when a date was
		// picked.
		DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
		if(startDate.getDate() != null)
		{
			gpDataAccess += "&start=" + URL.encode(dateFormater.format(startDate.getDate()));
		}

		if(endDate.getDate() != null)
		{
			gpDataAccess += "&end=" + URL.encode(dateFormater.format(endDate.getDate()));
		}

		// The presenter is cast to reach its module's user, whose base64 identity assertion goes
		// to UtilUrl.loadFrame under the name saml along with the built URL.
		String base64Saml = ((GPDataPresenter) presenter).getModule().getModuleManager().getUser()
				.getBase64IdentityAssertion();

		UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
	}

	@Override
	public void reset()
	{
		// about:blank empties the frame without loading any page.
		gpDataFrame.setUrl("about:blank");
	}
}
