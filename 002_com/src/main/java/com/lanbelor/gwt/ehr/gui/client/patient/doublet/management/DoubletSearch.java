/*
 * Provides a panel for querying potential duplicate patients. It is a four-row grid holding a
 * title, a query-mode combo, a patient-ID domain combo, a standard search filter and reset/search
 * buttons. The search button, redoSearch and search(request) all lead into doublettenSearch. That
 * method takes the patient data from the filter's request, optionally adds a PID carrying the
 * chosen domain, sets the chosen mode, and sends the query over RPC. The domain combo is filled
 * asynchronously by DomainsRequest. PotentialDuplicateQuery disables the controls and notifies
 * patientSearchListeners while a query runs, then shows any query error in a popup using the
 * language stored by changeLanguage.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.management;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.common.patient.AcknowledgementDetail;
import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_CodeSystem;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.patient.search.Search;
import com.lanbelor.gwt.ehr.gui.client.patient.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.patient.search.SearchFilterFactory;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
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

@SuppressWarnings("deprecation")
public class DoubletSearch extends Search implements LanguageChangeListener
{
  private Label labelHeaderPatientSearch = null;
  private Label labelDoublettenType = null;
  private Label labelDoublettenDomain = null;

  private SpiritTranslatableListBox comboDoublettenType = null;
  private SpiritTranslatableListBox comboDoublettenDomain = null;

  /**
   * Filter built by SearchFilterFactory; its current arguments supply the patient part of each
   * duplicate query.
   */
  private SearchFilter search = null;

  private Button buttonPatientSearch = null;
  private Button buttonPatientSearchReset = null;

  /**
   * Single optional observer of query-mode changes; null means nobody is notified.
   */
  private DoubletTypeListener listener = null;

  /**
   * Both set only by changeLanguage and read by the error popup, so they stay null until the first
   * language callback arrives.
   */
  private HasDirection.Direction direction = null;
  private LanguageProperties languageProperties = null;

  public DoubletSearch(BasicConfiguration basicConfiguration, Configuration portalConfiguration) throws Exception
  {
    super();
    // Four rows, one column: title, combos, filter and buttons, filled at rows 0 to 3 below.
    resize(4, 1);
    setCellSpacing(0);
    setCellPadding(0);
    setSize("1024px", "1");

    // Placeholder texts here and on the buttons are replaced once changeLanguage runs.
    labelHeaderPatientSearch = new Label("Patientsearch");
    labelHeaderPatientSearch.setStyleName("label_title");
    Grid headerGrid = EhrConstants.createTitleGrid();
    headerGrid.setWidget(0, 0, labelHeaderPatientSearch);

    Grid doublettenGrid = new Grid(2, 2);
    labelDoublettenType = new Label("Type:");
    labelDoublettenType.setStyleName("label_normal_bold");
    labelDoublettenDomain = new Label("Domain:");
    labelDoublettenDomain.setStyleName("label_normal_bold");

    List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
    // The blank first entry means "no mode": both the change handler and doublettenSearch skip an
    // empty value, so the request then carries no duplicate type.
    items.add(new SpiritListBoxItem("", "", null));
    // Each value is the enum's toString, which is later parsed back with DblMngQueryMode.valueOf,
    // so it must match a constant name.
    items.add(new SpiritListBoxItem(DblMngQueryMode.DBLMNG_QUERY_MODE__ALL_PAT.toString(), DblMngQueryMode.DBLMNG_QUERY_MODE__ALL_PAT.toString(), null));
    items.add(new SpiritListBoxItem(DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT.toString(), DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT.toString(), null));
    items.add(new SpiritListBoxItem(DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT.toString(), DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT.toString(), null));

    comboDoublettenType = new SpiritTranslatableListBox("doublettenType", false, items);

    comboDoublettenType.setWidth("400px");
    comboDoublettenType.addChangeHandler(new ChangeHandler()
    {
      @Override
      public void onChange(ChangeEvent event)
      {
        // The listener is told only about a real mode, never about the blank entry.
        if ((listener != null) &&
            (comboDoublettenType.getSelectedValue() != null) && (comboDoublettenType.getSelectedValue().length() != 0))
        {
          listener.onDoublettenTypeChange(DblMngQueryMode.valueOf(comboDoublettenType.getSelectedValue()));
        }
      }
    });

    // Starts empty; _fillComboBox only sends the request, and items appear when
    // DomainsRequest.onSuccess runs, so until then no domain filter can be chosen.
    comboDoublettenDomain = new SpiritTranslatableListBox();
    _fillComboBox();
    comboDoublettenDomain.setWidth("400px");

    doublettenGrid.setWidget(0, 0, labelDoublettenType);
    doublettenGrid.setWidget(0, 1, comboDoublettenType);
    doublettenGrid.setWidget(1, 0, labelDoublettenDomain);
    doublettenGrid.setWidget(1, 1, comboDoublettenDomain);
    doublettenGrid.getCellFormatter().setWidth(0, 0, "250");

    SearchFilterFactory searchFactory = new SearchFilterFactory(basicConfiguration, portalConfiguration);
    search = searchFactory.createStandardSearch();

    // Hands this panel to the filter.
    search.setSearch(this);

    buttonPatientSearch = new Button();
    buttonPatientSearch.setText("search Patient");
    buttonPatientSearch.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // A null argument set from the filter is ignored by doublettenSearch, so nothing is sent.
        doublettenSearch(search.getSearchArguments());
      }
    });

    buttonPatientSearchReset = new Button();
    buttonPatientSearchReset.setText("reset");
    buttonPatientSearchReset.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // Clears only the filter arguments; both combos keep their selections.
        searchReset();
      }
    });

    Grid searchButtonGrid = EhrConstants.createControlGrid(2);
    searchButtonGrid.setWidget(0, 0, buttonPatientSearchReset);
    searchButtonGrid.setWidget(0, 1, buttonPatientSearch);

    setWidget(0, 0, headerGrid);
    setWidget(1, 0, doublettenGrid);
    setWidget(2, 0, search);
    setWidget(3, 0, searchButtonGrid);

    getCellFormatter().setHeight(0, 0, "30px");
    getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
  }

  /**
   * Receives the domain list and rebuilds the domain combo from it; a failure leaves the combo as
   * it was.
   */
  class DomainsRequest implements AsyncCallback<DomainsRsp>
  {
    public DomainsRequest()
    {
    }

    @Override
    public void onFailure(Throwable caught)
    {
    }

    @Override
    public void onSuccess(DomainsRsp result)
    {
      List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();

      // A null response or domain list leaves the combo untouched.
      if ((result == null) || (result.getDomains() == null))
      {
        return;
      }

      try
      {
        // Blank first entry so that "no domain" is the default selection.
        items.add(new SpiritListBoxItem("", "", null));

        for (EhrDomain dom : result.getDomains())
        {
          // Domains with ID type HC, SS or PI are never offered; a null ID type throws, is printed
          // below, and the items gathered so far are still installed.
          if (dom.getPatientIDType().equals("HC") || dom.getPatientIDType().equals("SS") || dom.getPatientIDType().equals("PI"))
          {
            continue;
          }

          // The value is the domain identifier, later sent as the PID authority universal ID in
          // doublettenSearch.
          items.add(new SpiritListBoxItem(dom.getDisplay(), dom.getDomain(), dom));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      comboDoublettenDomain.initListBox(items);
    }
  }

  /**
   * Sends the domain request wrapped in the portal callback chain and returns at once; the result
   * arrives in DomainsRequest.
   */
  private void _fillComboBox() throws Exception
  {
    DomainsRq domains_request = new DomainsRq();
    EhrRS_CodeSystem.Util.getInstance().getDomains(domains_request, new EhrRpcWrapper(domains_request, new EhrPortalCallback(new DomainsRequest())));
  }

  @Override
  public void setFocus()
  {
    search.setFocus();
  }

  /**
   * Replaces any earlier listener; only one is kept.
   */
  public void setDoublettenTypeListener(DoubletTypeListener listener)
  {
    this.listener = listener;
  }

  public void removeDoublettenTypeListener()
  {
    this.listener = null;
  }

  /**
   * Re-reads the filter's current arguments rather than repeating the previous request.
   */
  @Override
  public void redoSearch()
  {
    doublettenSearch(search.getSearchArguments());
  }

  @Override
  public void search(EhrPatientRq request)
  {
    doublettenSearch(request);
  }

  /**
   * Toggles every input and both buttons together; PotentialDuplicateQuery uses it to lock the
   * panel while a query is pending.
   */
  @Override
  public void setSearchEnabled(boolean enabled)
  {
    comboDoublettenType.setEnabled(enabled);
    comboDoublettenDomain.setEnabled(enabled);

    search.enableSearchArguments(enabled);

    buttonPatientSearchReset.setEnabled(enabled);
    buttonPatientSearch.setEnabled(enabled);
  }

  /**
   * Builds the duplicate query from the filter's patient data plus the two combo selections and
   * sends it.
   */
  private void doublettenSearch(EhrPatientRq request)
  {
    if (request == null)
    {
      return;
    }

    EhrPatientClientDto patient = request.getRequestData();

    DblMngQueryRq doublettenRequest = new DblMngQueryRq();
    doublettenRequest.setRequestData(patient);

    // With a domain selected, one extra PID carrying only that domain's ID is appended; a patient
    // with one PID thus goes out with two.
    if ((comboDoublettenDomain.getSelectedValue() != null) && (comboDoublettenDomain.getSelectedValue().length() != 0))
    {
      ArrayList<EhrPIDClientDto> existingPids = patient.getPid();

      // A patient without a PID list gets a new one so the domain filter can still be added.
      if (existingPids == null)
      {
        existingPids = new ArrayList<EhrPIDClientDto>();
      }

      EhrPIDClientDto patientIDFilter = new EhrPIDClientDto();

      EhrDomainClientDto patientIDDomain = new EhrDomainClientDto();
      patientIDDomain.setAuthUniversalID(comboDoublettenDomain.getSelectedValue());
      patientIDFilter.setDomain(patientIDDomain);

      existingPids.add(patientIDFilter);

      patient.setPid(existingPids);
    }

    // With the blank mode selected the duplicate type stays unset on the request.
    if ((comboDoublettenType.getSelectedValue() != null) && (comboDoublettenType.getSelectedValue().length() != 0))
    {
      doublettenRequest.setPotentialDuplicateType(DblMngQueryMode.valueOf(comboDoublettenType.getSelectedValue()));
    }

    // Creating PotentialDuplicateQuery runs its constructor before the call is made, so the
    // controls are disabled and onPdqQuery fires first.
    EhrRS_DblMng.Util.getInstance().queryPotentialDuplicatePatients(doublettenRequest, new EhrRpcWrapper(doublettenRequest, new EhrPortalCallback(new PotentialDuplicateQuery())));
  }

  @Override
  public void searchReset()
  {
    search.clearSearchArguments();
  }

  /**
   * Callback for one duplicate query; its constructor signals the start, and onFailure or
   * onSuccess re-enables the panel and forwards the outcome to patientSearchListeners.
   */
  @SuppressWarnings("hiding")
  public class PotentialDuplicateQuery implements AsyncCallback<EhrPatientRsp>
  {
    public PotentialDuplicateQuery()
    {
      setSearchEnabled(false);

      for (int i = 0; i < patientSearchListeners.size(); i++)
      {
        patientSearchListeners.get(i).onPdqQuery();
      }
    }

    @Override
    public void onFailure(Throwable caught)
    {
      // Re-enables the controls before telling listeners, so they can start a new search right
      // away.
      setSearchEnabled(true);

      for (int i = 0; i < patientSearchListeners.size(); i++)
      {
        patientSearchListeners.get(i).onPdqFailure(caught);
      }
    }

    @Override
    public void onSuccess(EhrPatientRsp result)
    {
      setSearchEnabled(true);

      // Every listener gets the response data, or null when the result itself is null, even when
      // the result also carries a query error.
      for (int i = 0; i < patientSearchListeners.size(); i++)
      {
        if (result == null)
        {
          patientSearchListeners.get(i).onPdqResult(null);
        }
        else
        {
          patientSearchListeners.get(i).onPdqResult(result.getResponseData());
        }
      }

      if (result == null)
      {
        return;
      }

      // The error popup appears only when both the result and its query error are present.
      QueryError error = result.getQueryError();

      if (error == null)
      {
        return;
      }

      String acode = error.getAckTypeCode();
      String rcode = error.getQueryResponseCode();
      String ccode = error.getClassCode();
      String mcode = error.getMoodCode();

      // Header followed by one line per acknowledgement detail, each from its toString.
      String detail = "AcknowledgementDetail: \n";
      List<AcknowledgementDetail> ackDetails = error.getAcknowledgementDetail();

      if (ackDetails != null)
      {
        for (AcknowledgementDetail ackDetail : ackDetails)
        {
          detail = detail + ackDetail.toString() + "\n";
        }
      }

      // Stays null without an error code, in which case the text "null" appears in that line of
      // the trace.
      String query_error_code = null;

      if (error.getQueryErrorCode() != null)
      {
        query_error_code = "Query Error Code: " + error.getQueryErrorCode().getCode();
        query_error_code = query_error_code + "\nQuery Error Code System: " + error.getQueryErrorCode().getCodeSystem();
      }

      // Assembles the codes, the optional error-code block and the detail lines into one text for
      // the popup.
      String trace = ("Acknowledgement Type Code: " + acode + "\n") +
          ("Query Response Code: " + rcode + "\n") +
          ("Class Code: " + ccode + "\n") +
          ("Mood Code: " + mcode + "\n\n") +
          (query_error_code + "\n\n") +
          (detail);

      // Uses the language and direction last stored by changeLanguage.
      new SpiritMessagePopup(true).showError("message.patient.search.error", trace, languageProperties, direction);
    }
  }

  /**
   * Translates this panel first, then forwards the change to the filter.
   */
  @Override
  public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
  {
    changeLanguage(direction, languageProperties);
    search.onLanguageChange(selectedLanguageCode, direction, languageProperties);
  }

  /**
   * Same order as onLanguageChange, for the first language delivery.
   */
  @Override
  public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
  {
    changeLanguage(direction, languageProperties);
    search.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
  }

  /**
   * Stores the language for later error popups and retranslates labels, buttons and the mode
   * combo; the domain combo is not retranslated.
   */
  private void changeLanguage(HasDirection.Direction direction, LanguageProperties language)
  {
    this.direction = direction;
    languageProperties = language;

    labelHeaderPatientSearch.setText(language.getString("doubletten.management.title"));
    labelDoublettenDomain.setText(language.getString("patient.data.domain") + ":");
    labelDoublettenType.setText(language.getString("doubletten.filter.query.type"));

    comboDoublettenType.changeLanguage(language);

    buttonPatientSearch.setText(language.getString("patient.button.search"));
    buttonPatientSearchReset.setText(language.getString("patient.button.search.reset"));
  }
}
