/*
 * Shows a patient's treatment contacts as a paged list sorted by date, with a button that
 * invalidates one checked entry. queryTreatment sends a list-contacts request, and its
 * TreatmentQuery callback shows a progress bar until the result arrives. onTreatmentQueryResult
 * then wraps each result in a PatientTreatmentListEntry, onSort orders the entries, and
 * showListSite puts one page of them into listGrid. The navigator calls back into onNavigation and
 * onSort when the user changes the page, the page size or the sort. Invalidation asks for
 * confirmation, sends the request, and on success selects the patient again and re-runs the query.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.treatment;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigaton;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PatientTreatmentList extends Grid implements LanguageChangeListener, SpiritNavigationListener, SpiritSortListener
{
  private Label headerTitle = null;
  private SpiritNavigaton listNavigator = null;
  private Button buttonInvalidate = null;
  private Grid listGrid = null;
  /**
   * Holds every loaded entry in the current sort order, not just the visible page. It is replaced
   * as a whole on each query result, so checks made before a reload are lost.
   */
  private List<PatientTreatmentListEntry> treatmentEntries = new ArrayList<PatientTreatmentListEntry>();
  private Label labelNoTreatment = null;
  /**
   * One shared widget, placed into listGrid by addProgressBar and dropped again by the
   * listGrid.clear() in removeProgressBar.
   */
  private Grid progressbar = new ProgressGrid("4");
  
  /**
   * These must match the sort keys given to the navigator in the constructor, because onSort
   * compares the navigator's sort value with them.
   */
  private static final String DATE_ASCENDING = "report.list.date.sort.ascending";
  private static final String DATE_DESCENDING = "report.list.date.sort.descending";
  
  /**
   * Direction and language start as null and are only set by the language callbacks. Until then
   * the popups get null, and new entries show raw keys.
   */
  private HasDirection.Direction direction = null;
  private LanguageProperties language = null;
  /**
   * The patient of the last query, kept so a successful invalidation can reload the same patient's
   * list.
   */
  private EhrPatientClientDto patient = null;

  /**
   * Builds three rows: the title, the navigator with the invalidate button added on the right, and
   * listGrid, which holds either the page of entries, the progress bar or the "no treatment" note.
   */
  public PatientTreatmentList()
  {
    super(3, 1);
    setCellSpacing(0);
    setCellPadding(0);
    setWidth("100%");
    
    headerTitle = new Label("Treatment");
    headerTitle.setStyleName("label_title");
    Grid headerGrid = EhrConstants.createTitleGrid();
    headerGrid.setWidget(0, 0, headerTitle);
    
    labelNoTreatment = new Label("no treatment available");
    labelNoTreatment.setStyleName("label_normal");
    
    //navigate grid
    this.listNavigator = new SpiritNavigaton("treatmentListEntries", 5, "report.list.date.sort.descending", 
        new String[][] {{"2","2"},{"5","5"},{"10","10"},{"25","25"},{"50","50"}}, 
        new String[][] {{"Datum aufsteigend", "report.list.date.sort.ascending"},{"Datum absteigend", "report.list.date.sort.descending"}});
    this.listNavigator.setCellPadding(1);
    this.listNavigator.addNavigationListener(this);
    this.listNavigator.addSortListener(this);
    this.listNavigator.setStyleName("title_bg_4 bg_title");
    
    this.buttonInvalidate = new Button("invalidate");  
    this.buttonInvalidate.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) 
      {
        // Selection is read from the whole loaded list, so checked entries on other pages also
        // count.
        final List<PatientTreatmentListEntry> entries = getSelectedTreatmentEntries();
        if(entries.size() == 0)
        {
          return; // can't delete data not selected
        }
        // For example, two checked entries show a warning and send nothing.
        if(entries.size() > 1)
        {
          // only one treatment can be invalidated at one time
          SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
          spiritMessagePopup.showWarning("message.patient.treatment.invalidate.only.one", null, language, direction);
          return;
        }
        // The confirmation is asynchronous. The single entry captured above is what gets
        // invalidated, even if the checks change while the popup is open.
        SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
        sqp.addPopupListener(new SpiritPopupListener() 
        {
          public boolean onAction(int action) 
          {
            // 1 = confirmed
            if(action == 1)
            {
              // Only the entry's ID is sent. The list itself is refreshed by TreatmentInvalidate
              // after the server answers.
              deleteTreatment(entries.get(0).getTreatmentData().getID());
            }
            return true;
          }
        });
        sqp.show("message.patient.treatment.invalidate.question", language, direction);
      }
    });
    // Widens the navigator's grid by one column and puts the button in the new last cell. The 100%
    // width pushes the button to the right edge.
    int columns = listNavigator.getColumnCount();
    listNavigator.resize(1, columns + 1);
    listNavigator.setWidget(0, columns, this.buttonInvalidate);
    listNavigator.getCellFormatter().setWidth(0, columns, "100%");
    listNavigator.getCellFormatter().setHorizontalAlignment(0, columns, HasHorizontalAlignment.ALIGN_RIGHT);
       
    //navigator listgrid
    this.listGrid = new Grid();
    this.listGrid.setWidth("100%");
    this.listGrid.setCellSpacing(0);
    this.listGrid.setCellPadding(0);
    
    //final grid
    this.setWidget(0, 0, headerGrid);
    this.setWidget(1, 0, listNavigator);
    this.setWidget(2, 0, listGrid);
    
    // Only the header and navigator rows get fixed heights, so the list row takes whatever height
    // its content needs.
    this.getCellFormatter().setHeight(0, 0, "30px");
    this.getCellFormatter().setHeight(1, 0, "30");
    this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    this.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
    this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
  }
  
  /**
   * Returns the checked entries in the current sort order, or an empty list when none are checked.
   * Before any query result has been loaded, treatmentEntries is empty.
   */
  public List<PatientTreatmentListEntry> getSelectedTreatmentEntries()
  {
    List<PatientTreatmentListEntry> selectedMails = new ArrayList<PatientTreatmentListEntry>();
    for(int i=0; i<treatmentEntries.size(); i++)
    {
      PatientTreatmentListEntry list_entry = treatmentEntries.get(i);
      if(list_entry != null && list_entry.isListEntrySelected())
      {
        selectedMails.add(list_entry);
      }
    }
    return selectedMails;
  }
  
  /**
   * Also clears the row's own selected state through setListEntrySelected.
   */
  public void deselectAllEntries()
  {
    for(int i=0; i<treatmentEntries.size(); i++)
    {
      PatientTreatmentListEntry list_entry = treatmentEntries.get(i);
      if(list_entry != null)
      {
        list_entry.setListEntrySelected(false);
      }
    }
  }

  /**
   * Pages are 1-based. For example, with 12 entries and 5 per page, page 3 gives from=10 and
   * to=15. The grid is resized to 5 rows, rows 0 and 1 are filled, and the loop returns at i=12,
   * leaving the last three rows empty. With 3 entries and 5 per page, the grid gets 3 rows.
   */
  private void showListSite(int actual_site, int entries_pro_site)
  {
    // This must run first. It clears the progress bar or the previous page and restores full width
    // and left alignment before the resize.
    removeProgressBar();
    if(treatmentEntries.size() < entries_pro_site)
    {
      this.listGrid.resize(treatmentEntries.size(), 1);
    }
    else
    {
      this.listGrid.resize(entries_pro_site, 1);
    }
    
    int from = ((actual_site - 1) * entries_pro_site);
    int to = ((actual_site) * entries_pro_site);
    
    PatientTreatmentListEntry entry = null;
    int line_counter = 0;
    for(int i=from; i<to; i++)
    {
      if(treatmentEntries.size() < i+1)
      {
        return; //set to max row count
      }
      entry = treatmentEntries.get(i);
      listGrid.setWidget(line_counter, 0, entry);
      line_counter++;
    }
  }
  
  /**
   * The second request argument is passed as -1 unchanged. The callback object is built here, and
   * its constructor shows the progress bar before the request is sent.
   */
  public void queryTreatment(EhrPatientClientDto patient)
  {
    this.patient = patient;
    TrsClientListContactsRq request = new TrsClientListContactsRq(patient, -1);
    EhrRS_TrsClient.Util.getInstance().listContacts(request,
                                              new EhrRpcWrapper(request,
                                                  new EhrPortalCallback<TrsClientListContactsRsp>(new TreatmentQuery())));
  }
  
  /**
   * Failure only removes the progress bar and shows no message. A null response returns without
   * touching the grid.
   */
  class TreatmentQuery implements AsyncCallback<TrsClientListContactsRsp>
  {
    public TreatmentQuery()
    {
      PatientTreatmentList.this.addProgressBar();
    }
    public void onFailure(Throwable caught)
    {
      PatientTreatmentList.this.removeProgressBar();
    }

    public void onSuccess(TrsClientListContactsRsp result)
    {
      if(result == null)
      {
        return;
      }
      PatientTreatmentList.this.onTreatmentQueryResult(result.getContacts());
    }
  }
  
  /**
   * Null and empty results both switch to the "no treatment" view, with an empty entry list.
   */
  public void onTreatmentQueryResult(List<TreatmentData> treatmentData)
  { // treatment list returned
    
    if(treatmentData == null || treatmentData.size() == 0)
    {
      treatmentEntries = new ArrayList<PatientTreatmentListEntry>();
      showNoTreatment();
      return;
    }
    treatmentEntries = new ArrayList<PatientTreatmentListEntry>();
    
    for(TreatmentData treatment : treatmentData)
    {
      // Each entry is built with the language held right now. A later language change does not
      // re-translate entries that already exist.
      final PatientTreatmentListEntry entry = new PatientTreatmentListEntry(treatment, language);
      treatmentEntries.add(entry);
    }
    
    // The navigator is told the new total first. Then the list always goes back to page 1 with the
    // page size and sort the navigator currently has.
    this.listNavigator.initListSize(treatmentEntries.size());
    this.onSort(1, listNavigator.getEntriesProSide(), this.listNavigator.getSort());
  }
  
  /**
   * Resets the navigator's count to 0, then fills listGrid's single row with a spacer cell and the
   * translatable "no treatment" label.
   */
  private void showNoTreatment()
  {
    removeProgressBar();
    this.listNavigator.initListSize(0);
    
    Grid noTreatmentGrid = new Grid(1, 2);
    noTreatmentGrid.setCellSpacing(0);
    noTreatmentGrid.setCellPadding(0);
    noTreatmentGrid.getCellFormatter().setStyleName(0,0, "mail-no-mail");
    noTreatmentGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
    Label spaceLabel = new Label("");
    spaceLabel.setSize("100", "60");
    noTreatmentGrid.setWidget(0, 0, spaceLabel);
    noTreatmentGrid.setWidget(0, 1, labelNoTreatment);
    this.listGrid.resize(1, 1);
    this.listGrid.setWidget(0, 0, noTreatmentGrid);
  }
  
  /**
   * Sets a fixed 1024-wide, 70-high grid with a centered cell. removeProgressBar must undo all of
   * this before any list content is shown.
   */
  private void addProgressBar()
  {
    listGrid.clear();
    listGrid.resize(1, 1);
    listGrid.setWidth("1024");
    listGrid.setHeight("70");
    listGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
    listGrid.setWidget(0, 0, progressbar);
  }
  
  /**
   * Empties the grid to one row and restores the full width and left alignment, so the next
   * content is not centered.
   */
  private void removeProgressBar()
  {
    listGrid.clear();
    listGrid.resize(1, 1);
    listGrid.setWidth("100%");
    listGrid.setHeight("");
    listGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
  }
  
  /**
   * Sends the request through the same wrapper and callback chain as queryTreatment, but with no
   * progress bar.
   */
  private void deleteTreatment(String treatmentID)
  {
    TrsClientInvalidateContactRq request = new TrsClientInvalidateContactRq(treatmentID);
    EhrRS_TrsClient.Util.getInstance().invalidateContact(request, new EhrRpcWrapper(request, new EhrPortalCallback
        <TrsClientInvalidateContactRsp>(new TreatmentInvalidate())));
  }
  
  class TreatmentInvalidate implements AsyncCallback<TrsClientInvalidateContactRsp>
  {
    public TreatmentInvalidate()
    {
    }
    public void onFailure(Throwable caught)
    {// nothing
    }

    /**
     * Shows a success message before reloading. The reload is skipped if no query has been made
     * yet, because patient is then null.
     */
    public void onSuccess(TrsClientInvalidateContactRsp response)
    {
      SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
      spiritMessagePopup.showInfo("message.patient.treatment.successful.invalidated", null, 
          language, direction);
      if(PatientTreatmentList.this.patient != null)
      {
        PortalMainPanel.getInstance().setSelectedPatient(patient, -1, -1);
        queryTreatment(PatientTreatmentList.this.patient);
      }
    }
  }
  /**
   * -1 for either argument means "keep the navigator's current value". For example,
   * onNavigation(-1, 10) shows the navigator's current page with 10 entries per page.
   */
  public void onNavigation(int actual_site, int entries_pro_site)
  {
    if(actual_site == -1) // no change
    {
      actual_site = this.listNavigator.getActualSide();
    }
    if(entries_pro_site == -1) // no change
    {
      entries_pro_site = this.listNavigator.getEntriesProSide();
    }

    this.showListSite(actual_site, entries_pro_site);
  }

  /**
   * A sort value that matches neither constant leaves the current order as it is and only redraws
   * the page. A null sort value throws.
   */
  public void onSort(int actual_site, int entries_pro_site, String sortValue)
  {
    if(sortValue.equals(DATE_ASCENDING))
    {
      createSortedList(false); // ascending
    }
    else if(sortValue.equals(DATE_DESCENDING))
    {
      createSortedList(true); // descending
    }
    this.showListSite(actual_site, entries_pro_site);
  }
  
  /**
   * Sorts treatmentEntries in place, so later paging through onNavigation keeps this order without
   * sorting again.
   */
  private void createSortedList(boolean descending)
  {
    if(treatmentEntries == null || treatmentEntries.size() == 0)
    {
      return;
    }
    TreatmentSorter sorter = new TreatmentSorter(descending);
    Collections.sort(treatmentEntries, sorter);
   }
  
  /**
   * Compares entries by their creation date. The value is read as an Object, and it is compared
   * only when both sides have the same supported type.
   */
  class TreatmentSorter implements Comparator<PatientTreatmentListEntry>
  {
    boolean descending = true;
    public TreatmentSorter(boolean descending)
    {
      this.descending = descending;
    }
    public int compare(PatientTreatmentListEntry v1, PatientTreatmentListEntry v2)
    {
      Object o1 = v1.getTreatmentData().getCreationDate();
      Object o2 = v2.getTreatmentData().getCreationDate();

      // treat nulls as equivalent 
      if (o1 == null && o2 == null)
      {
        return 0; // o1, o2 are equivalent
      }
      else if (o1 == null)
      { // and not equvalent to other
        o1="0";
      }
      else if (o2 == null)
      { 
        o2 = "0";
      }
      int i = 0;
      // Fall back to typical compare if both objects are the same type 
      if(o1 instanceof String && o2 instanceof String)
      {
        i = ((String)o1).compareTo((String)o2);
      }
      else if (o1 instanceof Date && o2 instanceof Date)
      {
        i = ((Date)o1).compareTo((Date)o2);
      }
      else if (o1 instanceof Integer && o2 instanceof Integer)
      {
        i = ((Integer)o1).compareTo((Integer)o2);
      }
      else if (o1 instanceof Float && o2 instanceof Float)
      {
        i = ((Float)o1).compareTo((Float)o2);
      }
      else if (o1 instanceof Double && o2 instanceof Double)
      {
        i = ((Double)o1).compareTo((Double)o2);
      }
      else
      {
        return 0; // different or unsupported types
      }
      // Descending simply reverses the sign. For example, a compareTo result of 3 becomes -3.
      if(descending)
      {
        return i*(-1);
      }
      return i;
    }
  }

  /**
   * Stores the direction and language first, because the popups and entries built later read these
   * fields.
   */
  public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
  {
    this.direction = direction;
    this.language = language;
    listNavigator.onLanguageChange(selectedLanguageCode, direction, language);
    changeLanguage(selectedLanguageCode, direction, language);
  }

  /**
   * Does the same as onLanguageChange, for the first language delivery.
   */
  public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
  {
    this.direction = direction;
    this.language = language;
    listNavigator.onLanguageChange(selectedLanguageCode, direction, language);
    changeLanguage(selectedLanguageCode, direction, language);
   }
  
  /**
   * The language must not be null, because all three labels are translated from it.
   */
  public void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
  {
    headerTitle.setText(language.getString("navi.link.patient.treatment"));
    buttonInvalidate.setText(language.getString("patient.treatment.invalidate"));
    labelNoTreatment.setText(language.getString("patient.treatment.no.treatment"));
  }
}
