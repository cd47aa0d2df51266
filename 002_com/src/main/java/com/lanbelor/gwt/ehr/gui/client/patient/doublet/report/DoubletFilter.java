/*
 * Builds a form for choosing duplicate-patient report criteria and turns the entries into a
 * DblMngRq. The form is a 12-row, two-column grid of labels and input widgets. The constructor
 * also starts a getDomains RPC, and its callback fills the domain list later. getFilter checks
 * that a report type and a query mode are chosen, showing an info popup and returning null if not.
 * Otherwise it copies names, patient ID, domain, dates, query mode and the configuration-filter
 * flag into the request. The language callbacks store the properties and text direction that
 * getFilter's popups use, and they relabel the widgets.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.report;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngRq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_CodeSystem;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePicker;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class DoubletFilter extends Grid implements LanguageChangeListener
{
	private Label labelFamilyName = null;
	private Label labeGivenName = null;
	private Label labelPatientId = null;
	private Label labelDomain = null;
	private Label labelFromDate = null;
	private Label labelTillDate = null;
	private Label labelQuery = null;
	private Label labelType = null;
	private Label labelHL7V3Style = null;
	private Label labelConfigurationFilter = null;
	
	private TextBox textFamilyName = null;
	private TextBox textGivenName = null;
	private TextBox textPatientId = null;
	private SpiritListBox comboDomainId = null;
	private SpiritDatePicker dateFrom = null;
	private SpiritDatePicker dateTo = null;
	private SpiritTranslatableListBox comboQuery = null;
	private RadioButton pair = null;
	private RadioButton detail = null;
	private RadioButton predefined = null;
	private CheckBox checkboxHL7V3Style = null;
	private CheckBox checkboxConfigurationFilter = null;
	
	public static final String ALL_PATIENTS = "doubletten.filter.all.patients";
	public static final String ALL_DOUBLETTE_AND_MERGE_PATIENTS = "doubletten.filter.all.doublette.merge.patients";
	private static final String ONLY_DOUBLETTE_PATIENTS = "doubletten.filter.only.doublette.patients";
	private static final String ONLY_MERGE_PATIENTS = "doubletten.filter.only.merge.patients";
	
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	public DoubletFilter() throws Exception
	{
		// Rows 0–7 and 10–11 hold label/field pairs; rows 8 and 9 hold only the detail and
		// predefined radio buttons below the pair button, so their label cells stay empty.
		super(12, 2);
		
		// Setting the width of the first label cell sizes the whole label column, because a table
		// column takes the width of its widest cell.
		getCellFormatter().setWidth(0, 0, "250");
		
		// These English texts are shown only until changeLanguage replaces each one with a string
		// looked up from the language properties.
		labelFamilyName = new Label("Family Name:");
		labelFamilyName.setStyleName("label_normal_bold");
		labeGivenName = new Label("Given Name:");
		labeGivenName.setStyleName("label_normal_bold");
		labelPatientId = new Label("Patient ID:");
		labelPatientId.setStyleName("label_normal_bold");
		labelDomain = new Label("Domain: *");
		labelDomain.setStyleName("label_normal_bold");
		labelFromDate = new Label("From:");
		labelFromDate.setStyleName("label_normal_bold");
		labelTillDate = new Label("To:");
		labelTillDate.setStyleName("label_normal_bold");
		labelQuery = new Label("Query type: *");
		labelQuery.setStyleName("label_normal_bold");
		labelType = new Label("Report type: *");
		labelType.setStyleName("label_normal_bold");
		labelHL7V3Style = new Label("useHL7V3Style: ");
		labelHL7V3Style.setStyleName("label_normal_bold");
		labelConfigurationFilter = new Label("configurationFilter: ");
		labelConfigurationFilter.setStyleName("label_normal_bold");
		
		textFamilyName = new TextBox();
		textFamilyName.setWidth("400px");
		textGivenName = new TextBox();
		textGivenName.setWidth("400px");
		textPatientId = new TextBox();
		textPatientId.setWidth("400px");
		
		comboDomainId = new SpiritListBox();
		// This only starts the RPC; the combo stays empty until DomainsRequest.onSuccess runs,
		// which happens after the constructor has returned.
		_fillComboBox();
		comboDomainId.setWidth("400px");
		
		dateFrom = new SpiritDatePicker(false, false, false);
		
		dateTo = new SpiritDatePicker(false, false, false);
		
		// The leading blank item lets the query start unselected. Every other item pairs a
		// translation key with the string form of a DblMngQueryMode constant, and getFilter passes
		// that string back to valueOf.
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		items.add(new SpiritListBoxItem("", "", null));
		items.add(new SpiritListBoxItem(ALL_PATIENTS, DblMngQueryMode.DBLMNG_QUERY_MODE__ALL_PAT + "", null));
		items.add(new SpiritListBoxItem(ALL_DOUBLETTE_AND_MERGE_PATIENTS, DblMngQueryMode.DBLMNG_QUERY_MODE__DBL_AND_MRGPAT + "", null));
		items.add(new SpiritListBoxItem(ONLY_DOUBLETTE_PATIENTS, DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT + "", null));
		items.add(new SpiritListBoxItem(ONLY_MERGE_PATIENTS, DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT + "", null));
		comboQuery = new SpiritTranslatableListBox("queryMode", false, items);
		comboQuery.setWidth("400px");
		
		// All three buttons share the group name "export", so at most one can be selected; none is
		// selected at first, which is why getFilter checks for this.
		pair = new RadioButton("export", "Pair report");
		pair.setStyleName("label_normal");
		detail = new RadioButton("export", "Detail report");
		detail.setStyleName("label_normal");
		predefined = new RadioButton("export", "Predefined report");
		predefined.setStyleName("label_normal");
		
		// This flag is read only through isUseHL7v3Style and is not copied into the request built
		// by getFilter.
		checkboxHL7V3Style = new CheckBox();
		
		checkboxConfigurationFilter = new CheckBox();
		
		setWidget(0, 0, labelFamilyName);
		setWidget(1, 0, labeGivenName);
		setWidget(2, 0, labelPatientId);
		setWidget(3, 0, labelDomain);
		setWidget(4, 0, labelFromDate);
		setWidget(5, 0, labelTillDate);
		setWidget(6, 0, labelQuery);
		setWidget(7, 0, labelType);
		setWidget(10, 0, labelHL7V3Style);
		setWidget(11, 0, labelConfigurationFilter);
		
		setWidget(0, 1, textFamilyName);
		setWidget(1, 1, textGivenName);
		setWidget(2, 1, textPatientId);
		setWidget(3, 1, comboDomainId);
		setWidget(4, 1, dateFrom);
		setWidget(5, 1, dateTo);
		setWidget(6, 1, comboQuery);
		setWidget(7, 1, pair);
		setWidget(8, 1, detail);
		setWidget(9, 1, predefined);
		setWidget(10, 1, checkboxHL7V3Style);
		setWidget(11, 1, checkboxConfigurationFilter);
	}
	
	/**
	 * Receives the domains RPC reply. A failure is ignored, which leaves the domain combo empty.
	 */
	class DomainsRequest implements AsyncCallback<DomainsRsp>
	{
		public DomainsRequest()
		{}
		
		@Override
		public void onFailure(Throwable caught)
		{}
		
		@Override
		public void onSuccess(DomainsRsp result)
		{
			List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
			
			// When either the reply or its domain list is null, the combo is never initialised.
			if (result != null && result.getDomains() != null)
			{
				try
				{
					// A blank first entry means no domain is preselected. Each real entry carries
					// the display text, the domain value and the EhrDomain itself.
					items.add(new SpiritListBoxItem("", "", null));
					// Health care ID domains are not offered for selection
					for (EhrDomain dom : result.getDomains())
					{
						if (!dom.hasType(Domain.DomainType.HC_ID))
							items.add(new SpiritListBoxItem(dom.getDisplay(), dom.getDomain(), dom));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// This runs even after a caught exception, so the combo receives whatever items
				// were collected before the failure.
				comboDomainId.initListBox(items);
			}
		}
	}
	
	private void _fillComboBox()
			throws Exception
	{
		DomainsRq domains_request = new DomainsRq();
		
		// DomainsRequest is wrapped twice: first in EhrPortalCallback, then in EhrRpcWrapper,
		// which also receives the request object.
		EhrRS_CodeSystem.Util.getInstance().getDomains(domains_request, new EhrRpcWrapper<DomainsRsp>(domains_request, new EhrPortalCallback<DomainsRsp>(new DomainsRequest())));
	}
	
	/**
	 * Returns null after an info popup if no report type is chosen or the query combo yields null;
	 * otherwise builds a new request. The popups use the language and direction saved by the
	 * language callbacks, so they are still null if no callback has run yet.
	 */
	public DblMngRq getFilter()
	{
		if (!isPairReport() && !isDetailReport() && !isPredefinedReport())
		{
			new SpiritMessagePopup(true).showInfo("message.doubletten.select.report", null, language, direction);
			return null;
		}
		
		if (comboQuery.getSelectedValue() == null)
		{
			new SpiritMessagePopup(true).showInfo("message.doubletten.select.query", null, language, direction);
			return null;
		}
		
		DblMngRq request = new DblMngRq();
		
		EhrPatientClientDto patient = new EhrPatientClientDto();
		
		// Empty text boxes leave the name fields unset rather than setting them to empty strings.
		if (textFamilyName.getText().length() != 0)
		{
			patient.setFamilyName(textFamilyName.getText());
		}
		
		if (textGivenName.getText().length() != 0)
		{
			patient.setGivenName(textGivenName.getText());
		}
		
		// Exactly one PID is always added, even when the patient ID box is empty. Its domain's
		// universal ID is whatever value the domain combo returns.
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		
		if (textPatientId.getText().length() != 0)
		{
			pid.setPatientID(textPatientId.getText());
		}
		
		String domain_id = comboDomainId.getSelectedValue();
		
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(domain_id);
		
		pid.setDomain(domain);
		pids.add(pid);
		patient.setPid(pids);
		
		request.setPatFilter(patient);
		
		// Each end of the date range is set only if a date was picked, so either end may stay
		// open.
		if (dateFrom.getDate() != null)
		{
			request.setDublTimeFrom(dateFrom.getDate());
		}
		
		if (dateTo.getDate() != null)
		{
			request.setDublTimeTo(dateTo.getDate());
		}
		
		String query = comboQuery.getSelectedValue();
		if (query == null)
			query = "";
		
		// The mode comes from the selected item's value string. For example, the item built from
		// DBLMNG_QUERY_MODE__ALL_PAT + "" yields that string, which valueOf maps back to the
		// constant.
		request.setQueryMode(DblMngQueryMode.valueOf(query));
		
		// Only the configuration-filter flag goes into the request; the HL7V3 style checkbox does
		// not.
		request.setFilterCfgActive(checkboxConfigurationFilter.getValue());
		
		return request;
	}
	
	/**
	 * The three report-type queries read the shared radio group, so at most one of them returns
	 * true.
	 */
	public boolean isPairReport()
	{
		return pair.getValue();
	}
	
	public boolean isDetailReport()
	{
		return detail.getValue();
	}
	
	public boolean isPredefinedReport()
	{
		return predefined.getValue();
	}
	
	/**
	 * Callers read this flag separately, because getFilter leaves it out of the request.
	 */
	public boolean isUseHL7v3Style()
	{
		return checkboxHL7V3Style.getValue();
	}
	
	/**
	 * Saves the direction and relabels the form. It then forwards the change to the two date
	 * pickers and the query combo so they update their own texts; the domain combo and the text
	 * boxes are not forwarded.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		this.direction = direction;
		changeLanguage(mainLanguageProperties);
		
		dateFrom.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		dateTo.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		comboQuery.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * Runs the same steps as onLanguageChange, but calls each child widget's initial-receive
	 * method instead.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		this.direction = direction;
		changeLanguage(mainLanguageProperties);
		
		dateFrom.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		dateTo.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		comboQuery.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * Saves the properties for getFilter's popups, then replaces every label and radio text. Only
	 * the patient ID, domain and date labels get a colon appended; the others use the looked-up
	 * string unchanged. The asterisks in the initial labels therefore stay only if the looked-up
	 * strings contain them.
	 */
	private void changeLanguage(LanguageProperties language)
	{
		this.language = language;
		
		pair.setText(language.getString("doubletten.filter.pair"));
		detail.setText(language.getString("doubletten.filter.detail"));
		predefined.setText(language.getString("doubletten.filter.predefined"));
		
		labelFamilyName.setText(language.getString("patient.data.surname"));
		labeGivenName.setText(language.getString("patient.data.givenname"));
		labelPatientId.setText(language.getString("patient.data.patient.id") + ":");
		labelDomain.setText(language.getString("patient.data.domain") + ":");
		labelFromDate.setText(language.getString("report.from") + ":");
		labelTillDate.setText(language.getString("report.till") + ":");
		labelQuery.setText(language.getString("doubletten.filter.query.type"));
		labelType.setText(language.getString("doubletten.filter.report.type"));
		labelHL7V3Style.setText(language.getString("doubletten.filter.useHL7V3Style"));
		labelConfigurationFilter.setText(language.getString("doubletten.filter.configurationFilter"));
	}
}
