/*
 * Shows an externally served data page for a patient inside a frame. initializeInternal builds the
 * widgets from the UI template and copies the base URL and two domain IDs from the module config.
 * search later uses those values to pick out the patient's IDs and build the query string, and
 * reset blanks the frame. Each early return in search calls reset first, so the frame never keeps
 * the previous patient's page.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.view;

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
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView
{
	protected @UiField ResourcesGPDataView resources = null;
	
	@UiField public MaterialPanel rootPanel = null;
	@UiField public Frame gpDataFrame = null;
	
	/**
	 * These three stay null if the config is missing or reading it throws.
	 */
	private String gpDataUrl = null;
	private String gpDataNHSDomainID = null;
	private String gpDataODSDomainID = null;
	
	interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl> {}

	private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);	

	public GPDataViewImpl(final ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		super(GWT.<ResourcesGPDataView> create(ResourcesGPDataView.class), moduleContext);
	}
	
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		resources = super.resources;
		// Styles are injected before the template creates the widgets that use them.
		resources.gss().ensureInjected();

		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// Makes the frame fill its container.
		gpDataFrame.setSize("100%", "100%");

		try
		{
			final GPDataModuleConfig config = getModuleClientConfig();
			if (config != null && config instanceof GPDataModuleConfig)
			{
				gpDataNHSDomainID = config.getNhsDomainID();
				gpDataUrl = config.getGPDataURL();
				gpDataODSDomainID = config.getOdsDomainID();
			}
		}
		catch (Exception e)
		{
			// The error is only logged; initialization still reports success, and the URL and
			// domain IDs stay null.
			clientFactory.getLogger().error("setPresenter-error", e);
		}
		
		callback.onSuccess(true);
	}
	
	@Override
	protected GPDataModuleConfig getModuleClientConfig()
	{
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}
	
	@Override
	public void search(EhrPatientClientDto patient)
	{
		if (patient == null)
		{
			reset();
			return;
		}
		
		List<EhrPIDClientDto> patientIDs = patient.getPid();
		if (patientIDs == null || patientIDs.isEmpty())
		{
			reset();
			return;
		}
		
		// If several IDs share a domain, the loop keeps the last one. An ID that matches the NHS
		// domain is never also taken as the ODS one. If a domain setting is null, equals(null) is
		// false, so no ID matches that domain.
		EhrPIDClientDto nhsid = null;
		EhrPIDClientDto odsid = null;
		for (EhrPIDClientDto pid : patientIDs)
		{
			String id = pid.getDomain().getAuthUniversalID();
			if (id != null && id.equals(gpDataNHSDomainID))
				nhsid = pid;
			else if (id != null && id.equals(gpDataODSDomainID))
				odsid = pid;
		}
		
		// Only the NHS ID is required; the ODS ID and the personal fields are optional.
		if (nhsid == null)
		{
			reset();
			new SpiritMaterialWindowInfo("NHS ID missing", "Patient " 
					+ patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!").open();
			return;
		}
		
		// Example: a base URL without '?' and NHS ID 123 gives base?nhsId=123, while a base that
		// already has a query gets &nhsId=123 instead. Because nhsId always comes first, every
		// later parameter starts with '&'. Each value is query-encoded.
		String gpDataAccess = gpDataUrl;
		if (gpDataUrl.contains("?"))
			gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		else
			gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		
		if (odsid != null)
			gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
		
		if (patient.getBirthdate() != null)
			gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
		if (patient.getGivenName() != null)
			gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
		if (patient.getFamilyName() != null)
			gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
		if (patient.getSex() != null)
			gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
		
		// The user's base64 identity assertion is passed to loadFrame under the name saml,
		// together with the built URL.
		final String base64Saml = presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion(); 
		
		UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
	}
	
	@Override
	public void reset()
	{
		// about:blank empties the frame without requesting any server page.
		gpDataFrame.setUrl("about:blank");
	}
}
