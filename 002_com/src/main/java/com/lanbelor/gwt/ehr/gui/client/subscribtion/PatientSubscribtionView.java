/*
 * Shows a paged, sortable list of the user's patient subscriptions and keeps it current by polling
 * the EHR service for subscription orders. The initial callback builds one
 * PatientSubscribtionEntry per order and has each entry look up its patient. Once every lookup has
 * answered, it sorts the list by last name, sizes the navigator, shows page one and starts the
 * polling timer. Each timer tick requests orders again: the polling callback adds entries for
 * patients not yet listed and updates the documents of entries already shown. After every query,
 * registered PatientSubscriptionListeners receive notification counts, and patient_entries is the
 * shared list that both callbacks, sorting and paging read and replace.
 */
package com.lanbelor.gwt.ehr.gui.client.subscribtion;

import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsub;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.utilities.PollingTimer;
import com.lanbelor.gwt.ehr.gui.client.utilities.PollingTimerListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigaton;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.dsub.DsubNotificationClientDto;
import com.melvitro.cldtoehr.dsub.DsubOrderClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own navigation, sort, language and polling-timer listener, so all of these events
 * end in methods of this class that work on patient_entries.
 */
public class PatientSubscribtionView extends SpiritBorderPanel implements PollingTimerListener, LanguageChangeListener, SpiritNavigationListener, SpiritSortListener	{
	
	// components
	private PatientListEntryLayout patientLayout = null;
	private ReportListEntryLayout reportLayout = null;
	private PatientDataLabelCreator patientDataLabelCreator = null;
	
	// direction handling
	private SpiritLayoutMirror mirror = null;
	
	// inner widgets
	private Grid gridMain = null;
	private Label labelPatientSubscribtion = null;
	private SpiritNavigaton listNavigator = null;
	
	// containers
	private List<PatientSubscribtionEntry>	patient_entries		= null;
	/**
	 * Holds only the rows of the page being shown; showListSite resizes it to the page size, or to
	 * the entry count when fewer entries exist.
	 */
	private Grid							list_grid			= null;

	// polling time info
	private PollingTimer timer = null;
	
	// orders of the last poll, used to detect new documents
	private ArrayList<DsubOrderClientDto> last_orders = null;
	
	// listeners
	private List<PatientSubscriptionListener>	listeners	= new ArrayList<PatientSubscriptionListener>();
	
	// global sort values
	private static final String SURNAME_ASCENDING	= "patient.list.surname.sort.ascending";
	/**
	 * These keys are compared with equals against the sort value passed to onSort; any other value
	 * leaves the current order unchanged.
	 */
	private static final String SURNAME_DESCENDING	= "patient.list.surname.sort.descending";
	private static final String GIVENNAME_ASCENDING	= "patient.list.givenname.sort.ascending";
	private static final String GIVENNAME_DESCENDING	= "patient.list.givenname.sort.descending";
	
