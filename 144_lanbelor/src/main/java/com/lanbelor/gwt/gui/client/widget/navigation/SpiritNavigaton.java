package com.lanbelor.gwt.gui.client.widget.navigation;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paging bar in a single grid row: first, previous, "current / total" counter, next and last
 * buttons, optionally followed by the entries-per-side and sort comboboxes.
 */
public class SpiritNavigaton extends Grid implements LanguageChangeListener, CustomLayoutMirror {

   /**
    * Die Layout-Spiegelung
    */
   private SpiritLayoutMirror mirror = null;

    /**
     * TotalEntries of actual ListSize (needed only for calculating the number of sides)
     */
   private int listSize = 0;

   /**
    * Information about the entries per side
    */
   private int entriesProSide = 1;

   /**
    * Label with the actual number of sides
    */
   private Label labelSideCounter = null;

   /**
    * Label with the total number of sides
    */
   private Label labelTotalEntries = null;

   /**
    * Label for the entries per side
    */
   private Label labelEntriesProSide = null;

   /**
    * Label for the sorting
    */
   private Label labelSort = null;

   /**
    * Selection for entries per site
    */
   private SpiritListBox entriesCombobox = null;

   /**
    * Selection for sorting
    */
   private SpiritTranslatableListBox comboboxSort = null;

   /**
    * Button to switch to first page
    */
   private SpiritTooltipButton buttonFirstPage = null;

   /**
    * Button to switch to the previous page
    */
   private SpiritTooltipButton buttonPreviousPage = null;

   /**
    * Button to switch to the next page
    */
   private SpiritTooltipButton buttonNextPage = null;

   /**
    * Button to switch to the last page
    */
   private SpiritTooltipButton buttonLastPage = null;

   /**
    * The registered Listener
    */
   private List<SpiritNavigationListener> navigationListener = new ArrayList<SpiritNavigationListener>();

   /**
    * The registered Listener
    */
   private List<SpiritSortListener> sortListener = new ArrayList<SpiritSortListener>();



   /**
    * Creates a new instance of "SpiritNavigaton" withour a combobox with selectable "entries per side" and without a combobox with selectable sorting.
    */
   public SpiritNavigaton() {
      // No cookie, no combobox and no sort box, so entriesProSide keeps its field default of 1.
      this(null, 0, null, null, null);
   }

   /**
    * Creates a new instance of "SpiritNavigaton" withour a combobox with selectable sorting.
    * The entries per side are initialized with the value of the first combobox item.
    * 
    * @param comboboxItems The items for the combobox "entries per side" - Form: String[][] a = new String[][] {{"navigator.pro.site.100","100"}, {"navigator.pro.site.200","200"} } or null for no combobox.
    * 
    * @see #resetListSize()
    */
   public SpiritNavigaton(String cookieName, String[][] comboboxItems) {
      this(cookieName, 0, null, comboboxItems, null);
   }

