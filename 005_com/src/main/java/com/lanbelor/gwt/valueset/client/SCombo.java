/*
 * Builds a searchable drop-down widget from a text box, docked image buttons, a selection list and
 * a data provider that loads and filters the entries. Typing calls search(), on Enter or after a
 * debounce timer when auto search is on, and search() asks the provider to filter. The provider's
 * loading listener then clears and refills the list, shows or hides the loading and alert images,
 * and may move focus into the list. Selection changes come back through the provider's selection
 * listener, which rewrites the text and style. Flags such as hasFocus, disableClick, lastKey and
 * lastSearchValue let the key, focus and blur handlers work with deferred GWT timers, and the
 * static texts are shared by every instance and replaced by changeLanguage.
 */
package com.lanbelor.gwt.valueset.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderLoadingListener;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListener;
import com.lanbelor.gwt.valueset.client.dataprov.RemoteValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.SComboDataProvider;

import java.util.Map;

/**
 * the SCombo represents a combination of a value set selection box together with an input field allowing to search on the fly.<br>
 * The search starts when the user presses enter or, if auto search is on, automatically after the user paused typing
 * for the configured delay. The user can switch the auto search option on and off with the auto search image button.
 * <ul>
 * <li> clicking the text box shows the selection list</li>
 * <li> arrow up / down moves the focus into the selection list</li>
 * <li> escape hides the selection list</li>
 * <li> F1 opens the config view</li>
 * <li> the alert image, if visible, indicates that not all results were returned and more exact search criteria are needed</li>
 * </ul>
 */
public class SCombo<A extends SComboDataProvider<B,C>,B,C> extends DockLayoutPanel {


    /**
     * Set true by the text box focus handler and false by its blur handler; toggleStyle needs it
     * and isEditing both true to pick the focus style, and selectAll does nothing while it is
     * false.
     */
    boolean hasFocus = false;


    // this is a list of keys where the combo will not trigger a search on "key up" event - in case the user used one of those keys
    public static final int[] notSearchOn = new int[]{
        9 // tab
        ,16 // shift
        ,37 // left arrow
        ,39 // right arrow
        ,91 // left meta / windows key
    };

    /**
     * These texts are static, so every combo on the page shares them; changeLanguage overwrites
     * them together when the language differs from actualLanguage.
     */
    public static String clearValue = "clear value... ";
    public static String initValue = "type to initialize... ";
    public static String autoSearchOnTxt = "click to switch auto search ON";
    public static String autoSearchOffTxt = "click to switch auto search OFF";
    public static String nothingFound = "no entries found";
    public static String clickOrTypeTxt = "click or type to select";
    public static String notAllResultsReturned = "not all results returned - please specify more exact search criteria";
    /**
     * Static language last applied by changeLanguage; null until the first call, which forces the
     * texts to be reloaded.
     */
    public static String actualLanguage = null;


    /**
     * Value handed to the provider by the last search; a later search with an equal value skips
     * the provider call. It is null both before the first search and when the text was only the
     * placeholder.
     */
    String lastSearchValue = null;

    /**
     * Placeholder shown while nothing is selected; handlers compare the text box content with it
     * to tell the placeholder from user input, and setEmptyText replaces it.
     */
    private String selectTxtDummy = "";// something like "click or type to select..."


    /**
     * Always built as a TextBox in the constructor, which is what makes the TextBox casts in
     * setText, getText, setFocus and selectAll hold.
     */
    FocusWidget textB = null;

    SComboImageToggleButton autoSearchImg = null;


    /**
     * True while focus is moved into the list by code or while changeValue runs; the focus and
     * blur handlers return early while it is set, so they don't reset text, style or list
     * visibility during those moves.
     */
    boolean disableClick = false;

    private String lastImage = null;



    /**
     * when set, a new search is triggered as soon as the running filter has completed.
     */
    private boolean autoResearch = false;
    /**
     * Either the native list box or the table implementation, chosen by
     * cfg.isUseNativeComboImpl(); the provider's loading callbacks fill it entry by entry.
     */
    private SValueSetSelectionBox selectionBox;



    /**
     * Each combo needs its own provider, because the constructor throws when the provider already
     * carries a combo config.
     */
    A dataProvider = null;