	/**
	 * Builds a three-row main grid with the header label in row 0, the navigator in row 1 and
	 * list_grid in row 2. The list stays empty until an InitialSubscribtionQuery receives orders.
	 */
	public PatientSubscribtionView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator)	throws Exception {
		super("8", true);
		setSize("1054", "1");
		setStyleName("bg_patientsearch bg_ltr");
		
		// set patient data label creator
		this.patientDataLabelCreator = patientDataLabelCreator;
		
		// composition scheme
		patientLayout	= new PatientListEntryLayout(portalConfiguration);
		reportLayout	= new ReportListEntryLayout(basicConfiguration, portalConfiguration);
		
		// Starts as LTR, so mirror() only acts once a language with another direction arrives.
		mirror	= new SpiritLayoutMirror(Direction.LTR);
		
		gridMain = new Grid(3, 1);
		gridMain.setCellSpacing(0);
		gridMain.setCellPadding(0);
        gridMain.setSize("1024", "450");
    
        Grid headerGrid = new Grid(1, 1);
		headerGrid.getCellFormatter().setWidth(0, 0, "774");
        headerGrid.getCellFormatter().setHeight(0, 0, "20");
        headerGrid.setCellSpacing(0);
        headerGrid.setCellPadding(0);
        headerGrid.getCellFormatter().setStyleName(0, 0, "title_bg_4 bg_title");
		// Shown until changeLanguage sets the localized header text.
		labelPatientSubscribtion = new Label("Patient subscription");
		labelPatientSubscribtion.setStyleName("label_title");
		headerGrid.setWidget(0, 0, labelPatientSubscribtion);
        
        Grid navigatorGrid = new Grid(1, 2);
        navigatorGrid.setWidth("100%");
        navigatorGrid.setCellSpacing(0);
        navigatorGrid.setCellPadding(0);
        
        //      add navigation
		listNavigator = new SpiritNavigaton(null, 5, null, new String[][]{
			{"2", "2"},
			{"5", "5"},
			{"10", "10"},
			{"25", "25"},
			{"50", "50"}
		}, (String[][]) null);
		// Page changes reach onNavigation and sort choices reach onSort on this view.
		listNavigator.addNavigationListener(this);
		listNavigator.addSortListener(this);
        
		listNavigator.setStyleName("title_bg_4 bg_title");
		
		navigatorGrid.setWidget(0, 0, listNavigator);
		navigatorGrid.getCellFormatter().setWidth(0, 0, "100");
		navigatorGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        
        // add widgets
        list_grid = new Grid();
        
        gridMain.setWidget(0, 0, headerGrid);
        gridMain.setWidget(1, 0, listNavigator);
        // Row 2 holds list_grid, which showListSite refills for each page.
        gridMain.setWidget(2, 0, list_grid);
        
        // adjust grid
        gridMain.getCellFormatter().setHeight(0, 0, "40");
        gridMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        gridMain.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        gridMain.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		
		setWidget(gridMain);
	}
	
	// query initial subscribtions
	class InitialSubscribtionQuery implements AsyncCallback<EhrDsubRsp>, PatientSubscriptionSearchListener	{
		
		/**
		 * Number of orders in the initial response; it stays -1 until onSuccess receives at least
		 * one order.
		 */
		private int subscriptions = -1;
		/**
		 * Counts PDQ answers, both results and failures; the list is shown when this equals
		 * subscriptions.
		 */
		private int completed_pdq = -1;
		
		public InitialSubscribtionQuery()	{
			subscriptions = -1;
			completed_pdq = 0;
		}

		public void onFailure(Throwable caught) {
		}

		/**
		 * Creates an entry per order, starts each patient lookup and reports counts with 0 for
		 * unread-during-session, because no earlier poll exists yet. An empty or null response
		 * returns here, so no timer is set up.
		 */
		public void onSuccess(EhrDsubRsp result) {
			
			// null safety
			if(result == null || result.getDsubOrders().size() == 0)	{
				return;
			}
			
			// query patients data for orders
			ArrayList<DsubOrderClientDto> orders = result.getDsubOrders();
			subscriptions = orders.size();
			
			// Each entry is added before its query starts, so the PDQ callbacks can remove it
			// again.
			patient_entries = new ArrayList<PatientSubscribtionEntry>();
			
			for(DsubOrderClientDto order : orders)	{
				
				PatientSubscribtionEntry entry;
				try {
					entry = new PatientSubscribtionEntry(patientLayout, reportLayout, order, patientDataLabelCreator);
					entry.addPatientSearchListener(this);
					
					// remember new entry
					patient_entries.add(entry);
					
					// query referenced patient
					entry.queryPatient();
					
				} catch (Exception e) {
					// An entry that fails to build is skipped, and the loop goes on with the next
					// order.
					e.printStackTrace();
				}
				
			}
			
			// inform listeners
			for(PatientSubscriptionListener listener : listeners)	{
				listener.onSubscriptionQuery(getTotal(result), getUnread(result), 0);
			}
		}

		public void onPdqQuery() { ; }

		/**
		 * Drops the entry whose patient lookup failed but still counts the answer, so the
		 * completion check can still be reached.
		 */
		public void onPdqFailure(PatientSubscribtionEntry entry, Throwable caught) {
			completed_pdq++;
			patient_entries.remove(entry);
			
			// Only the final answer triggers the display; for example, with 3 orders the list is
			// sorted, paged and the timer started when completed_pdq reaches 3.
			if(subscriptions == completed_pdq)	{
				// sort by last name
				patient_entries = createLastNameSortedList(false);
				
				// handle navigation
				listNavigator.initListSize(patient_entries.size());
				
				// show to view
				showListSite(1, listNavigator.getEntriesProSide());
				
				// init timer
				initPollingTimer();
			}
		}

		public void onPdqResult(PatientSubscribtionEntry entry, List<EhrPatientClientDto> patients) {
			completed_pdq++;
			
			// An entry whose lookup found no patient is removed from the list but still counted.
			if(patients == null || patients.size() == 0)	{
				patient_entries.remove(entry);
			}
			
			if(subscriptions == completed_pdq)	{
				// sort by last name
				patient_entries = createLastNameSortedList(false);
				
				// handle navigation
				listNavigator.initListSize(patient_entries.size());
				
				// show to view
				showListSite(1, listNavigator.getEntriesProSide());
				
				// init timer
				initPollingTimer();
			}
		}
	}
	
	/**
	 * Called only from the completion paths, after patient_entries has been built, so polls work
	 * on an existing list. Each tick reaches onTimePassed through this registration.
	 */
	private void initPollingTimer()	{
		timer = new PollingTimer();
		timer.setPollingTime(60000);
		timer.addPollingTimerListener(this);
	}
	
	/**
	 * timer stays null until the initial lookups complete, hence the check.
	 */
	public void removePollingTimerListener()	{
		if(timer != null)	{
			timer.removePollingTimerListener(this);
		}
	}

	/**
	 * Each tick requests the current user's subscriptions; the response goes to a new
	 * PollingSubscribtionQuery wrapped in an EhrPortalCallback.
	 */
	public void onTimePassed() {

		// polling new documents
		EhrDsubsEmptyReq request = new EhrDsubsEmptyReq();
		EhrRS_Dsub.Util.getInstance().getNewSubscriptionsForUser(request, new EhrPortalCallback<EhrDsubRsp>(new PollingSubscribtionQuery())	{
			@Override
			public void onFailure(Throwable caught) {
				if(caught instanceof EhrException)	{
					EhrException ehr_exception = (EhrException) caught;
					
					// If the message contains either user marker, compared case-insensitively, the
					// re-login popup opens using the language chooser's current language and
					// direction.
					if( ehr_exception.getMessage() != null &&
							(ehr_exception.getMessage().toLowerCase().contains("USR_VALIDATION_FAILED".toLowerCase())
							|| ehr_exception.getMessage().toLowerCase().contains("USER_IS_NULL".toLowerCase())))	{
							
						SpiritLanguageChooser chooser = SpiritLanguageChooser.getInstance(false, null, null, null, null, null);
						LoginRedirectPopup.getInstance().showReLogin(chooser.getMainLanguageProperties(), chooser.getDirection());
					}
				}
				
				// The failure is passed on to the wrapped callback in every case, whether or not
				// the popup was shown.
				getCallback().onFailure(caught);
			}
		});
	}
	
	// query periodically new subscriptions
	class PollingSubscribtionQuery implements AsyncCallback<EhrDsubRsp>, PatientSubscriptionSearchListener	{
		
		public PollingSubscribtionQuery()	{
		}

		public void onFailure(Throwable caught) {
		}

		/**
		 * Merges a poll into the existing list instead of rebuilding it, then reports the counts.
		 */
		public void onSuccess(EhrDsubRsp result) {
			
			// null safety
			if(result == null || result.getDsubOrders().size() == 0)	{
				return;
			}
			
			// query patients data for orders
			ArrayList<DsubOrderClientDto> orders = result.getDsubOrders();
			
			PatientSubscribtionEntry entry;
			
			for(DsubOrderClientDto order : orders)	{
				
				// look for an existing entry of the ordered patient
				PatientSubscribtionEntry existing_entry = null;
				for(PatientSubscribtionEntry patient_entry : patient_entries)	{
					// Entries are matched by patient id, so an order for a patient already listed
					// updates that entry instead of adding a second one.
					if(patient_entry.getOrderDto().getPatId().equals(order.getPatId()))	{
						existing_entry = patient_entry;
						break;
					}
				}
				
				if(existing_entry == null)	{
					try {
						entry = new PatientSubscribtionEntry(patientLayout, reportLayout, order, patientDataLabelCreator);
						entry.addPatientSearchListener(this);
						
						// remember new entry
						patient_entries.add(entry);
						
						// query referenced patient
						entry.queryPatient();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else	{
					// The existing entry refreshes its documents from the new order; no patient
					// lookup is repeated.
					existing_entry.updateDocuments(order);
				}
			}
			
			// inform listeners
			for(PatientSubscriptionListener listener : listeners)	{
				// Counts are reported before last_orders is replaced, so getUnreadDuringSession
				// compares against the previous poll.
				listener.onSubscriptionQuery(getTotal(result), getUnread(result), getUnreadDuringSession(result));
			}
			
			// remember new list
			last_orders = orders;
		}

		public void onPdqQuery() { ; }

		public void onPdqFailure(PatientSubscribtionEntry entry, Throwable caught) {
			// An entry added by a poll is removed when its lookup fails; the page is not redrawn
			// here.
			patient_entries.remove(entry);
		}

		/**
		 * Each lookup answer re-sorts by last name and redraws the page the navigator currently
		 * shows, rather than returning to page one.
		 */
		public void onPdqResult(PatientSubscribtionEntry entry, List<EhrPatientClientDto> patients) {
			if(patients == null || patients.size() == 0)	{
				patient_entries.remove(entry);
			}
			
			// sort by last name
			patient_entries = createLastNameSortedList(false);
			
			// handle navigation
			listNavigator.initListSize(patient_entries.size());
			
			// show to view
			showListSite(listNavigator.getActualSide(), listNavigator.getEntriesProSide());
		}
	}
	
	/**
	 * Sums the notifications of every filter of every order; for example, two orders with filters
	 * holding 3 and 2 notifications give 5.
	 */
	private int getTotal(EhrDsubRsp result)	{
		int total = 0;
		
		ArrayList<DsubOrderClientDto> orders = result.getDsubOrders();
		
		for(DsubOrderClientDto order : orders)	{
			ArrayList<DsubFilterClientDto> filters =  order.getFilters();
			for(DsubFilterClientDto filter : filters)	{
				ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
				total += notifications.size();
			}
		}
		
		return total;
	}
	
	/**
	 * Walks the orders the same way as getTotal but counts only notifications whose isSeen() is
	 * false.
	 */
	private int getUnread(EhrDsubRsp result)	{
		int unread = 0;
		
		ArrayList<DsubOrderClientDto> orders = result.getDsubOrders();
		
		for(DsubOrderClientDto order : orders)	{
			ArrayList<DsubFilterClientDto> filters =  order.getFilters();
			for(DsubFilterClientDto filter : filters)	{
				ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
				
				for(DsubNotificationClientDto notification : notifications)	{
					if(notification.isSeen() == false)	{
						unread += 1;
					}
				}
			}
		}
		
		return unread;
	}
	
	/**
	 * Returns 0 on the first poll, when last_orders is still null. After that it counts unseen
	 * notifications whose document UUID did not appear in the previous poll.
	 */
	private int getUnreadDuringSession(EhrDsubRsp result)	{
		
		if(last_orders == null)	{
			return 0;
		}
		
		int unread_and_new = 0;
		
		boolean is_new_document = true;
		
		ArrayList<DsubOrderClientDto> orders = result.getDsubOrders();
		
		for(DsubOrderClientDto order : orders)	{
			ArrayList<DsubFilterClientDto> filters =  order.getFilters();
			
			for(DsubFilterClientDto filter : filters)	{
				ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
				
				for(DsubNotificationClientDto notification : notifications)	{
					is_new_document = isNewDocument(notification);
					
					if(is_new_document && notification.isSeen() == false)	{
						unread_and_new += 1;
					}
				}
			}
		}
		
		return unread_and_new;
	}

	/**
	 * Compares document UUIDs against every notification in last_orders; one match marks the
	 * document as not new. The scan does not stop early, so its cost grows with both notification
	 * counts.
	 */
	private boolean isNewDocument(DsubNotificationClientDto notification) {
		boolean is_new_document = true;
		
		for(DsubOrderClientDto last_order : last_orders)	{
			ArrayList<DsubFilterClientDto> last_filters =  last_order.getFilters();
			
			for(DsubFilterClientDto last_filter : last_filters)	{
				ArrayList<DsubNotificationClientDto> last_notifications = last_filter.getNotifications();
				
				for(DsubNotificationClientDto last_notification : last_notifications)	{
					if(last_notification.getDocRef().getUUID().equals(notification.getDocRef().getUUID()))	{
						is_new_document = false;
					}
				}
			}
		}
		
		return is_new_document;
	}
	
	// show one site of entries
	private void showListSite(int actual_site, int entries_pro_site) {
		
		// find out grid resize
		if(patient_entries.size() < entries_pro_site)	{
			// With fewer entries than a page holds, the grid gets one row per entry; otherwise it
			// gets a full page of rows and is cleared of earlier widgets.
			list_grid.resize(patient_entries.size(), 2);
		}
		else	{
			list_grid.resize(entries_pro_site, 2);
			list_grid.clear();
		}
		
		// Pages are 1-based; for example, page 2 at 5 per page covers indexes 5 to 9, placed in
		// grid rows 0 to 4.
		int from = (actual_site-1) * entries_pro_site;
		int to = (actual_site * entries_pro_site);
		int line_counter = 0;
		
		for(int i = from; i < to; i++)	{
			// Stops at the end of the list, so a last partial page fills only its first rows; for
			// example, with 7 entries, page 2 of 5 fills rows 0 and 1.
			if(patient_entries.size() < i+1)	{
				return;
			}
			
			// get current entry
			PatientSubscribtionEntry entry = patient_entries.get(i);
			
			// place to list grid
			list_grid.setWidget(line_counter, 0, entry);
			
			line_counter++;
		}
	}
	
	// add subscription listeners
	public void addPatientSubscriptionListener(PatientSubscriptionListener listener)	{
		// Duplicates are kept, so a listener added twice is notified twice per query.
		listeners.add(listener);
	}
	
	public void removePatientSubscriptionListener(PatientSubscriptionListener listener)	{
		// Removes only the first occurrence of the listener.
		listeners.remove(listener);
	}

	// navigation
	public void onNavigation(int actual_site, int entries_pro_site) {
		showListSite(actual_site, entries_pro_site);
	}

	//sort
	public void onSort(int actual_site, int entries_pro_site, String sort_value) {
		
		// For an unknown sort value, the order is kept but the given page is still redrawn.
		if(sort_value.equals(SURNAME_ASCENDING) || sort_value.equals(SURNAME_DESCENDING))	{
			
			// sort by surname
			if(sort_value.equals(SURNAME_ASCENDING))	{
				patient_entries = createLastNameSortedList(false);
			}
			else	{
				patient_entries = createLastNameSortedList(true);
			}
		}
		else if(sort_value.equals(GIVENNAME_ASCENDING) || sort_value.equals(GIVENNAME_DESCENDING))	{
			
			// sort by given name
			if(sort_value.equals(GIVENNAME_ASCENDING))	{
				patient_entries = createFirstNameSortedList(false);
			}
			else	{
				patient_entries = createFirstNameSortedList(true);
			}
		}
		
		showListSite(actual_site, entries_pro_site);
	}
	
	// sort by given name (sorter field 2)
	private List<PatientSubscribtionEntry> createFirstNameSortedList(boolean descending)	{
		return createSortedList(2, descending);
	}
	
	// sort by last name (sorter field 1)
	private List<PatientSubscribtionEntry> createLastNameSortedList(boolean descending)	{
		return createSortedList(1, descending);
	}
	
	/**
	 * Sorts patient_entries in place with DtoSorter on the given field and returns the same list,
	 * so the callers' reassignment keeps the same reference.
	 */
	private List<PatientSubscribtionEntry> createSortedList(int field, boolean descending)	{
		
		DtoSorter sorter = new DtoSorter(field, descending);
		Collections.sort(patient_entries, sorter);
		
		return patient_entries;
	}
	
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		// Both language callbacks mirror the layout first and then set the header text.
		mirror(direction);
		changeLanguage(mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		mirror(direction);
		changeLanguage(mainLanguageProperties);
	}
	
	private void changeLanguage(LanguageProperties language)	{
		labelPatientSubscribtion.setText(language.getString("patient.subscription.header"));
	}
	
	private void mirror(Direction direction) {
		// Mirrors only when the direction differs from the one stored in mirror, which keeps
		// repeated callbacks from mirroring again.
		if(mirror.getDirection().equals(direction) == false)	{
			// synchronize mirror
			mirror.setDirection(direction);
			mirror.mirror(this);
		}
	}
}
