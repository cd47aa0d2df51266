/*
 * GWT panel whose working part keeps presets of distinct field names in a plain ListBox. Each
 * preset is stored as one string, with the names joined by "-". Adding converts the list to such a
 * string, skips exact duplicates and selects the new entry. When the user changes the selection,
 * the string is split back into a list and passed to the registered distinct-fields handler. The
 * fixed "None" entry is added first and can never be removed. The apply button logs the selected
 * fields, and further click handlers can be attached to it.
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
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;
import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.ArrayList;
import java.util.List;

public class FilterPresetPanelImpl extends Composite implements FilterPresetPanel {
    private static FilterSettingsPanelImplUiBinder uiBinder = GWT.create(FilterSettingsPanelImplUiBinder.class);

    interface FilterSettingsPanelImplUiBinder extends UiBinder<Widget, FilterPresetPanelImpl> {

    }

    @UiField
    protected ListBox listBoxPresetsDistinctFields;
    @UiField
    protected Button buttonAddPresetDistinctFields;
    @UiField
    protected Button buttonRemovePresetDistinctFields;
    @UiField
    protected Button buttonApplyPresetDistinctFields;

    /**
     * Separator between field names inside one stored preset string. It is also passed to
     * String.split as a regular expression, where "-" matches only itself.
     */
    protected final String LIMITER = "-";

    protected final String ITEM_DISTINCT_FIELDS_NONE = "None";
    protected final STLDistinctPresetItem ITEM_DISTINCT_VALUES_NONE = new STLDistinctPresetItem("None");

    /**
     * Not read or updated anywhere in this class.
     */
    protected int presetDistinctValuesCounter = 1;

    protected PresetSelectionChangedHandler<List<String>> presetSelectionChangedHandlerDistinctFields;
    protected PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandlerDistinctValues;

    public FilterPresetPanelImpl() {
        // The CSS has to be injected before the widgets are built, so the style names used by the
        // template resolve.
        ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();
        initListBoxPresetsDistinctValues();
        initWidget(uiBinder.createAndBindUi(this));

        // These fields are not provided, so they stay null until createAndBindUi has run, which is
        // why this setup comes after initWidget.
        initListBoxPresetsDistinctFields();
        initButtonApplyPresetDistinctFields();
        buttonRemovePresetDistinctFields.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                removeSelectedDistinctFields();
            }
        });
    }

    @Override
    public void addPresetDistinctFields(List<String> preset, boolean setSelected) {
        addPreset(listBoxPresetsDistinctFields, preset);
    }

    @Override
    public void addPresetDistinctFields(String preset, boolean setSelected) {
        addPreset(listBoxPresetsDistinctFields, preset);
    }

    @Override
    public void addPresetDistinctValues(List<STLDistinct> preset, boolean setSelected) {
    }

    /**
     * A null or empty list converts to null, and then nothing is added. For example, ["a","b","c"]
     * becomes "a-b-c".
     */
    protected void addPreset(ListBox listBoxPreset, List<String> preset) {
        String presetToAdd = convertToPreset(preset);
        addPreset(listBoxPreset, presetToAdd);
    }

    /**
     * Duplicates are found by comparing the item value, which addItem(String) sets equal to the
     * text. An existing identical preset is neither re-added nor selected.
     */
    protected void addPreset(ListBox listBoxPreset, String presetToAdd) {
        if (presetToAdd != null) {
            boolean duplicate = false;
            for (int i = 0; i < listBoxPreset.getItemCount(); ++i) {
                String currentPreset = listBoxPreset.getValue(i);

                if (presetToAdd.equals(currentPreset)) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                listBoxPreset.addItem(presetToAdd);
                // Selecting the new last entry from code does not fire a DOM ChangeEvent, so the
                // selection handler is not called for an added preset.
                listBoxPreset.setSelectedIndex(listBoxPreset.getItemCount() - 1);
            }
        }
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctFields(ClickHandler clickHandler) {
        buttonAddPresetDistinctFields.addClickHandler(clickHandler);
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler) {
    }

    @Override
    public void removeSelectedDistinctFields() {
        removePreset(listBoxPresetsDistinctFields);
    }

    @Override
    public void removeSelectedDistinctValues() {
    }

    protected void removePreset(ListBox listBoxPreset) {
        int selectedIndex = listBoxPreset.getSelectedIndex();

        if (selectedIndex >= 0) {
            String selectedItem = listBoxPreset.getItemText(selectedIndex);
            // The match is on the item text, so only the "None" entry is protected. A selected
            // index of -1 means nothing is selected, and the method then does nothing.
            if (!ITEM_DISTINCT_FIELDS_NONE.equals(selectedItem)) {
                listBoxPreset.removeItem(selectedIndex);
            }
        }
    }

    @Override
    public List<STLDistinct> getSelectedPresetDistinctValues() {
        return null;
    }

    @Override
    public List<String> getSelectedPresetDistinctFields() {
        return getSelectedPreset(listBoxPresetsDistinctFields);
    }
    /**
     * Selecting "None" gives the list ["None"], because the placeholder is converted like any
     * other preset string.
     */
    public List<String> getSelectedPreset(ListBox listBoxPreset) {
        String selectedPreset = listBoxPreset.getValue(listBoxPreset.getSelectedIndex());
        return convertFromPreset(selectedPreset);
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
        listBoxPresetsDistinctFields.addItem(ITEM_DISTINCT_FIELDS_NONE);
        // Only user changes reach this handler. It logs each field and then passes the converted
        // list, which may be null, to the distinct-fields handler if one is set.
        listBoxPresetsDistinctFields.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                SpiritGwtApplicationAccess.get().log().debug("listBoxPresetsDistinctFields.addChangeHandler");
                List<String> selectedPreset = getSelectedPresetDistinctFields();
                for (String current : selectedPreset) {
                    SpiritGwtApplicationAccess.get().log().debug(current);
                }

                if (presetSelectionChangedHandlerDistinctFields != null) {
                    presetSelectionChangedHandlerDistinctFields.onSelectionChanged(selectedPreset);
                }
            }
        });
    }

    protected void initListBoxPresetsDistinctValues() {
    }

    protected void initButtonApplyPresetDistinctFields() {
        // Only logs the selected fields. Callers add their own behavior through
        // addButtonApplyPresetClickHandler.
        buttonApplyPresetDistinctFields.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                SpiritGwtApplicationAccess.get().log().debug("buttonApplyPresetDistinctFields.onClick");
                List<String> selectedPreset = getSelectedPresetDistinctFields();
                for (String current : selectedPreset) {
                    SpiritGwtApplicationAccess.get().log().debug(current);
                }
            }
        });
    }

    protected String convertToPreset(List<String> preset) {
        String convertedPreset = null;

        if (preset != null && preset.size() > 0) {
            StringBuilder sb = new StringBuilder();

            sb.append(preset.get(0));
            for (int i = 1; i < preset.size(); ++i) {
                sb.append(LIMITER);
                sb.append(preset.get(i));
            }

            convertedPreset = sb.toString();
        }

        return convertedPreset;
    }

    /**
     * Reverses convertToPreset only when no field name contains "-". For example, ["x-y","z"] is
     * stored as "x-y-z" and read back as ["x","y","z"]. String.split also drops trailing empty
     * parts, so "a-" gives ["a"]. Null or empty input returns null.
     */
    protected List<String> convertFromPreset(String preset) {
        List<String> convertedPreset = null;

        if (preset != null && !preset.isEmpty()) {
            convertedPreset = new ArrayList<String>();

            String[] presetParts = preset.split(LIMITER);

            for (String currentPart : presetParts) {
                convertedPreset.add(currentPart);
            }
        }

        return convertedPreset;
    }

    protected class STLDistinctPresetItem {
        protected String displayName = "None";
        /**
         * The constructor copies the given list into this one, so the item never shares the
         * caller's list.
         */
        protected List<STLDistinct> stlDistincts = new ArrayList<STLDistinct>();

        public STLDistinctPresetItem(String displayName, List<STLDistinct> stlDistincts) {
            this.displayName = displayName;
            if (stlDistincts != null) {
                this.stlDistincts.addAll(stlDistincts);
            }
        }

        public STLDistinctPresetItem(String displayName) {
            this(displayName, null);
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<STLDistinct> getSTLDistincts() {
            return stlDistincts;
        }
    }

    @Override
    public void addButtonApplyPresetClickHandler(ClickHandler clickHandler) {
        // This handler is added alongside the logging handler set up in the constructor, and does
        // not replace it.
        buttonApplyPresetDistinctFields.addClickHandler(clickHandler);
    }

    @Override
    public void setHandlerSavePresets(ActionHandler<List<String>> handlerSave) {

    }
}
