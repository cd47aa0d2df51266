/*
 * Default view of the preset panel, built from a UiBinder template, where field-name presets are
 * entries of a list box whose first entry is the fixed "None" item. A list of field names is
 * stored as a single entry by joining the names with "-" (convertToPreset) and read back by
 * splitting the selected value (convertFromPreset). The constructor binds the template, then wires
 * the list box and the remove, apply and save buttons. Selection changes go to the registered
 * selection handler, and save passes every entry except "None" to the save handler.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ListBox;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources.ResourcesFilterPresetPanel;
import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterPresetPanelCompositeViewImpl extends SpiritWidgetCompositeView<FilterPresetPanelComposite> implements FilterPresetPanelComposite.FilterPresetPanelCompositeView {

    // Resources
    interface FilterPresetPanelCompositeViewImplUiBinder extends UiBinder<IsWidget, FilterPresetPanelCompositeViewImpl> {
    }
    private static FilterPresetPanelCompositeViewImplUiBinder uiBinder = GWT.create(FilterPresetPanelCompositeViewImplUiBinder.class);

    // Resources
    @UiField
    protected ResourcesFilterPresetPanel resources = GWT.create(ResourcesFilterPresetPanel.class);

    // View fields
    @UiField
    protected ListBox listBoxPresetsDistinctFields;
    @UiField
    protected Button buttonAddPresetDistinctFields;
    @UiField
    protected Button buttonRemovePresetDistinctFields;
    @UiField
    protected Button buttonApplyPresetDistinctFields;
    @UiField
    protected Button buttonSavePresetDistinctFields;

    // Constants
    protected final String LIMITER = "-";
    /**
     * Text and value of the first list box entry; removePreset skips an entry with this text, and
     * the save handler leaves such entries out.
     */
    protected final String ITEM_DISTINCT_FIELDS_NONE = "None";
    protected final STLDistinctPresetItem ITEM_DISTINCT_VALUES_NONE = new STLDistinctPresetItem("None");

    // Counters
    protected int presetDistinctValuesCounter = 1;

    // Handler
    protected PresetSelectionChangedHandler<List<String>> presetSelectionChangedHandlerDistinctFields;
    protected PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandlerDistinctValues;
    protected ActionHandler<List<String>> handlerSave;

    public FilterPresetPanelCompositeViewImpl() {
        // Resources
        ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();
        // Both stylesheets are injected before the template is created, so their class names are
        // defined when the widgets appear.
        resources.css().ensureInjected();

        // Generate view
        initListBoxPresetsDistinctValues();
        // createAndBindUi fills the @UiField widgets; the init calls below dereference them, so
        // they must come after this line.
        initWidget( uiBinder.createAndBindUi( this ).asWidget() );
        initListBoxPresetsDistinctFields();
        initButtonApplyPresetDistinctFields();
        initButtonSavePresetDistinctFields();
        // Deletes the selected field-name preset; the "None" entry stays because removePreset
        // skips it.
        buttonRemovePresetDistinctFields.addClickHandler( new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                removeSelectedDistinctFields();
            }
        } );
    }

    @Override
    public void addPresetDistinctFields(List<String> preset, boolean setSelected) {
        addPreset( listBoxPresetsDistinctFields, preset, setSelected );
    }

    @Override
    public void addPresetDistinctFields(String preset, boolean setSelected) {
        addPreset( listBoxPresetsDistinctFields, preset, setSelected );
    }

    @Override
    public void addPresetDistinctValues(List<STLDistinct> preset, boolean setSelected) {
    }

    /**
     * Joins the list into one entry, e.g. [amount, currency] becomes "amount-currency"; a null or
     * empty list gives null, which the overload below ignores.
     */
    protected void addPreset( ListBox listBoxPreset, List<String> preset, boolean setSelected ) {
        String presetToAdd = convertToPreset( preset );
        addPreset( listBoxPreset, presetToAdd, setSelected );
    }

    /**
     * Adds the entry unless it is null or already present. Duplicates are found by comparing
     * values, and addItem(String) uses the text as the value, so an identical joined string counts
     * as a match.
     */
    protected void addPreset( ListBox listBoxPreset, String presetToAdd, boolean setSelected ) {
        if( presetToAdd != null ) {
            boolean duplicate = false;
            for (int i = 0; i < listBoxPreset.getItemCount(); i++) {
                String currentPreset = listBoxPreset.getValue(i);
                if (presetToAdd.equals(currentPreset)) {
                    duplicate = true;
                    break;
                }
            }
            if ( !duplicate ) {
                listBoxPreset.addItem( presetToAdd );
                // The first preset after the "None" item gets selected automatically
                if( listBoxPreset.getItemCount() == 2 || setSelected ) {
                    listBoxPreset.setSelectedIndex( listBoxPreset.getItemCount() - 1 );
                }
            }
        }
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctFields(ClickHandler clickHandler) {
        buttonAddPresetDistinctFields.addClickHandler( clickHandler );
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler) {
    }

    @Override
    public void removeSelectedDistinctFields() {
        removePreset( listBoxPresetsDistinctFields );
    }

    @Override
    public void removeSelectedDistinctValues() {
    }

    /**
     * Does nothing when nothing is selected (index -1) or when the selected entry's text is
     * "None"; otherwise it removes the entry at the selected index.
     */
    protected void removePreset( ListBox listBoxPreset ) {
        int selectedIndex = listBoxPreset.getSelectedIndex();
        if( selectedIndex >= 0 ) {
            String selectedItem = listBoxPreset.getItemText( selectedIndex );
            if( !ITEM_DISTINCT_FIELDS_NONE.equals( selectedItem ) ) {
                listBoxPreset.removeItem( selectedIndex );
            }
        }
    }

    @Override
    public List<STLDistinct> getSelectedPresetDistinctValues() {
        return null;
    }

    @Override
    public List<String> getSelectedPresetDistinctFields() {
        return getSelectedPreset( listBoxPresetsDistinctFields );
    }

    /**
     * Reads the value at the selected index and splits it: selecting "None" yields the one-element
     * list [None], and "amount-currency" yields [amount, currency].
     */
    public List<String> getSelectedPreset( ListBox listBoxPreset ) {
        String selectedPreset = listBoxPreset.getValue( listBoxPreset.getSelectedIndex() );
        return convertFromPreset( selectedPreset );
    }


    @Override
    public void setPresetSelectionChangedHandlerDistinctFields(PresetSelectionChangedHandler<List<String>> presetSelectionChangedHandler) {
        this.presetSelectionChangedHandlerDistinctFields = presetSelectionChangedHandler;
    }

    @Override
    public void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler) {
        this.presetSelectionChangedHandlerDistinctValues = presetSelectionChangedHandler;
    }

    protected void initListBoxPresetsDistinctFields() {
        // Add none element
        listBoxPresetsDistinctFields.addItem( ITEM_DISTINCT_FIELDS_NONE );

        // Handler
        listBoxPresetsDistinctFields.addChangeHandler( new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                SpiritGwtApplicationAccess.get().log().debug( "listBoxPresetsDistinctFields.addChangeHandler" );
                List<String> selectedPreset = getSelectedPresetDistinctFields();
                for( String current : selectedPreset ) {
                    SpiritGwtApplicationAccess.get().log().debug( current );
                }

                if( presetSelectionChangedHandlerDistinctFields != null ) {
                    presetSelectionChangedHandlerDistinctFields.onSelectionChanged( selectedPreset );
                }
            }
        } );
    }

    protected void initListBoxPresetsDistinctValues() {

    }

    protected void initButtonApplyPresetDistinctFields() {
        // This built-in handler only logs the selected preset; handlers added through
        // addButtonApplyPresetClickHandler run on the same click.
        buttonApplyPresetDistinctFields.addClickHandler( new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                SpiritGwtApplicationAccess.get().log().debug( "buttonApplyPresetDistinctFields.onClick" );
                List<String> selectedPreset = getSelectedPresetDistinctFields();
                for( String current : selectedPreset ) {
                    SpiritGwtApplicationAccess.get().log().debug( current );
                }
            }
        } );
    }

    protected void initButtonSavePresetDistinctFields() {
        buttonSavePresetDistinctFields.addClickHandler( new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // With no save handler the click does nothing. Otherwise every entry text except
                // "None" is collected in list order, still in joined form, e.g. [None, a-b, c]
                // sends [a-b, c].
                if( handlerSave != null ) {
                    List<String> presets = new ArrayList<>();
                    for( int i = 0; i < listBoxPresetsDistinctFields.getItemCount(); i++ ) {
                        String currentPreset = listBoxPresetsDistinctFields.getItemText( i );
                        if( !Objects.equals( ITEM_DISTINCT_FIELDS_NONE, currentPreset ) ) {
                            presets.add( currentPreset );
                        }
                    }
                    handlerSave.onAction( presets );
                }
            }
        } );
    }

    /**
     * Writes the first element, then the separator before each following element, so there is no
     * trailing separator: [x] gives "x" and [x, y, z] gives "x-y-z".
     */
    protected String convertToPreset( List<String> preset ) {
        if( preset != null && preset.size() > 0 ) {
            StringBuilder sb = new StringBuilder();
            sb.append( preset.get( 0 ) );
            for( int i = 1; i < preset.size(); i++ ) {
                sb.append( LIMITER );
                sb.append( preset.get( i ) );
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Reverses convertToPreset for names without "-", and null or empty input gives null; a name
     * that itself contains "-" comes back as several parts, e.g. "a-b" joined with "c" reads as
     * [a, b, c].
     */
    protected List<String> convertFromPreset( String preset ) {
        if( preset != null && !preset.isEmpty() ) {
            List<String> convertedPreset = new ArrayList<>();
            String[] presetParts = preset.split( LIMITER );
            for( String currentPart : presetParts ) {
                convertedPreset.add( currentPart );
            }
            return convertedPreset;
        }
        return null;
    }

    @Override
    public void addButtonApplyPresetClickHandler(ClickHandler clickHandler) {
        buttonApplyPresetDistinctFields.addClickHandler( clickHandler );
    }

    /**
     * Pairs a display name with its own list of STLDistinct entries. A null argument leaves that
     * list empty, and later changes to the caller's list do not reach it.
     */
    protected class STLDistinctPresetItem {

        protected String displayName = "None";
        protected List<STLDistinct> stlDistincts = new ArrayList<>();

        public STLDistinctPresetItem( String displayName, List<STLDistinct> stlDistincts ) {
            this.displayName = displayName;
            if( stlDistincts != null ) {
                this.stlDistincts.addAll( stlDistincts );
            }
        }

        public STLDistinctPresetItem( String displayName ) {
            this( displayName, null );
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<STLDistinct> getSTLDistincts() {
            return stlDistincts;
        }
    }

    /**
     * The save button reads this handler on every click, so setting null turns saving into a
     * no-op.
     */
    @Override
    public void setHandlerSavePresets(ActionHandler<List<String>> handlerSave) {
        this.handlerSave = handlerSave;
    }
}
