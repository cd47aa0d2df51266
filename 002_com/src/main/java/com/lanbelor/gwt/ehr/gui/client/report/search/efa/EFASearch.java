/*
 * Builds the EFA folder search form: a time frame picker, a folder code list and reset/search
 * buttons laid out in a three-row grid. Configuration decides the status filter, a maximum
 * look-back period and whether history is requested. The configured EFA type code is resolved
 * asynchronously and appended to the code list of each folder query built after it has been
 * resolved. A search turns the form values into folder query arguments and sends them through the
 * XDS consumer service for the patient given to setPatientData. Start, failure and results are
 * reported to the registered ReportSearchListeners, and the buttons are disabled while a request
 * is outstanding; document history queries follow the same callback path.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolder;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.TimeFramePicker;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EFASearch extends Grid implements LanguageChangeListener {

    /**
     * member
     */
    private boolean approvedSearch = true;
    /**
     * Both status flags default to true; when both end up true or both false, no status filter is
     * sent.
     */
    private boolean deprecatedSearch = true;
    /**
     * Passed as the include-history flag on every query sent through search.
     */
    private boolean isOutsideCriteriaInfoIcon = false;
    /**
     * Null until the lookup list has finished initializing, and stays null if the configured code
     * is not found.
     */
    private IHEClassificationClientDto efaTypeCode = null;

    private Label labelEFASearch = null;
    private Label labelDateSearch = null;
    private Label labelTypeCode = null;

    private TimeFramePicker timeFrame = null;
    private SpiritValueSetListBox comboEFAFolderCode = null;
    private Button buttonReportSearch = null;
    private Button buttonReportSearchReset = null;

    private EhrPatientClientDto patientDto = null;
    /**
     * Stays null when the setting cannot be read; null or a value of zero or less means no
     * look-back limit.
     */
    private Integer searchLastDays = null;

    /*
     * Listener
     */
    private List<ReportSearchListener> reportSearchListeners = new ArrayList<ReportSearchListener>();

    public EFASearch(Configuration portalConfiguration, SpiritUserClientDto[] organizationalUnits) throws Exception {
        super(3, 1);
        setCellSpacing(0);
        setCellPadding(0);
        setSize("1024px", "1");

        // Read the search parameters from the portal configuration
        try {
            // The three reads share one try block, so a failure leaves this read and the later
            // ones at their defaults.
            approvedSearch = portalConfiguration.getBooleanValue(new String[] { "Document Search", "General" }, "Search approved documents");
            deprecatedSearch = portalConfiguration.getBooleanValue(new String[] { "Document Search", "General" }, "Search deprecated documents");
            isOutsideCriteriaInfoIcon = portalConfiguration.getBooleanValue(new String[] { "Document Search", "Display Options" }, "Outside Criteria Document");
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Read outside any try block, so a configuration error here propagates out of the
        // constructor.
        final String ecrTypeCode = portalConfiguration.getStringValue(new String[] { "Document Search", "General" }, "EFA TypeCode");

        /*
         * This 'combo' is used to resolve the configured EFA TypeCode into its coded concept.
         * The lookup may return null if the code is not configured.
         */
        final SpiritValueSetListBox comboFolderTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.FolderCodes);
        // Resolution happens only in this callback; searches built before it fires carry no EFA
        // type code.
        comboFolderTypeCode.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
            public void onInitializationFinished(Collection<SpiritListBoxItem> listBoxItems) {
                // Resolve the configured type code as coded concept object,
                // it is added to the code list of the folder query
                efaTypeCode = (IHEClassificationClientDto)comboFolderTypeCode.getObject(ecrTypeCode);
                if(efaTypeCode == null) {
                    new SpiritMessagePopup(true).showError("Please configure EFA TypeCode! Configuration 'EllaLin - Client - Document Search - General - Document Search Codes' select value for 'Case record'");
                }
            }
        });
        // The lookup box is never added to the layout, so it is loaded in English whatever the
        // user's language is.
        comboFolderTypeCode.changeLanguage("en");      

        // title labels and headers
        labelEFASearch = new Label("Document search");
        labelEFASearch.setStyleName("label_title");
        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelEFASearch);

        // Date / Folderart
        labelDateSearch = new Label("Zeitraum:");
        labelDateSearch.setStyleName("label_normal_bold");
        timeFrame = new TimeFramePicker();

        labelTypeCode = new Label("Type Code:");
        labelTypeCode.setStyleName("label_normal_bold");
        comboEFAFolderCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.EFAFolderCodes, null, true);
        comboEFAFolderCode.setWidth("400px");

        try {
            // Number of days back from today that a search may reach; it is applied in
            // getSearchParameter.
            searchLastDays = portalConfiguration.getIntValue(new String[] { "Document Search", "General" }, "DateRange");
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Layout
        {
            final Grid gridMainSearch = new Grid(3,2);
            gridMainSearch.getCellFormatter().setWidth(0, 0, "250");
            gridMainSearch.setWidget(0, 0, labelDateSearch);
            gridMainSearch.setWidget(0, 1, timeFrame);
            gridMainSearch.setWidget(1, 0, labelTypeCode);
            gridMainSearch.setWidget(1, 1, comboEFAFolderCode);

            // search buttons
            buttonReportSearchReset = new Button();
            buttonReportSearchReset.setText("reset");
            buttonReportSearchReset.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    searchReset();
                }
            });
            buttonReportSearch = new Button();
            buttonReportSearch.setText("suchen");
            buttonReportSearch.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    reportSearch();
                }
            });
            Grid searchButtonGrid = EhrConstants.createControlGrid(2);
            searchButtonGrid.setWidget(0, 0, buttonReportSearchReset);
            searchButtonGrid.setWidget(0, 1, buttonReportSearch);

            // Rows are header, criteria and buttons, in that order.
            setWidget(0, 0, headerGrid);
            setWidget(1, 0, gridMainSearch);
            setWidget(2, 0, searchButtonGrid);

            getCellFormatter().setHeight(0, 0, "30px");
            getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
            getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
            getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
            
        }
    }


    /*
     * functions
     */
    public void addReportSearchListener(ReportSearchListener listener) {
        // No duplicate check is made; a listener added twice is notified twice per event.
        reportSearchListeners.add(listener);
    }

    public void removeReportSearchListener(ReportSearchListener listener) {
        reportSearchListeners.remove(listener);
    }

    public void setPatientData(EhrPatientClientDto patientDto) {
        this.patientDto = patientDto;
    }

    /**
     * Method to start a query (button click)
     */
    public void reportSearch() {
        // setPatientData must have been called first; callers can check this with hasPatientData.
        searchQualified(patientDto.getPid(), getSearchParameter());
    }

    /**
     * Method to reset search fields (button)
     */
    private void searchReset() {
        timeFrame.reset();
        // An index of -1 clears the folder code selection.
        comboEFAFolderCode.setSelectedIndex(-1);
    }

    public void showDocumentHistory(DocumentClientDto document) {
        // Needs patient data set, just like reportSearch.
        searchDocumentHistory(patientDto.getPid(), document);
    }

    public boolean hasPatientData() {
        return (patientDto != null);
    }

    /**
     * Method to return the object of the search parameters defined in the view
     */
    public XdsQArgsFolder getSearchParameter() {
        Date from = timeFrame.getFrom();
        Date to = timeFrame.getTo();
        ArrayList<IHEClassificationClientDto> typeCodes = null;
        try {
            // The selected folder codes form the code list; the resolved EFA type code is appended
            // after them.
            typeCodes = (ArrayList<IHEClassificationClientDto>)comboEFAFolderCode.getSelectedObjects();
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(efaTypeCode != null) typeCodes.add(efaTypeCode);

        // We calculate date criteria maximum for backward view period
        if(searchLastDays != null && searchLastDays > 0) {
            long millis = new Date().getTime();
            millis -= new Long((searchLastDays * 24 * 60 * 60)) * 1000L;
            Date distanceDate = new Date(millis);
            // Clearing the hours, minutes and seconds moves the limit to local midnight, so the
            // whole first day is covered.
            distanceDate.setHours(0);
            distanceDate.setMinutes(0);
            distanceDate.setSeconds(0);

            if(from != null) {
                // A start before the limit is raised to the limit.
                if(from.getTime() < distanceDate.getTime()) from = distanceDate;
            }
            if(to != null) {
                // An end before the limit is dropped, which leaves the range open-ended instead of
                // empty.
                if(to.getTime() < distanceDate.getTime()) to = null;
            }
            // A missing start defaults to the limit, so the look-back always applies.
            if(from == null) from = distanceDate;
        }

        XdsQArgsFolder arguments = new XdsQArgsFolder();
        arguments.setLastUpdateTimeFrom(from);
        arguments.setLastUpdateTimeTo(to);
        arguments.setCodeList(typeCodes);
        // The listed codes are sent with the AND combination.
        arguments.setCodeParameterCombination(XdsQArgs.CodeCombination.and);
        arguments.setIsEfa(true);
        // Example: approved true and deprecated false sends only the Approved status; true/true or
        // false/false sends no status filter.
        if((approvedSearch == false && deprecatedSearch == true) || (approvedSearch == true && deprecatedSearch == false)) {
            // Filter by status only if exactly one of approved / deprecated is enabled
            if(approvedSearch == true) arguments.setFolderStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });
            if(deprecatedSearch == true) arguments.setFolderStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" });
        }

        return arguments;
    }


    /**
     * Calling a query with a defined query object ...
     */
    private void searchQualified(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgsFolder arguments) {
        // A null argument object routes to the GetAll query in search.
        if(arguments == null) {
            // Fall back to a query for all documents
            search(pixIDs, null);
        } else {
            EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, arguments);		
            // XdsQualifiedQuery behaves exactly like EFAQuery.
            EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsQualifiedQuery())));
        }
    }

    /**
     * Calling the query for the patient selected with EhrXdsGetAll().
     */
    private void search(ArrayList<EhrPIDClientDto> pixIDs, XdsQArgs arguments) {
        // The same exactly-one-flag rule applies here, but to document status instead of folder
        // status.
        if(arguments == null) {
            /* Without arguments a GetAll query is used, taking the configured status settings into account.
             */
            arguments = new XdsQArgsGetAll();
            if((approvedSearch == false && deprecatedSearch == true) || (approvedSearch == true && deprecatedSearch == false)) {
                // Filter by status only if exactly one of approved / deprecated is enabled
                if(approvedSearch == true) ((XdsQArgsGetAll)arguments).setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });             
                if(deprecatedSearch == true) ((XdsQArgsGetAll)arguments).setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" });
            }
        }
        // Set on caller-supplied arguments as well as on the GetAll default.
        arguments.setIncludeHistory(isOutsideCriteriaInfoIcon);

        EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, arguments);		
        EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new EFAQuery())));
    }


    /**
     * Query for the history of a specific document
     */
    private void searchDocumentHistory(ArrayList<EhrPIDClientDto> pixIDs, DocumentClientDto document) {
        // A null document sends no request and notifies no listener.
        if(document == null) return;

        XdsQArgsDocHistory history = new XdsQArgsDocHistory();
        // The history is looked up by the document's UUID together with its home community ID.
        history.setUUID(document.getUUID()); //Universally Unique Identifier (UUID)
        history.setHomeCommunityID(document.getHomeCommunityId());
        EhrXdsQArgsReq request = new EhrXdsQArgsReq(pixIDs, history);

        EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsHistoryQuery())));
    }

    
    /**
     * callbacks
     */
    public class EFAQuery implements AsyncCallback<EhrXdsQRsp> {

        /**
         * The constructor runs when the callback is created, which is before queryPatientContent
         * is called, so the buttons are disabled and onXdsQuery fires before the request goes out.
         */
        public EFAQuery() {
            buttonReportSearchReset.setEnabled(false);
            buttonReportSearch.setEnabled(false);

            for(int i = 0; i < reportSearchListeners.size(); i++) ((ReportSearchListener)reportSearchListeners.get(i)).onXdsQuery();
        }

        @Override
        public void onFailure(Throwable caught) {
            // The buttons are re-enabled on failure as well as on success, so the form never stays
            // locked after a response.
            buttonReportSearchReset.setEnabled(true);
            buttonReportSearch.setEnabled(true);

            for(int i = 0; i < reportSearchListeners.size(); i++) ((ReportSearchListener)reportSearchListeners.get(i)).onXdsFailure(caught);
        }

        @Override
        public void onSuccess(EhrXdsQRsp result) {
            buttonReportSearchReset.setEnabled(true);
            buttonReportSearch.setEnabled(true);

            for(int i = 0; i < reportSearchListeners.size(); i++) {
                // A null response reaches listeners as two nulls; otherwise they get the response
                // data and the partial errors.
                if(result == null) ((ReportSearchListener)reportSearchListeners.get(i)).onXdsResult(null, null);
                else ((ReportSearchListener)reportSearchListeners.get(i)).onXdsResult(result.getResponseData(), result.getPartialErros());
            }
        }
    }

    /**
     * Neither subclass adds anything; both give the same button and listener behaviour as
     * EFAQuery.
     */
    class XdsQualifiedQuery extends EFAQuery { }
    class XdsHistoryQuery extends EFAQuery { }

    /**
     * callback from interface LanguageChangeListener
     */
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction layoutDirection, LanguageProperties language) {		
        // The change and initial-delivery paths share changeLanguage and differ only in which time
        // frame method they call.
        changeLanguage(selectedLanguageCode, language);

        timeFrame.onLanguageChange(selectedLanguageCode, layoutDirection, language);
    }

    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction layoutDirection, LanguageProperties language) {
        changeLanguage(selectedLanguageCode, language);

        timeFrame.onLanguageInitialRecieve(selectedLanguageCode, layoutDirection, language);
    }

    private void changeLanguage(String selectedLanguageCode, LanguageProperties language) {
        // The hard-coded texts set in the constructor are shown only until the first language
        // callback replaces them with these keys.
        labelEFASearch.setText(language.getString("navi.efa.search"));
        labelDateSearch.setText(language.getString("report.date.search"));
        labelTypeCode.setText(language.getString("report.folder.code"));
        buttonReportSearch.setText(language.getString("report.button.search"));
        buttonReportSearchReset.setText(language.getString("report.button.search.reset"));

        // The folder code list relabels itself using the language code alone.
        comboEFAFolderCode.changeLanguage(selectedLanguageCode);
    }
}
