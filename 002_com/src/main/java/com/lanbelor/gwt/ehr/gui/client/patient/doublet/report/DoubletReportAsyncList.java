/*
 * Shows the doublet-management reports fetched from the server as a paged, sortable list with
 * checkbox selection and a delete action. The outer 3x1 grid stacks a title bar, a navigator that
 * also carries the remove button, and reportListGrid, which holds a progress bar, a no-report
 * message or one page of entries. reportQuery sends a list request, and its callback replaces
 * reportListEntries, sorts it and renders page 1. Navigation and sort events from the navigator
 * then re-sort or re-page that same in-memory list without another request. Deleting sends the ids
 * of the selected reports and renders the list the server returns in the same way as a query
 * result.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportMetadata;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigaton;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DoubletReportAsyncList extends Grid
  implements SpiritNavigationListener, SpiritSortListener
            , LanguageChangeListener, AuthorizationListener
{
    
    /**
     * Pager and sorter for reportListEntries; this class handles both its navigation and its sort
     * events and re-renders from the in-memory list.
     */
    private SpiritNavigaton listNavigator = null;
    private Button buttonRemove = null;
    private Grid reportListGrid = null;
    /**
     * All entries of the last result, in display order; showListSide copies only the current page
     * into reportListGrid, and each new result replaces the list rather than appending to it.
     */
    private List<DoubletReportAsyncListEntry> reportListEntries = new ArrayList<DoubletReportAsyncListEntry>();
    /**
     * Static, so one value is shared by every instance; it is overwritten by each non-empty result
     * and is not cleared when a result is empty.
     */
    private static List<ReportMetadata> reports = null;
    
    private Label labelReportList = null;
    private Label labelNoReport = null;
    private Grid progressbar = new ProgressGrid("4");
    private static final String DATE_ASCENDING = "report.list.date.sort.ascending";
    private static final String DATE_DESCENDING = "report.list.date.sort.descending";
    private static final String SET_ID = "Set ID";
    
    /**
     * Set only by changeLanguage and null until a language callback arrives; both are passed to
     * the delete popup, and language is also passed to each entry built from a result.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;
    
    public DoubletReportAsyncList()
       throws ConfigurationException
    {
        // Row 0 holds the title bar, row 1 the navigator and row 2 reportListGrid.
        super(3, 1);
        
        setCellSpacing(0);
        setCellPadding(0);
        setWidth("100%");
        
        labelReportList = new Label("Reportlist");
        labelReportList.setStyleName("label_title");
        labelNoReport = new Label("No Report found");
        labelNoReport.setStyleName("label_normal");
        
        //Titlebar zusammbauen.
        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelReportList);
                
        //Navigation für die Liste.
        listNavigator = new SpiritNavigaton("doubletListEntries", 5, DATE_DESCENDING,
                                            new String[][]{{"2", "2"}, {"5", "5"}, {"10", "10"}, {"25", "25"}, {"50", "50"}},
                                            new String[][]{{"Datum aufsteigend", DATE_ASCENDING}, 
                                                           {"Datum absteigend", DATE_DESCENDING},{"Set ID", SET_ID}});
        listNavigator.setCellPadding(1);
        // The navigator was created with DATE_DESCENDING as its starting sort and offers exactly
        // the three sort values that onSort handles; registering this list routes page changes to
        // onNavigation and sort changes to onSort.
        listNavigator.addNavigationListener(this);
        listNavigator.addSortListener(this);
        listNavigator.setStyleName("title_bg_4 bg_title");
        
        buttonRemove = new Button("remove");
        buttonRemove.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // The selection is captured at click time, so checking or unchecking entries while
                // the question popup is open does not change what gets deleted; with nothing
                // selected, no popup is shown.
                final List<DoubletReportAsyncListEntry> entries = getSelectedReportEntries();
                if(entries.size() == 0){
                	return;
                }               
                final SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
                sqp.addPopupListener(new SpiritPopupListener() {
                    @Override
                    public boolean onAction(final int action){
                        // 1 = Bestätigung
                        if(action == 1){
                            deleteReports(entries);
                        }
                        return true;
                    }
                });
                sqp.show("doubletten.report.delete.question", language, direction);
            }
        });
        
        // Appends one column after the navigator's own cells for the remove button; the 100% width
        // and right alignment push the button to the far right of the bar.
        final int coloums = listNavigator.getColumnCount();
        listNavigator.resize(1, coloums  + 1);
        listNavigator.setWidget(0, coloums, buttonRemove);
        listNavigator.getCellFormatter().setWidth(0, coloums, "100%");
        listNavigator.getCellFormatter().setVerticalAlignment(0, coloums, HasVerticalAlignment.ALIGN_TOP);
        listNavigator.getCellFormatter().setHorizontalAlignment(0, coloums, HasHorizontalAlignment.ALIGN_RIGHT);
        
        //Reportgrid zusammenbauen.
        reportListGrid = new Grid();
        reportListGrid.setWidth("100%");
        reportListGrid.setCellSpacing(0);
        reportListGrid.setCellPadding(0);
        
        //Höhen festlegen
        getCellFormatter().setHeight(0, 0, "30");
        getCellFormatter().setHeight(1, 0, "30");
        
        //Ausrichtung festlegen
        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        
        getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        
        //zusammenbauen
        setWidget(0, 0, headerGrid);
        setWidget(1, 0, listNavigator);
        setWidget(2, 0, reportListGrid);
    }
    
    /**
     * Value 1 of each entry's getDto array is the report id, so the request carries one id per
     * selected entry. The response is a report list and goes to ReportDelete, which renders it
     * exactly like a query result.
     */
    private void deleteReports(final List<DoubletReportAsyncListEntry> entries){
    	final ArrayList<String> reportIds = new ArrayList<String>();
        for(final DoubletReportAsyncListEntry entry : entries){
        	reportIds.add((String) entry.getDto().getDtoValue(1));
        }
        final ReportDeleteRq request = new ReportDeleteRq();
        request.setReportIds(reportIds);
        EhrRS_DblMng.Util.getInstance().deleteReport(request,
                new EhrRpcWrapper(request, new EhrPortalCallback(new ReportDelete())));
    }

    /**
     * Unlike QueryReport, it shows no progress bar and does not disable the remove button, and its
     * onFailure changes nothing in this list.
     */
    class ReportDelete implements AsyncCallback<ReportListRsp>{
        public ReportDelete(){
        }
        
        @Override
        public void onFailure(final Throwable caught){
        }

        @Override
        public void onSuccess(final ReportListRsp result){
			onReportQuerySuccess(result);
        }
    }
	
    /**
     * Walks every loaded entry, not only the visible page, so checked entries on other pages are
     * included; null entries are skipped, and the result follows the current sort order.
     */
    public List<DoubletReportAsyncListEntry> getSelectedReportEntries(){
        final List<DoubletReportAsyncListEntry> selectedReports = new ArrayList<DoubletReportAsyncListEntry>();
        for (int i = 0; i < reportListEntries.size(); i++){
            final DoubletReportAsyncListEntry list_entry = reportListEntries.get(i);
            
            if (list_entry != null){
                if (list_entry.isListEntrySelected()){
                	selectedReports.add(list_entry);
                }
            }
        }
        return selectedReports;
    }
    
    
    //Zeigt eine anhand der navigation gewünschte Seite
    //   actual_side = Aktuelle Seite
    //   entries_pro_side = Einträge pro seite
    private void showListSide(final int actual_side, final int entries_pro_side){
        
        // Clears the progress bar or the previous page and restores full width before the grid is
        // resized below.
        removeProgressBar();
        
        //Create the grid
        if (reportListEntries.size() < entries_pro_side){
            // With fewer entries than a page, the grid is sized to the whole list, so an empty
            // list gives zero rows.
            reportListGrid.resize(reportListEntries.size(), 1);
        } else {
            reportListGrid.resize(entries_pro_side, 1);
        }
        
        //begrenzungszahlen ausrechnen
        final int from = (actual_side-1) * (entries_pro_side);
        final int to = actual_side * entries_pro_side;
        
        int line_counter = 0;
        for (int i = from; i < to; i++){

            if (reportListEntries.size() < i + 1){
                return;
            }
            
            final DoubletReportAsyncListEntry entry = reportListEntries.get(i);
            reportListGrid.setWidget(line_counter, 0, entry);
            line_counter++;
        }
    }
    
        
    /**
     * Only the list and the grid cell change; the navigator's list size and the rest of the page
     * are not recalculated.
     */
    public void removePatientListEntry(final DoubletReportAsyncListEntry patientListEntry){
    	reportListEntries.remove(patientListEntry);
        reportListGrid.remove(patientListEntry);
    }
    
    
    
    /**
     * The QueryReport argument is built before the request is sent, and its constructor disables
     * the remove button and shows the progress bar.
     */
    public void reportQuery(){
         final ReportListRq request = new ReportListRq();
         EhrRS_DblMng.Util.getInstance().listReport(request,
                                                   new EhrRpcWrapper(request, new EhrPortalCallback(new QueryReport())));
    }

    
    
    
    /**
     * Both outcomes re-enable the remove button that the constructor disabled.
     */
    class QueryReport implements AsyncCallback<ReportListRsp>{
        
        public QueryReport(){

            buttonRemove.setEnabled(false);
        	//Progressbar anzeigen
            addProgressBar();
            
        }
        
        @Override
        public void onFailure(final Throwable caught){
        	buttonRemove.setEnabled(true);
            onReportQueryFailure(caught);
        }

        @Override
        public void onSuccess(final ReportListRsp result){
        	buttonRemove.setEnabled(true);
			onReportQuerySuccess(result);
        }
    }
    
    
    

    
    
    /**
     * Called for both query and delete results. A null response or an empty metadata list gives an
     * empty entry list and the no-report view; otherwise one entry per metadata item is built in
     * server order with the currently stored language.
     */
    public void onReportQuerySuccess(final ReportListRsp overview){
    	buttonRemove.setEnabled(true);
        if (overview == null || overview.getListReportMetadata().size() == 0){
            reportListEntries = new ArrayList<DoubletReportAsyncListEntry>();
            showNoReports();
        } else {
        	reportListEntries = new ArrayList<DoubletReportAsyncListEntry>();
        	reports = overview.getListReportMetadata();
            final Iterator<ReportMetadata> reportsIterator = reports.iterator();
            while (reportsIterator.hasNext()){
            	final ReportMetadata report = reportsIterator.next();

                //Reportentry erstellen.
                final DoubletReportAsyncListEntry entry = new DoubletReportAsyncListEntry(report, language);   
                reportListEntries.add(entry);
            }
            //Die liste erst anezeigen, wenn alle reports geladen sind.
            listNavigator.initListSize(reportListEntries.size());
            onSort(1, listNavigator.getEntriesProSide(), listNavigator.getSort());
        }
    }
    
    /**
     * Setting the navigator size to 0 and putting a single message cell into reportListGrid
     * replaces whatever page was shown.
     */
    private void showNoReports(){
    	removeProgressBar();
        listNavigator.initListSize(0);
        //no Patient Grid
        final Grid noPatientGrid = new Grid(1, 2);
        noPatientGrid.setCellSpacing(0);
        noPatientGrid.setCellPadding(0);
        noPatientGrid.getCellFormatter().setStyleName(0, 0, "report-no-document");
        noPatientGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
        
        //Leerer Abstand
        final Label spaceLabel =  new Label("");
        spaceLabel.setSize("100", "60");
        
        //Zusammenbauen
        noPatientGrid.setWidget(0, 0, spaceLabel);
        noPatientGrid.setWidget(0, 1, labelNoReport);
        reportListGrid.resize(1, 1);
        reportListGrid.setWidget(0, 0, noPatientGrid);
    }
    
    /**
     * Removes the progress bar and sets the navigator size to 0, but reportListEntries keeps its
     * previous contents, so later navigation can show them again.
     */
    public void onReportQueryFailure(final Throwable caught){
    	removeProgressBar();
        listNavigator.initListSize(0);
    }
    
    
    //FÜGT EINE PROGRESSBAR HINZU
    private void addProgressBar(){
    	// The fixed width and height set here stay until removeProgressBar restores the full
    	// width and clears the height.
    	reportListGrid.clear();
        reportListGrid.resize(1, 1);
        reportListGrid.setWidth("1024");
        reportListGrid.setHeight("70");
        reportListGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        reportListGrid.setWidget(0, 0, progressbar);
    }
    
    /**
     * Leaves reportListGrid as one empty, left-aligned cell at full width; callers resize or fill
     * it afterwards.
     */
    private void removeProgressBar(){
    	reportListGrid.clear();
        reportListGrid.resize(1, 1);
        reportListGrid.setWidth("100%");
        reportListGrid.setHeight("");
        reportListGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
    }
    // ==================== EVENTHANDLER ======================
    
    
    
    
    
    @Override
    public void onNavigation(int actual_side, int entries_pro_side) {
        // A value of -1 for either argument means keep the navigator's current value.
        if (actual_side == -1){
            actual_side = listNavigator.getActualSide();
        }
        if (entries_pro_side == -1){
            entries_pro_side = listNavigator.getEntriesProSide();
        }
        
        showListSide(actual_side, entries_pro_side);
    }

    
    
    
    
    @Override
    public void onSort(final int actual_side, final int entries_pro_side, final String sortValue) {
        // sortValue must be non-null because equals is called on it. A value other than the three
        // constants leaves the order unchanged and only re-renders, and SET_ID sorts descending on
        // value 2.
        if (sortValue.equals(DATE_ASCENDING)){
            createDateSortedList(0, false);
        } else if (sortValue.equals(DATE_DESCENDING)){
            createDateSortedList(0, true);
        }else if (sortValue.equals(SET_ID)){
            createDateSortedList(2, true);
        }
        
        showListSide(actual_side, entries_pro_side);
    }

    
    
    
    //Sortiert die bereits geladenen Reports neu durch. Benötigt Index. (0 = Datum, 1 = Id, 2 = Set ID) ; und descending boolean.
    private void createDateSortedList(final int index, final boolean descending){
        // Collections.sort reorders reportListEntries in place, so every later page render reads
        // the new order until the next result replaces the list.
        final DtoSorter sorter = new DtoSorter(index, descending);
        Collections.sort(reportListEntries, sorter);
    }

    
    

    
    @Override
    public void onLanguageChange(final String selected_language_code, 
    		                     final HasDirection.Direction direction, 
                                 final LanguageProperties main_language_properties) {
        // The navigator receives the same event so that its own labels follow the language.
        changeLanguage(direction, main_language_properties);
        listNavigator.onLanguageChange(selected_language_code, direction, main_language_properties);
    }
    

    @Override
    public void onLanguageInitialRecieve(final String selected_language_code, 
    		                             final HasDirection.Direction direction,
                                         final LanguageProperties main_language_properties) {
        changeLanguage(direction, main_language_properties);
        listNavigator.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    }
    
    
    /**
     * Should run before the first result arrives, because entries are built with the stored
     * language, and any entry whose report has a type looks up its label text through it.
     */
    private void changeLanguage(final HasDirection.Direction direction, final LanguageProperties language){
        this.direction = direction;
    	this.language = language;
        labelReportList.setText(language.getString("doubletten.list.title"));
        labelNoReport.setText(language.getString("doubletten.list.no.document"));
        buttonRemove.setText(language.getString("doubletten.report.delete.button"));
    }

    @Override
    public void onAuthorizationLoad(final Authorization authorization){}
}
