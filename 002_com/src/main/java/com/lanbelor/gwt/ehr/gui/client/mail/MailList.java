/*
 * Shows one mailbox's headers as a paged, date-sorted list with seen, unseen and delete actions,
 * and sends the matching remote requests. queryMailHeader sends a header request whose callback
 * puts up a progress bar at once. The reply goes to onMailResult, which wraps each header in a
 * MailListEntry, tells the navigator the entry count, then sorts and shows page one. After that,
 * the navigator's events reach onNavigation and onSort, and both end in showListSite, which copies
 * one page of mailEntries into listGrid. The action buttons send one modification request for the
 * ticked entries; on success the entries are updated, or after a delete the whole mailbox is
 * queried again, and the action listener is told.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_MailClient;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigationListener;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritNavigaton;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritSortListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Three rows of one column: the title at row 0, the navigator with the three action buttons at row
 * 1, and listGrid at row 2. listGrid holds the current page, the no-mail placeholder or the
 * progress bar.
 */
public class MailList extends Grid implements LanguageChangeListener, SpiritNavigationListener,
        SpiritSortListener {

    // ELEMENTS
    // title
    private Label headerTitle = null;

    // list navigation
    private SpiritNavigaton listNavigator = null;
    private Button buttonSeen = null;
    private Button buttonUnseen = null;
    private Button buttonDelete = null;

    // list elements
    private Grid listGrid = null;
    /**
     * Stays null until the first header result. An empty result leaves it empty.
     */
    private List<MailListEntry> mailEntries = null;

    private Label labelNoMail = null;

    // progress bar
    private Grid progressbar = new ProgressGrid("4");

    // SORT
    private static final String DATE_ASCENDING = "report.list.date.sort.ascending";
    private static final String DATE_DESCENDING = "report.list.date.sort.descending";

    /**
     * Direction and language come from the last language callback so the delete confirmation popup
     * can use them; both stay null until such a callback arrives.
     */
    private HasDirection.Direction direction = null;

    private LanguageProperties language = null;

    /**
     * Handed to each MailListEntry when it is built, and told after seen, unseen and delete
     * requests succeed.
     */
    private MailListActionListener listener = null;

    public MailList() {

        super(3, 1);

        // set styles
        setCellSpacing(0);
        setCellPadding(0);
        setWidth("100%");

        // create headline
        headerTitle = new Label("EMails");
        headerTitle.setStyleName("label_title");
        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, headerTitle);

        // no mail received label
        labelNoMail = new Label("no mail received");
        labelNoMail.setStyleName("label_normal");

        // navigation
        String[][] mailSortOrder = new String[][]{{"Datum aufsteigend", DATE_ASCENDING},
                {"Datum absteigend", DATE_DESCENDING}};
        String[][] combosize = new String[][]{
                {"2", "2"},
                {"5", "5"},
                {"10", "10"},
                {"25", "25"},
                {"50", "50"}
        };

        // create navigation
        listNavigator = new SpiritNavigaton("mailListEntries", 5, DATE_DESCENDING,
                combosize, mailSortOrder);
        listNavigator.setCellPadding(1);
        // Registers this list so the navigator's page events reach onNavigation and its sort
        // events reach onSort.
        listNavigator.addNavigationListener(this);
        listNavigator.addSortListener(this);
        listNavigator.setStyleName("title_bg_4 bg_title");

        // action buttons
        buttonSeen = new Button("seen");
        buttonSeen.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                seenMails();

            }
        });

        buttonUnseen = new Button("unseen");
        buttonUnseen.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                unseenMails();
            }
        });

        buttonDelete = new Button("delete");
        buttonDelete.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
                sqp.addPopupListener(new SpiritPopupListener() {
                    @Override
                    public boolean onAction(int action) {
                        // Only action 1 from the confirmation popup leads to deleteMails; any
                        // other action sends nothing.
                        if (action == 1) {
                            deleteMails();
                        }

                        return true;
                    }
                });
                sqp.show("mail.delete.question", language, direction);
            }
        });

        // add to navigation
        int columns = listNavigator.getColumnCount();
        // Three columns are appended after the navigator's own ones. The first new cell gets 100%
        // width and takes the spare space, so with right alignment the three buttons sit together
        // at the right end.
        listNavigator.resize(1, columns + 3);
        listNavigator.setWidget(0, columns, buttonSeen);
        listNavigator.setWidget(0, columns + 1, buttonUnseen);
        listNavigator.setWidget(0, columns + 2, buttonDelete);

        listNavigator.getCellFormatter().setWidth(0, columns, "100%");
        listNavigator.getCellFormatter().setHorizontalAlignment(0, columns,
                HasHorizontalAlignment.ALIGN_RIGHT);
        listNavigator.getCellFormatter().setHorizontalAlignment(0, columns + 1,
                HasHorizontalAlignment.ALIGN_RIGHT);
        listNavigator.getCellFormatter().setHorizontalAlignment(0, columns + 2,
                HasHorizontalAlignment.ALIGN_RIGHT);

        // create list grid
        listGrid = new ListGrid();
        listGrid.setWidth("100%");
        listGrid.setCellSpacing(0);
        listGrid.setCellPadding(0);

        // set styles
        setWidget(0, 0, headerGrid);
        setWidget(1, 0, listNavigator);
        setWidget(2, 0, listGrid);

        getCellFormatter().setHeight(0, 0, "30px");
        getCellFormatter().setHeight(1, 0, "30");

        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
    }

    /**
     * Grid for the list area whose mirror hook is left empty, so a direction change does nothing
     * to this area itself.
     */
    class ListGrid extends Grid implements CustomLayoutMirror {

        @Override
        public void mirror(HasDirection.Direction direction) {
        }
    }

    public void setMailListActionListener(MailListActionListener listener) {
        this.listener = listener;
    }

    public void removeMailListActionListener() {
        this.listener = null;
    }

    /**
     * Collects the ticked entries in list order; an empty list comes back both before any header
     * result and when nothing is ticked.
     */
    public List<MailListEntry> getSelectedMailEntries() {
        List<MailListEntry> selectedMails = new ArrayList<MailListEntry>();
        // no mails loaded yet
        if (mailEntries == null) {
            return selectedMails;
        }
        for (int i = 0; i < mailEntries.size(); i++) {
            MailListEntry list_entry = mailEntries.get(i);
            if (list_entry != null && list_entry.isListEntrySelected()) {
                selectedMails.add(list_entry);
            }
        }
        return selectedMails;
    }

    /**
     * Unticks every entry and clears its row highlight through setListEntrySelected; mailEntries
     * must already have been set by a header result.
     */
    public void deselectAllEntries() {
        for (int i = 0; i < mailEntries.size(); i++) {
            MailListEntry list_entry = mailEntries.get(i);
            if (list_entry != null) {
                list_entry.setListEntrySelected(false);
            }
        }
    }

    // SHOW
    private void showListSite(int actual_site, int entries_pro_site) {

        // Pages are 1-based. For a missing or empty list nothing is drawn, so the placeholder or
        // progress bar stays. Otherwise the grid gets min(size, page size) rows and entries from
        // index (page-1)*pageSize fill it from row 0. Example: 12 entries, 5 per page, page 3
        // gives a 5-row grid, from 10 and to 15; entries 10 and 11 fill rows 0 and 1, and the loop
        // returns at i = 12, so rows 2 to 4 stay empty.
        if (mailEntries == null || mailEntries.isEmpty()) {
            return;
        }

        // removeProgressBar also clears the grid, so the previous page's widgets are dropped
        // before the new page is placed.
        removeProgressBar();

        if (mailEntries.size() < entries_pro_site) {
            listGrid.resize(mailEntries.size(), 1);
        } else {
            listGrid.resize(entries_pro_site, 1);
        }

        int from = (actual_site - 1) * entries_pro_site;
        int to = actual_site * entries_pro_site;

        int line_counter = 0;
        for (int i = from; i < to; i++) {
            // Stops at the end of the list on a short last page.
            if (mailEntries.size() < (i + 1)) {
                return;
            }

            MailListEntry entry = mailEntries.get(i);
            listGrid.setWidget(line_counter, 0, entry);
            line_counter = line_counter + 1;
        }
    }

    //	RPC REQUESTS
    public void queryMailHeader(SpiritUserClientDto user) {
        // Only the first address in the user's mail array is queried; the array must hold at least
        // one entry.
        String mail = user.getMail()[0];
        queryMailHeader(mail);
    }

    private void queryMailHeader(String mail) {
        MailHeaderRequest request = new MailHeaderRequest(mail);
        // Creating MailHeaderQuery puts the progress bar up before the request is sent; the
        // wrapped callback receives the response.
        EhrRS_MailClient.Util.getInstance()
                .getMailHeaders(request, new EhrRpcWrapper<MailHeaderResponse>(request,
                        new EhrPortalCallback<MailHeaderResponse>(new MailHeaderQuery())));
    }

    /**
     * Callback for a header request. Failure removes the progress bar, a null response returns
     * without touching the grid, and any other response goes to onMailResult.
     */
    class MailHeaderQuery implements AsyncCallback<MailHeaderResponse> {

        public MailHeaderQuery() {
            addProgressBar();
        }

        @Override
        public void onFailure(Throwable caught) {
            removeProgressBar();
        }

        @Override
        public void onSuccess(MailHeaderResponse result) {
            if (result == null) {
                return;
            }

            onMailResult(result.getHeaders());
        }
    }

    /**
     * Replaces all previous entries, then shows page 1 in the navigator's current page size and
     * sort order. The navigator is given the new entry count before the first page is drawn.
     */
    public void onMailResult(List<MailHeader> mailHeaders) {

        // Null or empty shows the placeholder and leaves mailEntries empty.
        if (mailHeaders == null || mailHeaders.size() == 0) {
            mailEntries = new ArrayList<MailListEntry>();
            showNoEmail();
            return;
        }

        mailEntries = new ArrayList<MailListEntry>();

        for (MailHeader mailHeader : mailHeaders) {
            MailListEntry entry = new MailListEntry(mailHeader);
            // Each entry gets the listener that is set at this moment, so a listener set later
            // does not reach entries that are already built.
            entry.setMailListActionListener(listener);

            mailEntries.add(entry);
        }

        // init list size
        listNavigator.initListSize(mailEntries.size());

        // show default values
        onSort(
                1,
                listNavigator.getEntriesProSide(),
                listNavigator.getSort());
    }

    /**
     * Puts a one-row grid into the list area: a fixed-size empty label in a styled cell, with the
     * no-mail text beside it. It also sets the navigator's list size to 0.
     */
    private void showNoEmail() {
        removeProgressBar();

        listNavigator.initListSize(0);

        Grid noMailGrid = new Grid(1, 2);

        noMailGrid.setCellSpacing(0);
        noMailGrid.setCellPadding(0);

        noMailGrid.getCellFormatter().setStyleName(0, 0, "mail-no-mail");
        noMailGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);

        Label spaceLabel = new Label("");
        spaceLabel.setSize("100", "60");

        noMailGrid.setWidget(0, 0, spaceLabel);
        noMailGrid.setWidget(0, 1, labelNoMail);

        listGrid.resize(1, 1);
        listGrid.setWidget(0, 0, noMailGrid);
    }

    /**
     * Also fixes the grid at 1024 by 70, until removeProgressBar restores the full width and clears the height.
     */
    private void addProgressBar() {
        // Clearing first drops any page or placeholder that is shown.
        listGrid.clear();

        listGrid.resize(1, 1);

        listGrid.setWidth("1024");
        listGrid.setHeight("70");

        // Centring holds only while the bar is shown; removeProgressBar sets the cell back to left
        // alignment.
        listGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        listGrid.setWidget(0, 0, progressbar);
    }

    /**
     * Leaves a single empty 1x1 cell, which callers then resize and fill.
     */
    private void removeProgressBar() {
        listGrid.clear();

        listGrid.resize(1, 1);
        listGrid.setWidth("100%");
        listGrid.setHeight("");
        listGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
    }

    //MAIL MODIFICATIONS
    private void seenMails() {
        List<MailListEntry> entries = getSelectedMailEntries();
        // Nothing is sent when no entry is ticked.
        if (entries.size() == 0) {
            return;
        }

        // Each ticked entry is sent with seen set and delete not set.
        MailModificationRequest request = getModificationRequest(entries,
                true, false);

        EhrRS_MailClient.Util.getInstance()
                .modifyMail(request, new EhrRpcWrapper<Void>(request,
                        new EhrPortalCallback<Void>(new MailSeen())));
    }

    private void unseenMails() {
        List<MailListEntry> entries = getSelectedMailEntries();
        if (entries.size() == 0) {
            return;
        }

        // Each ticked entry is sent with seen not set and delete not set.
        MailModificationRequest request = getModificationRequest(entries,
                false, false);

        EhrRS_MailClient.Util.getInstance()
                .modifyMail(request, new EhrRpcWrapper<Void>(request,
                        new EhrPortalCallback<Void>(new MailUnseen())));
    }

    private void deleteMails() {
        List<MailListEntry> entries = getSelectedMailEntries();
        if (entries.size() == 0) {
            return;
        }

        // Each ticked entry is sent with delete set; the seen flag is false.
        MailModificationRequest request = getModificationRequest(entries,
                false, true);

        MailDelete callback = new MailDelete();
        callback.email = entries.get(0).getMailHeader().getEmail();

        EhrRS_MailClient.Util.getInstance()
                .modifyMail(request, new EhrRpcWrapper<Void>(request,
                        new EhrPortalCallback<Void>(callback)));
    }

    /**
     * Builds one modification per entry, each with its own address and message UID and the same
     * two flags. The request's own address is that of the last entry in the loop, so it matches
     * every modification only when all entries come from one mailbox. With an empty list it stays
     * null, but the shown callers return before that case.
     */
    private MailModificationRequest getModificationRequest(List<MailListEntry> entries, boolean isSeen,
                                                           boolean isDelete) {
        List<MailModification> modifications = new ArrayList<MailModification>();
        MailModificationRequest request = new MailModificationRequest();
        String email = null;
        for (MailListEntry entry : entries) {
            email = entry.getMailHeader().getEmail();
            modifications.add(new MailModification(
                    email,
                    entry.getMailHeader().getMessageUID(),
                    isSeen, isDelete));
        }

        request.setEmail(email);
        request.setModification(modifications);

        return request;
    }

    /**
     * On success, marks as seen each entry that is ticked when the reply arrives, which redraws
     * its icon. It then unticks everything and tells the listener. Failure changes nothing.
     */
    class MailSeen implements AsyncCallback<Void> {

        public MailSeen() {
        }

        @Override
        public void onFailure(Throwable caught) {
        }

        @Override
        public void onSuccess(Void v) {
            List<MailListEntry> entries = getSelectedMailEntries();
            for (MailListEntry entry : entries) {
                entry.seen();
            }

            deselectAllEntries();
            listener.onMailSeen();
        }
    }

    /**
     * Works like MailSeen, but marks the ticked entries unseen and reports onMailUnSeen.
     */
    class MailUnseen implements AsyncCallback<Void> {

        public MailUnseen() {
        }

        @Override
        public void onFailure(Throwable caught) {
        }

        @Override
        public void onSuccess(Void v) {
            List<MailListEntry> entries = getSelectedMailEntries();
            for (MailListEntry entry : entries) {
                entry.unseen();
            }

            deselectAllEntries();
            listener.onMailUnSeen();
        }
    }

    /**
     * On success, reloads the whole mailbox, which rebuilds every entry and so drops all ticks,
     * then tells the listener. Failure changes nothing.
     */
    class MailDelete implements AsyncCallback<Void> {

        private String email = null;

        public MailDelete() {
        }

        @Override
        public void onFailure(Throwable caught) {
        }

        @Override
        public void onSuccess(Void v) {
            // The mailbox to reload is taken from the first entry ticked when the request was
            // sent.
            queryMailHeader(email);
            listener.onMailDelete();
        }
    }

    @Override
    public void onNavigation(int actual_site, int entries_pro_site) {
        // A value of -1 for the page or the page size means keep the navigator's current one.
        if(actual_site == -1) {
            actual_site = listNavigator.getActualSide();
        }
        if(entries_pro_site == -1) {
            entries_pro_site = listNavigator.getEntriesProSide();
        }

        showListSite(actual_site, entries_pro_site);
    }

    // SORT
    @Override
    public void onSort(int actual_site, int entries_pro_site, String sortValue) {
        // Ascending sorts oldest first and descending newest first; any other value keeps the
        // current order. The page is redrawn in every case.
        if (sortValue.equals(DATE_ASCENDING)) {
            createMailSortedList(false);
        } else if (sortValue.equals(DATE_DESCENDING)) {
            createMailSortedList(true);
        }

        showListSite(actual_site, entries_pro_site);
    }

    // CREATE SORTED LISTS
    private void createMailSortedList(boolean descending) {
        if (mailEntries == null || mailEntries.size() == 0) {
            return;
        }

        MailSorter sorter = new MailSorter(descending);

        // Collections.sort is stable, so entries whose received values compare equal keep their
        // relative order.
        Collections.sort(mailEntries, sorter);
    }

    /**
     * Compares the received values only when both have the same type, from String, Date, Integer,
     * Float and Double; any other pairing counts as equal.
     */
    class MailSorter implements Comparator<MailListEntry> {

        boolean descending = true;

        public MailSorter(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(MailListEntry v1, MailListEntry v2) {

            Object o1 = v1.getMailHeader().getReceived();
            Object o2 = v2.getMailHeader().getReceived();

            if (o1 == null && o2 == null) {
                return 0;
            }
            // A single missing value becomes the string "0". It compares only against other
            // strings, so paired with a Date it falls to the last branch and counts as equal.
            if (o1 == null) {
                o1 = "0";
            }
            if (o2 == null) {
                o2 = "0";
            }

            int i = 0;

            if (o1 instanceof String && o2 instanceof String) {
                i = ((String) o1).compareTo((String) o2);
            } else if (o1 instanceof Date && o2 instanceof Date) {
                i = ((Date) o1).compareTo((Date) o2);
            } else if (o1 instanceof Integer && o2 instanceof Integer) {
                i = ((Integer) o1).compareTo((Integer) o2);
            } else if (o1 instanceof Float && o2 instanceof Float) {
                i = ((Float) o1).compareTo((Float) o2);
            } else if (o1 instanceof Double && o2 instanceof Double) {
                i = ((Double) o1).compareTo((Double) o2);
            } else {
                return 0;
            }

            // Descending flips the sign. For two Dates where v1 is earlier, compareTo gives a
            // negative value and this returns a positive one, so the later mail sorts first.
            if (descending) {
                return (i * -1);
            }

            return i;
        }
    }

    //LANGUAGE
    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
                                 LanguageProperties language) {
        // Keeps direction and language for the delete popup, passes the change to the navigator,
        // and relabels the buttons.
        this.direction = direction;
        this.language = language;

        listNavigator.onLanguageChange(selectedLanguageCode, direction, language);

        changeLanguage(selectedLanguageCode, direction, language);
    }

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
                                         LanguageProperties language) {
        // The initial delivery is handled exactly like a change.
        this.direction = direction;
        this.language = language;

        listNavigator.onLanguageChange(selectedLanguageCode, direction, language);

        changeLanguage(selectedLanguageCode, direction, language);
    }

    /**
     * Replaces the constructor's default texts of the three buttons and the no-mail label with
     * strings looked up by key; language must not be null.
     */
    public void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction,
                               LanguageProperties language) {
        buttonSeen.setText(language.getString("mail.mark.seen"));
        buttonUnseen.setText(language.getString("mail.mark.unseen"));
        buttonDelete.setText(language.getString("mail.mark.delete"));
        labelNoMail.setText(language.getString("mail.no.mail"));
    }
}