   /**
    * Creates a new instance of "SpiritNavigaton".
    * 
    * @param defaultEntriesProSide The entries per side. With "0" it will be initialized with the value of the first combobox item.
    * 
    * @param defaultSort The sort-combobox selection
    * 
    * @param comboboxItems The items for the combobox "entries per side" - Form: String[][] a = new String[][] {{"navigator.pro.site.100","100"}, {"navigator.pro.site.200","200"} } or null for no combobox.
    * 
    * @param sortItems The items for the combobox "sort" - Form: String[][] a = new String[][] {{"foo_column","FOO"}, {"foo_column","BAR"} } or null for no combobox.
    * 
    * @see #resetListSize()
    */
   public SpiritNavigaton(final String cookieName, int defaultEntriesProSide, String defaultSort, String[][] comboboxItems, String[][] sortItems) {
      // Five columns for the base controls; the grid is resized later if comboboxes are added.
      super(1,5);
      setCellPadding(0);
      setCellSpacing(0);

      mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

      // Init or use the value of a first entry
      if(defaultEntriesProSide <= 0) {
         if(comboboxItems != null && comboboxItems.length != 0) {
            // Column 1 of each combobox row holds the numeric value, so
            // {"navigator.pro.site.100","100"} gives 100; a non-numeric value throws
            // NumberFormatException here.
            this.entriesProSide = new Integer(comboboxItems[0][1]).intValue();
         }
      }
      else {
         this.entriesProSide = defaultEntriesProSide;
      } // if

      // ----------------------------------------------------------------------
      // First form elements
      // ----------------------------------------------------------------------
      buttonFirstPage = new SpiritTooltipButton("|<", null);
      buttonFirstPage.setWidth("30px");
      buttonFirstPage.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            // Jumps back to side 1 and recalculates the total from the current listSize, informing
            // the navigation listeners.
            resetListSize();
         } // onClick(..)
      }); // addClickHandler(..)      

      // ----------------------------------------------------------------------
      buttonPreviousPage = new SpiritTooltipButton("<", null);
      buttonPreviousPage.setWidth("30px");
      buttonPreviousPage.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            // Stops at side 1; the counter never goes below 1 through this button.
            if(1 < getCounterLabel()) {
               setCounterLabel(getCounterLabel() - 1);
               informListener(getCounterLabel(), SpiritNavigaton.this.entriesProSide);
            } // if
         } // onClick(..)
      }); // addClickHandler(..)      

      // ----------------------------------------------------------------------
      buttonNextPage = new SpiritTooltipButton(">", null);
      buttonNextPage.setWidth("30px");
      buttonNextPage.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            // Stops at the total; with an empty list both are 0, so nothing happens.
            if(getCounterLabel() < getTotalLabel()) {
               setCounterLabel(getCounterLabel() + 1);
               informListener(getCounterLabel(), SpiritNavigaton.this.entriesProSide);
            } // if
         } // onClick(..)
      }); // addClickHandler(..)      

      // ----------------------------------------------------------------------
      buttonLastPage = new SpiritTooltipButton(">|", null);
      buttonLastPage.setWidth("30px");
      buttonLastPage.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            // Listeners are informed even when already on the last side, and with an empty list
            // side 0 is reported.
            setCounterLabel(getTotalLabel());
            informListener(getCounterLabel(), SpiritNavigaton.this.entriesProSide);
         } // onClick(..)
      }); // addClickHandler(..)

      // ----------------------------------------------------------------------
      Grid counterGrid = new Grid(1, 3);
      counterGrid.setCellPadding(0);

      labelSideCounter = new Label("");
      labelSideCounter.setStyleName("label_normal");

      Label counterSeperator = new Label(" / ");
      counterSeperator.setStyleName("label_normal");

      labelTotalEntries = new Label("");
      labelTotalEntries.setStyleName("label_normal");


      counterGrid.setWidget(0, 0, labelSideCounter);
      counterGrid.setWidget(0, 1, counterSeperator);
      counterGrid.setWidget(0, 2, labelTotalEntries);


      // ----------------------------------------------------------------------
      // ----------------------------------------------------------------------
      // ADD the buttons on the form
      // ----------------------------------------------------------------------
      setWidget(0, 0, buttonFirstPage);
      setWidget(0, 1, buttonPreviousPage);
      setWidget(0, 2, counterGrid);
      setWidget(0, 3, buttonNextPage);
      setWidget(0, 4, buttonLastPage);

      // ----------------------------------------------------------------------
      // Add the combobox for selectable entries per page
      
      if(comboboxItems != null && comboboxItems.length > 0) {
         // Grows from 5 to 7 columns, leaving columns 5 and 6 for the label and combobox.
         resize(1, 7); // two widgets more

         labelEntriesProSide = new Label("entries per site");
         labelEntriesProSide.setWidth("100px");
         labelEntriesProSide.setStyleName("label_normal");
         labelEntriesProSide.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

         List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
         for(int i = 0; i < comboboxItems.length; i++) {
            items.add(new SpiritListBoxItem(comboboxItems[i][0], comboboxItems[i][1], null));
         } // for

         entriesCombobox = new SpiritListBox("navigatorEntries", false, items);
         // If entriesProSide matches no item value, the combobox selection does not match the
         // value actually used.
         entriesCombobox.setSelectedValue("" + entriesProSide);
         entriesCombobox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
               // Read before writeCookie and resetListSize, because both use the new value.
               SpiritNavigaton.this.entriesProSide = (new Integer(SpiritNavigaton.this.entriesCombobox.getSelectedValue())).intValue();

               writeCookie(cookieName);
               resetListSize();
            } // onChange(..)
         }); // addChangeHandler(..)

         setWidget(0, 5, labelEntriesProSide);
         setWidget(0, 6, entriesCombobox);
      } // if

      // ----------------------------------------------------------------------
      // Add the combobox for sorting
      
      if(sortItems != null && sortItems.length > 0) {
         // Grows to 9 columns, so the sort controls land in columns 7 and 8 only after the entries
         // combobox has taken 5 and 6; without that combobox, columns 5 and 6 stay empty.
         resize(1, 9); // two widgets more

         labelSort = new Label("sorting");
         labelSort.setWidth("60px");
         labelSort.setStyleName("label_normal");
         labelSort.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

         List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
         for(int i = 0; i < sortItems.length; i++) {
            items.add(new SpiritListBoxItem(sortItems[i][0], sortItems[i][1], null));
         } // for

         comboboxSort = new SpiritTranslatableListBox("navigatorGridSort", false, items);
         comboboxSort.setSelectedValue(defaultSort);
         comboboxSort.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {

               // The sort listeners get the current side unchanged; the side is not reset on a
               // sort change.
               writeCookie(cookieName);

               for(int i = 0; i < sortListener.size(); i++) {
                  sortListener.get(i).onSort(
                     getCounterLabel()
                  ,  getEntriesProSide()
                  ,  comboboxSort.getSelectedValue());
               } // for                                 
            } // onChange(..)
         }); // addChangeHandler(..)

         setWidget(0, 7, labelSort);
         setWidget(0, 8, comboboxSort);
      } // if

      // ----------------------------------------------------------------------
      // Try to read the cookie for the default values
      
      readCookie(cookieName);
   } // SpiritNavigaton(..)

   /**
    * See {@link com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror#mirror(HasDirection.Direction)}
    **/
   @Override
   public void mirror(HasDirection.Direction direction) {
      // Does nothing if the direction is unchanged, so repeated calls do not flip the layout back.
      if(!mirror.getDirection().equals(direction)) {
         mirror.setDirection(direction);
         mirror.mirror(this);

         if(direction.equals(HasDirection.Direction.LTR)) { // Unmirrored
            setWidget(0, 0, buttonFirstPage);
            setWidget(0, 1, buttonPreviousPage);

            setWidget(0, 3, buttonNextPage);
            setWidget(0, 4, buttonLastPage);
         } // if
         else { // Mirrored
            // Counted from the right so the positions follow the 5, 7 or 9 column layouts; the
            // mirrored base controls occupy the last five columns.
            int columns = this.getColumnCount();

            setWidget(0, columns-5, buttonFirstPage);
            setWidget(0, columns-4, buttonPreviousPage);

            setWidget(0, columns-2, buttonNextPage);
            setWidget(0, columns-1, buttonLastPage);
         } // else
      } // if
   } // mirror()

   // ----------------------------------------------------------------------

   /**
    * See {@link LanguageChangeListener#onLanguageChange(String, HasDirection.Direction, LanguageProperties)}
    **/
   @Override
   public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
      // The sort combobox gets the change passed on to it separately, because changeLanguage only
      // sets the two labels.
      changeLanguage(main_language_properties);

      if(comboboxSort != null) {
         comboboxSort.onLanguageChange(selected_language_code, direction, main_language_properties);
      } // if
   } // onLanguageChange(..)

   /**
    * See {@link LanguageChangeListener#onLanguageInitialRecieve(String, HasDirection.Direction, LanguageProperties)}
    **/
   @Override
   public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
      changeLanguage(main_language_properties);

      if(comboboxSort != null) {
         comboboxSort.onLanguageChange(selected_language_code, direction, main_language_properties);
      } // if
   } // onLanguageInitialRecieve(..)

   /**
    * Setzt die Languagelabels anhand einer bestimmten Sprache.
    * 
    * @param language Zu setzende Sprache.
    */
   private void changeLanguage(LanguageProperties language) {
      // A null properties object leaves the labels unchanged.
      if(language == null) return;

      if(labelEntriesProSide != null) {
         labelEntriesProSide.setText(language.getString("navigator.pro.site"));
      } // if
      if(labelSort != null) {
         labelSort.setText(language.getString("navigator.sorting"));
      } // if
   } // changeLanguage(..)

   // ----------------------------------------------------------------------

   public void addNavigationListener(SpiritNavigationListener listener) {
      this.navigationListener.add(listener);
   } // addNavigationListener(..)

   public void removeNavigationListener(SpiritNavigationListener listener) {
      this.navigationListener.remove(listener);
   } // removeNavigationListener(..)

   public void addSortListener(SpiritSortListener listener) {
      this.sortListener.add(listener);
   } // addSortListener(..)

   public void removeSortListener(SpiritSortListener listener) {
      this.sortListener.remove(listener);
   } // removeSortListener(..)

   /**
    * Called directly as well as from the buttons; listeners run in the order they were registered.
    */
   public void informListener(int actual_site, int entries_pro_site) {
      for(int i = 0; i < this.navigationListener.size(); i++) {
         this.navigationListener.get(i).onNavigation(actual_site, entries_pro_site);
      } // for
   } // informListener(..)

   // ----------------------------------------------------------------------

   /**
    * Resets the List of sides and inits the List with the given size.
    * 
    * @param total_number_of_list_entries New number of entries.
    */
   public void initListSize(int total_number_of_list_entries) {
      // Unlike resetListSize, this does not inform the listeners.
      this.listSize = total_number_of_list_entries;
      if(total_number_of_list_entries == 0) {
         setCounterLabel(0);
         setTotalLabel(0);
      } // if
      else {
         setCounterLabel(1);
         setTotalLabel(calculateTotal());
      } // else
   } // initListSize(..)

   /**
    * Returns the actual side
    * 
    * @return int Actual side
    */
   public int getActualSide() {
      return getCounterLabel();
   } // getActualSide()

   /**
    * Returns the number of entries pro side.
    * 
    * @return int Number of entries pro side.
    */
   public int getEntriesProSide() {
      return this.entriesProSide;
   } // getEntriesProSide()

   /**
    * Returns the sort string for the sort list box
    * 
    * @return String The selected sort value or null if there is no sort list box.
    */
   public String getSort() {
      if(this.comboboxSort != null) {
         return this.comboboxSort.getSelectedValue();
      } // if
      return null;
   } // getSort()

   // ----------------------------------------------------------------------
   // privates
   // ----------------------------------------------------------------------

   /**
    * Reset the List of sides.
    */
   public void reset() {
      // Shows "0 / 0"; listSize is left unchanged, so the next resetListSize restores the total.
      setCounterLabel(0);
      setTotalLabel(0);
   } // reset()

   /**
    * Resets the List of sides.
    * 
    * @see #initListSize(int)
    */
   private void resetListSize() {
      // Recalculated from the stored listSize, so a new entries-per-side value takes effect
      // without a new initListSize.
      int total = calculateTotal();

      if(total == 0) {
         reset();
      } // if
      else {
         setCounterLabel(1);
         setTotalLabel(total);

         informListener(1, this.entriesProSide);
      } // else
   } // resetListSize()

   /**
    * Calculates the total number of sides.
    * 
    * @return int Total number of sides.
    */
   private int calculateTotal() {
      // Ceiling division, e.g. 250 entries at 100 per side gives 2 plus 1 for the remainder, so 3
      // sides; entriesProSide must not be 0.
      int value = (this.listSize / this.entriesProSide);

      int modolu = listSize % this.entriesProSide;
      if(modolu != 0) value++;

      return value;
   } // calculateTotal()

   /**
    * Set the actual side.
    * 
    * @param counter New actual number of side.
    */
   private void setCounterLabel(int counter) {
      labelSideCounter.setText("" + counter);
   } // setCounterLabel(..)

   /**
    * Returns the actual side number.
    * 
    * @return int Actual side number.
    */
   private int getCounterLabel() {
      // An empty label counts as side 0; other non-numeric text would throw NumberFormatException.
      if(labelSideCounter.getText() == null || labelSideCounter.getText().length() == 0) {
         return 0;
      } // if
      // The label text is the only storage of the current side, so the value shown and the value
      // used always match.
      return (new Integer(labelSideCounter.getText())).intValue();
   } // getCounterLabel()

   /**
    * Set the total number of sides.
    * 
    * @param total New total number of sides.
    */
   private   void setTotalLabel(int total) {
      labelTotalEntries.setText("" + total);
   } // setTotalLabel(..)

   /**
    * Returns the total number of sides.
    *
    * @return int The total number of sides.
    */
   private int getTotalLabel() {
      // The total is likewise kept only as label text; an empty label counts as 0.
      if(labelTotalEntries.getText() == null || labelTotalEntries.getText().length() == 0) {
         return 0;
      } // if
      return (new Integer(this.labelTotalEntries.getText())).intValue();
   } // getTotalLabel()

   // ----------------------------------------------------------------------  

   /**
    * Schreibt den Cookies mit einer bestimmten Ablaufzeit.
    */
   private void writeCookie(String cookieName) {
      if(cookieName == null) return;

      Date now = new Date();
      long nowLong = now.getTime();

      // 7 Tage
      nowLong += 1000*60*60*24*7;
      now.setTime(nowLong);

      // The values are stored under cookieName plus a suffix, so several navigators can keep their
      // own settings.
      Cookies.setCookie(cookieName + ".entriesProSide", "" + getEntriesProSide(), now);
      if(getSort() != null) {
         Cookies.setCookie(cookieName + ".sort", getSort(), now);
      } // if
   } // writeCookie(..)

   /**
    * Liest die Cookies fuer die Standardwerte.
    */
   private void readCookie(String cookieName) {
      if(cookieName == null) return;

      String eps = Cookies.getCookie(cookieName + ".entriesProSide");
      if(eps != null && eps.length() != 0) {
         // A non-numeric cookie value throws NumberFormatException here, during construction.
         entriesProSide = new Integer(eps);
         if(this.entriesCombobox != null) {
            this.entriesCombobox.setSelectedValue("" + this.entriesProSide);
         } // if
      } // if

      String s = Cookies.getCookie(cookieName + ".sort");
      if(this.comboboxSort != null) {
         // Called even when the sort cookie is missing, so s may be null.
         this.comboboxSort.setSelectedValue(s);
      } // if
   } // readCookie(..)
} // SpiritNavigaton