    SComboCfg cfg;

    /**
     * Set when search() starts a provider filter; search() reads it to decide whether to mark a
     * pending re-search.
     */
    boolean searchingNow = false;

    /**
     * Key code of the most recent key-up, ignored keys included; filterCompleted and search read
     * it to move focus into the list after an Enter search.
     */
    private int lastKey = -1;


    /**
     * Makes the load-on-first-focus happen only once per combo.
     */
    boolean firstFocusDone = false;


    private SComboImageButton cfgImg = null;


    /**
     * Hidden on every text box focus and shown by the config button or by key code 112 in the key
     * handler.
     */
    private SComboCfgView comboCfgView = null;


    /**
     * Shown when loadingCompleted reports more results than were returned; hidden again on a
     * selection, on a complete load or when clicked.
     */
    private SComboImageButton alertImage = null;

    private SComboImageButton loadingImage = null;


    /**
     * The order of steps matters: the config is bound to the provider, the selection box is
     * created before the listeners that use it are registered, the text box is added after the
     * east images, and dp.init() runs only after all listeners and widgets are in place.
     */
    public SCombo(SComboCfg c,A dp){
        super(Style.Unit.PX);

        this.dataProvider = dp;

        System.out.println("SCombo '" + dp.description() + "' init start");
        // A null config is replaced by a default SComboCfg(true,true), so cfg is never null
        // afterwards.
        if(c==null){
            c = new SComboCfg(true,true);
        }
        cfg = c;

        // The panel takes the provider id as its DOM id, and each child id adds a suffix to it, so
        // two combos with the same provider id would produce duplicate ids.
        this.getElement().setId(dp.id());

        // A provider can serve only one combo; reusing one fails here, before any widget is built.
        if(dp.getComboCfg()!=null){
            throw new RuntimeException("ComboCfg of SComboDataProvider is not null," +
                    "did you reuse the provider for different combos?");
        }
        // Binding the config to the provider lets provider code read the same settings this combo
        // uses.
        dp.setComboCfg(c);


        this.textB = new TextBox();
        this.textB.getElement().setId(dp.id() + "_TextBox");


        this.cfgImg = new SComboImageButton(cfg, "valueSetConfig", new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                comboCfgView.show();
            }
        });

        this.cfgImg.setTitle("open config ");


        this.cfgImg.getElement().setId(dp.id() + "_ButtonCfg");

        // The toggle starts in the state of cfg.isAutoSearch(), and each click copies its new
        // state back into cfg, which isAutoSearchOn reads on every key-up.
        this.autoSearchImg =
                new SComboImageToggleButton(
                    cfg
                    ,cfg.isAutoSearch()
                    , autoSearchOnTxt  // ON
                    , autoSearchOffTxt // OFF
                    ,"valueSetAutoSearch",null
                    , new ClickHandler() {
                    @Override public void onClick(ClickEvent event) {
                        cfg.setAutoSearch(autoSearchImg.isSelected());
                    }
                });

        this.autoSearchImg.getElement().setId(dp.id() + "_AutoSearchImage");




        this.loadingImage = new SComboImageButton(cfg, "valueSetLoading", null);
        this.loadingImage.getElement().setId(dp.id() + "_LoadingImage");


        // Clicking the alert returns focus to the text box and hides the alert until the next
        // truncated load.
        this.alertImage = new SComboImageButton(cfg, "valueSetInfo", new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                // return to the text box so the user can enter more exact search criteria
                textB.setFocus(true);
                setWidgetHidden(alertImage, true);
            }
        });
        this.alertImage.getElement().setId(dp.id() + "_AlertImage");
        this.alertImage.setTitle(notAllResultsReturned);

        this.comboCfgView = new SComboCfgView(this);

        if(cfg.isUseNativeComboImpl()){
            selectionBox = new SValueSetListBox(this);
        }
        else{
            selectionBox = new SValueSetListBoxTable(this);
        }


        //==============
        // attach listeners to the data provider
        //==============
        this.dataProvider.addSelectionListener(new DataProviderSelectionListener<SComboDataProvider<B, C>, B, C>() {
            // Keeps text, alert, style and list highlight in step with the provider's selection.
            // toggleStyle gets !externalReset, so a user-driven change may keep the focus style
            // while an external reset always shows the resting style. The list entry is marked
            // through keyForObj, or the mark is cleared when nothing is selected.
            @Override public void selectionChanged(SComboDataProvider<B, C> dataProvider, B newSelected, B oldSelected, String newTxt, boolean externalReset) {
                System.out.println(
                        "selection changed " +
                        "newSelected :" + newTxt + ", " +
                        "oldSelected :" + oldSelected +  ", " +
                        "changedExternal :" + externalReset);
                setText(newTxt);
                if(newSelected!=null){
                    SCombo.this.setWidgetHidden(alertImage,true);
                }
                toggleStyle(!externalReset);
                if(newSelected==null){
                    selectionBox.clearSelection();
                }
                else{
                    selectionBox.setSelected(dataProvider.keyForObj(newSelected));
                }
            }
        });


        this.dataProvider.addLoadingListener(new DataProviderLoadingListener<B>() {


            // Reloads every entry with the match-all filter ".*" and the provider's current
            // attribute filter.
            @Override public void changeLanguage() {
                // reload the values, e.g. after a language change
                dataProvider.filter(".*",dataProvider.attributeFilter());
            }


            // Shows the loading image and rebuilds the list from scratch. The first entry uses the
            // clearValue text as its key, an empty display and a null object, so picking it in
            // changeValue clears the selection. The attribute map is returned unchanged.
            @Override public Map<String, String> filterStart(String filter,Map<String, String> map) {   // pass along the custom filter attributes
                System.out.println("dataProvider '" + dataProvider.description() + "' filterStart with filter :" + filter);
                startLoading();
                selectionBox.clearList();
                selectionBox.addValue(clearValue, "", null);
                return map;
            }


            // Same as filterStart, but the list is emptied without adding the clear entry.
            @Override public Map<String, String> loadingStart(String filter, Map<String, String> map) {
                System.out.println("dataProvider '" + dataProvider.description() + "' loadingStart with filter :" + filter);
                selectionBox.clearList();
                startLoading();
                return map;
            }

            // A truncated result shows the alert image and a complete one hides it; false is
            // always returned.
            @Override public boolean loadingCompleted(boolean hasMore) {
                System.out.println("dataProvider '" + dataProvider.description() + "' loadingCompleted - isTruncated :" + hasMore);
                endLoading();
                if(hasMore){
                    SCombo.this.setWidgetHidden(alertImage,false);
                }
                else{
                    SCombo.this.setWidgetHidden(alertImage,true);
                }
                return false;
            }


            // Three outcomes. No matches flashes the not-found message and style for 1000 ms. A
            // pending autoResearch starts another search. Otherwise focus moves into the list when
            // the config asks for it or when the search was started with Enter.
            @Override public boolean filterCompleted(int count) {
                System.out.println(
                        "dataProvider '" + dataProvider.description() + "' filterCompleted," +
                        " count filtered :" + count + ", lastImage -" + lastImage);
                endLoading();
                if(count==0){
                    // The message is written only into an empty text box, so a typed search value
                    // stays visible beside the not-found style.
                    if((getText()  == null) || (getText().trim().length()==0)){
                        setText(nothingFound);
                    }
                    textB.setStyleName("torroTroTextBoxInListSearchNotFound");
                    Timer tm = new Timer() {
                        @Override public void run() {
                            // Clears the text only if it still shows the message, so anything
                            // typed during the second survives; toggleStyle(true) then restores
                            // the normal style.
                            if(getText()!=null && getText().equals(nothingFound)){
                                setText("");
                            }
                            toggleStyle(true);
                        }
                    };
                    tm.schedule(1000);
                }
                else if(autoResearch){
                    // the search value changed while the filter was running - search again
                    System.out.println("auto RESEARCH......");
                    search();
                }
                else{
                    if(cfg.isAutoFocusListBoxAfterSearch() || lastKey==KeyCodes.KEY_ENTER){
                        System.out.println("********** search done using ENTER - focusSelection !!!");
                        // focus the list
                        focusSelection();
                    }
                }
                return false;
            }

            // Called once per loaded entry; the technical key becomes the list key that
            // changeValue later resolves with objForKey.
            @Override public void nextValueLoaded(B nextValue,String technical_key,String display_name) {
                /***
                 * cares about how the values are added to the selection box
                 */
                selectionBox.addValue(technical_key,display_name,nextValue);
            }

            // Loading ends without any rollback, so the list keeps whatever entries were added
            // before the failure.
            @Override public void failed(Throwable e) {
                endLoading();
                System.err.println("loading or filtering failed :" + e.getMessage());
            }
        });

        setStyleName("torroTroPanel");

        this.textB.setStyleName("torroTroTextBox");

        // A click opens the list even when the text box already has focus and no focus event
        // fires.
        this.textB.addClickHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent clickEvent) {
                if(!selectionBox.isBoxVisible()){
                    selectionBox.setBoxVisible(true);
                }
                selectionBox.checkShow();
            }
        });


        this.textB.addFocusHandler(
                new FocusHandler() {
                    // Order of steps: hide the config view, then load everything on the very first
                    // focus if configured, otherwise honour a pending refresh, and only then apply
                    // the disableClick guard. This way data loads even when focus arrives by code.
                    @Override public void onFocus(FocusEvent event) {

                        comboCfgView.setVisible(false);

                        boolean focusLoadDone = false;
                        if(!firstFocusDone){
                            firstFocusDone = true;
                            if(cfg.isLoadOnFirstFocus()){
                                //load the values only once - when the user first accesses the value set
                                dataProvider.filter(".*",dataProvider.attributeFilter());
                                focusLoadDone = true;
                            }
                        }

                        // do not call filter when first focus done ....
                        if(!focusLoadDone && refreshOnFocus){
                            // a refresh was requested - reload the entries on focus
                            dataProvider.filter(".*",dataProvider.attributeFilter());
                            // Cleared after use, so each setRefreshOnFocus request causes exactly
                            // one reload.
                            refreshOnFocus = false;
                        }
                        System.out.println("+++++++++ SCombo onFocus disableClick :" + disableClick + ", hash :" + hashCode());
                        hasFocus = true;
                        if(disableClick) return;

                        // Removes the placeholder so the user types into an empty box rather than
                        // after the hint text.
                        if(getText().equals(selectTxtDummy)){
                            System.out.println("on focus - nothing selected - setRefreshOnFocus '" + getText() + "'");
                            setText("");
                        }


                        toggleStyle(true);
                        selectionBox.checkShow();


                        System.out.println("SCombo onFocus clear text ..... :" + disableClick);
                        // Select-all is deferred 50 ms rather than done inside the focus event;
                        // selectAll checks hasFocus again in case focus left meanwhile.
                        Timer tm = new Timer() {
                            @Override public void run() {
                                selectAll();
                            }
                        };
                        tm.schedule(50);
                    }
                }
        );


        textB.addBlurHandler(
                new BlurHandler(){
                    // The resting style is applied at once, and the rest waits 100 ms. By then
                    // focus may have moved into the list, in which case the list stays open. A
                    // text still showing the placeholder schedules a reload for the next focus.
                    @Override public void onBlur(BlurEvent event) {
                        hasFocus = false;
                        System.out.println("----------- SCombo onBlur disableClick :" + disableClick + ", hash :" + hashCode());
                        if(disableClick) return;
                        toggleStyle(false);
                        Timer tm = new Timer() {
                            @Override public void run() {
                                    if(!selectionBox.hasFocus()){
                                        selectionBox.setBoxVisible(false);
                                    }
                                    if(getText().equals(selectTxtDummy)){
                                        setRefreshOnFocus();
                                    }
                                }
                        };
                        tm.schedule(100);
                    }
                }
        );


        // DockLayoutPanel stacks east widgets from the right edge inward in the order added,
        // giving alert, config, auto search, then loading image, each 20 px wide. The center
        // widget must be added last.
        this.addEast(this.alertImage,20d);

        this.setWidgetHidden(this.alertImage,true);
        if(cfg.isShowCfgImage()) this.addEast(cfgImg,20d);
        if(cfg.isShowAutoSearchImg()) this.addEast(autoSearchImg,20d);
        this.addEast(loadingImage,20d);

        this.setWidgetHidden(this.loadingImage, true);

        this.add(textB);



        // One timer is shared by all keystrokes; each key cancels and reschedules it. With a 500
        // ms delay and keys at 0, 200 and 400 ms, search runs once at 900 ms.
        final Timer timer = new Timer() {
            @Override public void run() {
                System.out.println("auto search trigger search ");
                search();
            }
        };

        // Only editable combos react to typing; a non-editable one is driven by clicks and the
        // list alone.
        if(cfg.isEditable()){


            ((TextBox)this.textB).addKeyUpHandler(new KeyUpHandler() {
                @Override public void onKeyUp(KeyUpEvent event) {


                    int e = event.getNativeEvent().getKeyCode();
                    System.out.println("event :" + event.getNativeEvent().getKeyCode() + ", disableClick :" + disableClick);

                    // Recorded before the ignored-key check, so a trailing Tab or Shift also
                    // replaces the Enter that filterCompleted looks for.
                    lastKey = e;

                    // show advanced tools
                    if(e==112){
                        comboCfgView.show();
                    }

                    // Navigation and modifier keys return here without opening the list or
                    // starting a search.
                    for (int i = 0; i < notSearchOn.length; i++) {
                        if(e==notSearchOn[i]){
                            return;
                        }
                    }


                    if(!selectionBox.isBoxVisible()){
                        selectionBox.setBoxVisible(true);
                    }

                    // Up and down arrows move focus into the list instead of searching.
                    if(
                            (event.getNativeEvent().getKeyCode()==KeyCodes.KEY_DOWN)
                            ||
                            (event.getNativeEvent().getKeyCode()==KeyCodes.KEY_UP)
                            ){
                        focusSelection();
                        selectionBox.checkShow();
                    }
                    else if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_ESCAPE){
                        selectionBox.setBoxVisible(false);
                        setFocus(true);
                        toggleStyle(true);
                    }
                    else if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_ENTER){
                        System.out.println("search on enter");
                        search();
                    }
                    else{
                        // Any other key only restarts the debounce timer when auto search is on;
                        // otherwise the user must press Enter.
                        if(isAutoSearchOn()){
                            // only start the timer if auto search is on
                            timer.cancel();
                            timer.schedule(cfg.getAutoSearchDelay());
                        }
                    }
                }
            });

        }


        // The initial entry uses initValue as its key; changeValue turns a pick of it into a
        // search instead of a selection.
        selectionBox.addValue(initValue,"","");


        // The provider is initialised only after everything is wired. The empty text becomes the
        // click-or-type hint plus the provider description, and toggleStyle(false) shows it with
        // the resting style.
        dataProvider.init();
        setEmptyText(clickOrTypeTxt + " " + dataProvider.description());
        setText(selectTxtDummy);
        toggleStyle(false);

    }


    /**
     * Resets the placeholder to the bare click-or-type text, without the provider description.
     */
    public void defaultEmptyText(){
        setEmptyText(clickOrTypeTxt);
    }


    /**
     * When the box shows the old placeholder, the visible text changes too. Otherwise only the
     * stored placeholder changes and typed text is kept; for example, with text "abc" the box
     * keeps "abc".
     */
    public void setEmptyText(String emptyText){
        if(getText().equals(selectTxtDummy)){
            selectTxtDummy = emptyText;
            setText(emptyText);
        }
        else{
            selectTxtDummy = emptyText;
        }
    }


    /**
     * Does nothing on an empty list. With one entry row 0 is focused. With more, row 1 is focused,
     * skipping the first row that filterStart fills with the clear entry. disableClick stays set
     * for 50 ms, so the text box blur caused by the move is ignored.
     */
    public void focusSelection(){
        if(selectionBox.getBoxItemCount()>=1){
            System.out.println("focusSelection - disableClick");
            disableClick = true;
            final int selectRow = selectionBox.getBoxItemCount()==1?0:1;
            System.out.println("focusSelection - START - selectRow :" + selectRow);
            selectionBox.setBoxFocus(true);
            Timer tm = new Timer() {
                @Override public void run() {
                    selectionBox.setFocusRow(selectRow);
                    System.out.println("focusSelection - enableClick");
                    disableClick = false;
                }
            };
            tm.schedule(50);
        }

    }

    /**
     * Editable combos get the focus style; read-only ones keep the selected look while focused.
     */
    void setFocusStyle(){
        if(cfg.isEditable()) {
            System.out.println("set style FOCUS");
            textB.setStyleName("torroTroTextBoxFocus");
        }
        else{
            textB.setStyleName("torroTroTextBoxSelected");
        }
    }


    /**
     * sets the style of the text box according to the current state.
     * when we are in the modify mode, because the textBox has the focus, the focus style is used,
     * otherwise the style is adjusted according to whether an object is selected.
     * @param isEditing true if the text box is being edited
     */
    void toggleStyle(boolean isEditing){
        // The focus style applies only when the text box has focus and the caller is editing.
        // Otherwise the text is rewritten from the selection: the placeholder when nothing is
        // selected, styled mandatory or plain, or the selected object's text. A disabled box then
        // overrides the style last.
        System.out.println(
            "SCombo toggleStyle [" + dataProvider.description() + "] - isEditing :" + isEditing +
            ", hasFocus :" + hasFocus +
            ", selctionBox.hasFocus :" + selectionBox.hasFocus() +
            ", selected :" + selected()
        );

        if(hasFocus && isEditing) setFocusStyle();
        else{
            // style is defined on whether there is an object selected
            if(selected()==null){
                setText(selectTxtDummy);
                if(cfg.isMandatory()){
                    System.out.println("SCombo toggleStyle [" + dataProvider.description() + "] - set style torroTroTextBoxMandatory");
                    textB.setStyleName("torroTroTextBoxMandatory");
                }
                else{
                    System.out.println("SCombo toggleStyle [" + dataProvider.description() + "] - set style torroTroTextBox");
                    textB.setStyleName("torroTroTextBox");
                }


            }
            else{
                System.out.println("SCombo toggleStyle [" + dataProvider.description() + "] - set style torroTroTextBoxSelected");
                textB.setStyleName("torroTroTextBoxSelected");
                setText(dataProvider.textForObj(selected()));
            }
        }

        if(!textB.isEnabled()){
            if(selected()==null && cfg.isMandatory()){
                System.out.println("SCombo toggleStyle [" + dataProvider.description() + "] - set style torroTroTextBoxDisabledMandatory");
                textB.setStyleName("torroTroTextBoxDisabledMandatory");
            }
            else{
                System.out.println("SCombo toggleStyle [" + dataProvider.description() + "] - set style torroTroTextBoxDisabled");
                textB.setStyleName("torroTroTextBoxDisabled");
            }
        }
    }


    private String switchBackUrl = null;




    /**
     * The list was just rebuilt, so the current selection is marked again by key. A visible list
     * gets checkShow after 30 ms, once the new entries are in.
     */
    private void endLoading(){
        setWidgetHidden(loadingImage,true);
        // mark the currently selected value again in the selection box
        if(selected()!=null){
            selectionBox.setSelected(dataProvider.keyForObj(selected()));
        }
        if (selectionBox.isBoxVisible()){
            Timer tm = new Timer() {
                @Override public void run() {
                    System.out.println("filterCompleted - call checkShow ..");
                    selectionBox.checkShow();
                }
            };
            tm.schedule(30);
        }
    }




    private void startLoading(){
        setWidgetHidden(loadingImage,false);
    }



    /**
     * The placeholder counts as no search value, so the provider is then asked to filter with
     * null.
     */
    private void search(){
        String val = getText().trim();
        if(val!=null && val.equals(selectTxtDummy)){
            val = null;
        }


        // An equal value skips the provider call. Enter still moves focus into the list, and a
        // provider holding at most one value gets the same one-second not-found flash as
        // filterCompleted.
        if(lastSearchValue!=null && lastSearchValue.equals(val)){

            // search was already running - in this case if the combo was changed to another value
            // this must be reflected by a new server value search
            if(searchingNow && !lastSearchValue.equals(val)){
                autoResearch = true;
                System.out.println("SEARCH - mark for autoResearch!");
            }
            else{
                //avoid unnecessary server calls when the value is not changed
                System.out.println("SEARCH - DO NOT search - old value == new value :" + val);
                if(lastKey==KeyCodes.KEY_ENTER) {
                    focusSelection();
                }

                if(dataProvider.values().size()<=1){
                    if((getText()  == null) || (getText().trim().length()==0)){
                        setText(nothingFound);
                    }

                    textB.setStyleName("torroTroTextBoxInListSearchNotFound");

                    Timer tm = new Timer() {
                        @Override public void run() {
                            if(getText()!=null && getText().equals(nothingFound)){
                                setText("");
                            }
                            toggleStyle(true);
                        }
                    };
                    tm.schedule(1000);
                }
            }
        }
        else{
            // A new value clears any pending re-search, records the value and starts the provider
            // filter; the list refills through the loading listener callbacks.
            autoResearch = false;
            searchingNow = true;
            System.out.println("SEARCH - search N O W with value '" + val + "'");
            lastSearchValue = val;
            dataProvider.filter(val, dataProvider.attributeFilter());
        }
    }




    /**
     * auto search means whenever the user has typed and paused typing after the given delay
     * the search in the combo list will be triggered automatically.
     * When the auto search is on the user still has the opportunity to manually initiate the search by pressing enter.
     * @return true if auto search is switched on
     */
    public boolean isAutoSearchOn(){
        // Read on every key-up, so a toggle click takes effect with the next keystroke.
        return cfg.isAutoSearch();
    }

    public A getDataProvider(){
        return dataProvider;
    }

    /**
     * All selection accessors delegate to the provider; the text box only mirrors what the
     * selection listener reports.
     */
    public B selected(){
        return dataProvider.selected();
    }

    /**
     * The custom variants pass on the provider's exceptions unchanged.
     */
    public C selectedCustom() throws Exception {
        return dataProvider.selectedCustom();
    }

    public String selectedKey(){
        return dataProvider.selectedKey();
    }

    public void setSelected(String key) throws Exception {
        dataProvider.setSelected(key);
    }

    public void setSelected(B obj, String dispName){
        dataProvider.setSelected(obj,dispName);
    }

    public void setSelectedCustom(C obj,String dispName) throws Exception {
        dataProvider.setSelectedCustom(obj,dispName);
    }




    // called from external
    void changeValue(String selected){
        // A null key is swapped for a text that matches neither the init nor the clear entry, so
        // it ends in clearing the selection.
        if(selected==null) selected = "NULL value.......";

        // Picking the initial entry starts a search instead of selecting anything.
        if(selected.equals(initValue)){
            search();
            return;
        }

        // one of the normal object in the selection list got selected
        B newSelected = dataProvider.objForKey(selected);
        System.out.println("SCombo changeValue - disableClick");
        // Held for the rest of the method, so the focus handler fired by setFocus(true) below
        // returns early and leaves text and style to the selection listener.
        disableClick = true;



        System.out.println("SCombo changeValue newSelected :" + newSelected + ", for key :" + selected);
        setFocus(true);
        // An unknown key clears the selection. The clear entry also empties the text and reloads
        // all values with ".*".
        if(newSelected==null){
            dataProvider.setSelectedInt(null, null, false);
            if(selected.equals(clearValue)){
                setText("");
                dataProvider.filter(".*",dataProvider.attributeFilter());
            }
        }
        else{
            // The display text comes from the key, and false is passed through to the provider
            // together with the object.
            dataProvider.setSelectedInt(newSelected,dataProvider.textForKey(selected),false);

        }


        System.out.println("SCombo changeValue - enableClick");
        disableClick = false;
    }


    void selectAll(){
        // Returns early when the deferred call fires after focus has already left, and read-only
        // combos are skipped.
        if(!hasFocus) return;
        if(cfg.isEditable()){
            ((TextBox)this.textB).selectAll();
        }
    }

    void setFocus(boolean b){
        ((TextBox)this.textB).setFocus(b);
    }

    /**
     * The title is set as well, so the tooltip shows text that may be too long for the box.
     */
    void setText(String text){
        System.out.println("SET N E W - T E X T '" + text + "'");
        ((TextBox)this.textB).setText(text);
        ((TextBox)this.textB).setTitle(text);
    }

    String getText(){
        String txt = ((TextBox)this.textB).getText();
        return txt;
    }


    public void setEnabled(boolean b){
        // A provider that has not loaded yet gets a full load before the enabled state changes;
        // toggleStyle(false) then applies the disabled styles if needed.
        if(!getDataProvider().isLoaded()){
            dataProvider.filter(".*",dataProvider.attributeFilter());
        }
        textB.setEnabled(b);
        toggleStyle(false);
    }

    public SComboCfg cfg(){
        return cfg;
    }


    public void focus(){
        setFocus(true);
    }


    /**
     * Set when a reload is wanted and consumed by the next text box focus, unless that focus is
     * the first-focus load.
     */
    private boolean refreshOnFocus = false;

    // init and clear texts this combo's selection box entries were last given
    private String entryInitValue = initValue;
    private String entryClearValue = clearValue;

    public void setRefreshOnFocus(){
        refreshOnFocus = true;
    }




    public void changeLanguage(String lang, Map<String, String> internal_map, String vsDisplay){


        // The per-instance copies are kept because the statics may be overwritten below, and
        // setNewEntryLine needs the texts this combo's list actually shows.
        String oldInit = entryInitValue;
        String oldClear = entryClearValue;


        // actualLanguage is static, so only the first combo switched to a language reloads the
        // shared texts; later combos skip this block but still relabel their own entries.
        if((actualLanguage == null) || !actualLanguage.equals(lang)){
            clearValue = getLangValue("VSCombo_ClearValue", "clear value... ", internal_map);
            initValue = getLangValue("VSCombo_TypeToInitalize","type to initialize... ", internal_map);
            autoSearchOnTxt = getLangValue("VSCombo_ClickToSwitchAutoSearchOn", "click to switch auto search ON", internal_map);
            autoSearchOffTxt = getLangValue("VSCombo_ClickToSwitchAutoSearchOff","click to switch auto search OFF", internal_map);
            nothingFound = getLangValue("VSCombo_NoEntriesFound","no entries found", internal_map);
            clickOrTypeTxt = getLangValue("VSCombo_ClickOrTypeToSelect","click or type to select", internal_map);
            notAllResultsReturned = getLangValue("VSCombo_NotAllResultsReturned", "not all results returned - please specify more exact search criteria", internal_map);
        }


        // Without an explicit display name, the map is searched with "VS_" plus the description.
        // Stars are then removed and the result trimmed, so "*Country " becomes "Country".
        if(vsDisplay==null){
            vsDisplay = getLangValue("VS_" +  getDataProvider().description(), getDataProvider().description(),internal_map);
        }
        // remove the '*' marker from the display text
        vsDisplay = vsDisplay.replaceAll("\\*","").trim();

        // template e.g.: clickOrTypeTxt=click or type to select ${0}
        String startText = clickOrTypeTxt;
        // A ${0} placeholder in the template takes the display name in place; otherwise the name
        // is appended after a space.
        if(startText.indexOf("${0}")!= -1){
            setEmptyText( startText.replace("${0}",vsDisplay) );
        }
        else{
            setEmptyText( startText+ " " + vsDisplay);
        }


        // Relabels the init and clear entries from the old texts to the new ones, then records the
        // new texts for the next language change.
        selectionBox.setNewEntryLine(initValue,oldInit,clearValue,oldClear);
        entryInitValue = initValue;
        entryClearValue = clearValue;
        autoSearchImg.setNewTools(autoSearchOnTxt, autoSearchOffTxt);

        alertImage.setTitle(notAllResultsReturned);


        actualLanguage = lang;



        // For server-side value sets, the current key is preselected and filtered alone so the
        // selection survives the reload; all values are reloaded on the next focus.
        if (getDataProvider() instanceof RemoteValueSetDataProviderCustom){
            // valueSet combo loads values from server side
            // keep the current selection by reloading it, and reload all values on next focus
            if(selected()!=null){
                dataProvider.setPreSelectedKey(dataProvider.selectedKey());
                dataProvider.filter(dataProvider.selectedKey(),dataProvider.attributeFilter());
            }
            setRefreshOnFocus();
        }

    }



    /**
     * A key missing from the map, or mapped to null, yields the default text; the map itself must
     * not be null.
     */
    private String getLangValue(String key, String defaultDisplay, Map<String, String> internal_map){
        String value = internal_map.get(key);

        if(value != null){
            return value;
        }
        else{
            return defaultDisplay;
        }
    }


}
