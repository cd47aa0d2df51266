/*
 * Collapsible GWT panel for saving, picking and removing named presets of distinct-value filters,
 * each preset holding a list of STLDistinct objects. An ObjectListBox holds the presets, with a
 * fixed "None" entry first. Adding a preset takes its name from the text box. Changing the list
 * selection rewrites a read-only text area with each field and its bracketed values, then forwards
 * the preset's STLDistinct list to the registered PresetSelectionChangedHandler. The embedded
 * TogglePanel controls whether the panel is open, and together with the selection decides
 * isActive.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.view.client.ProvidesKey;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilterPresetPanelDistinctValuesImpl extends Composite implements FilterPresetPanelDistinctValues {
    private static FilterPresetPanelDistinctValuesImplUiBinder uiBinder = GWT.create(FilterPresetPanelDistinctValuesImplUiBinder.class);

    interface FilterPresetPanelDistinctValuesImplUiBinder extends UiBinder<IsWidget, FilterPresetPanelDistinctValuesImpl> {

    }

    /**
     * Marked provided, so UiBinder uses the instance that initListBoxDistinctValueFilterPreset
     * builds rather than creating its own.
     */
    @UiField(provided = true)
    protected ObjectListBox<STLDistinctPresetItem> listBoxDistinctValueFilterPreset;

    @UiField
    protected TogglePanel togglePanel;

    @UiField
    protected Button buttonDeleteDistinctValueFilterPreset;
    @UiField
    protected TextBox textBoxDistinctValueFilterPreset;
    @UiField
    protected Button buttonAddDistinctValueFilterPreset;

    @UiField
    protected TextArea textAreaDistinctValueFilterPreset;

    /**
     * Placeholder entry for "no preset". It is compared with equals, which STLDistinctPresetItem
     * does not override, so only this exact instance counts as "None", not any item that happens
     * to be named "None".
     */
    protected final STLDistinctPresetItem ITEM_DISTINCT_VALUES_NONE = new STLDistinctPresetItem("None");

    protected PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandlerDistinctValues;

    public FilterPresetPanelDistinctValuesImpl() {
        // Must run before createAndBindUi, because the list box is a provided field and would
        // still be null when the binder reads it.
        initListBoxDistinctValueFilterPreset();
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        buttonDeleteDistinctValueFilterPreset.setTitle("Remove the selected Preset");
        buttonDeleteDistinctValueFilterPreset.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                removeSelectedDistinctValues();
            }
        });
        buttonAddDistinctValueFilterPreset.setTitle("Add a Preset with a given Name");

        // The panel starts collapsed.
        setOpen(false);
    }

    protected void initListBoxDistinctValueFilterPreset() {
        listBoxDistinctValueFilterPreset = new ObjectListBox<STLDistinctPresetItem>(new Renderer<STLDistinctPresetItem>() {
            @Override
            public String render(STLDistinctPresetItem object) {
                if (object != null) {
                    return object.getDisplayName();
                }

                return null;
            }

            @Override
            public void render(STLDistinctPresetItem object, Appendable appendable) throws IOException {
                appendable.append(render(object));
            }
        }, new ProvidesKey<STLDistinctPresetItem>() {
            // Each item is its own key, and since equals is not overridden, two presets with the
            // same display name remain separate list entries.
            @Override
            public Object getKey(STLDistinctPresetItem item) {
                if (item != null) {
                    return item;
                }

                return null;
            }
        });

        listBoxDistinctValueFilterPreset.addItem(ITEM_DISTINCT_VALUES_NONE);
        listBoxDistinctValueFilterPreset.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                SpiritGwtApplicationAccess.get().log().debug("listBoxDistinctValueFilterPreset.addChangeHandler");
                onListBoxDistinctValueFilterPresetChange();
            }
        });
    }

    /**
     * Runs on every user change of the list box. Selecting "None" still notifies the handler, with
     * that item's list, which is empty rather than null because the "None" item is built with a
     * null list.
     */
    protected void onListBoxDistinctValueFilterPresetChange() {
        STLDistinctPresetItem selectedPreset = listBoxDistinctValueFilterPreset.getSelectedValue();

        if (selectedPreset != null) {
            fillTextArea(selectedPreset);
            for (STLDistinct current : selectedPreset.getSTLDistincts()) {
                SpiritGwtApplicationAccess.get().log().debug(current.getField());
            }
        } else {
            clearTextArea();
        }

        if (presetSelectionChangedHandlerDistinctValues != null) {
            presetSelectionChangedHandlerDistinctValues.onSelectionChanged(selectedPreset != null ? selectedPreset.getSTLDistincts() : null);
        }
    }

    protected void fillTextArea(STLDistinctPresetItem preset) {
        // Assumes about 10 pixels per character. A 300 px wide area allows 30 characters per line,
        // while an area that is detached or hidden has width 0, so no wrapping happens at all.
        int maxLineWidth = textAreaDistinctValueFilterPreset.getOffsetWidth() / 10;
        clearTextArea();

        // Output looks like "field:\n [value]\n" for each field. The "None" preset leaves the area
        // empty.
        if (preset != null && !ITEM_DISTINCT_VALUES_NONE.equals(preset)) {
            StringBuilder stringBuilder = new StringBuilder();

            for (STLDistinct current : preset.getSTLDistincts()) {
                stringBuilder.append(current.getField());
                stringBuilder.append(":").append("\n");

                for (STLDistinctItem currentDistinctItem : current.getItems()) {
                    stringBuilder.append(formatString(currentDistinctItem.getValue(), maxLineWidth));
                    stringBuilder.append("\n");
                }
            }

            textAreaDistinctValueFilterPreset.setText(stringBuilder.toString());
        }
    }

    // Wraps the value in brackets and breaks it into indented lines that fit the text area width
    protected String formatString(String stringToFormat, int maxLineLength) {
        StringBuilder stringBuilder = new StringBuilder();
        // A maxLineLength of 0 or 1 would make the chunk size zero or negative, so such widths
        // fall through to the single-line form.
        if (maxLineLength > 1 && stringToFormat.length() >= maxLineLength) {

            String tempString = stringToFormat;

            stringBuilder.append(" ");
            stringBuilder.append("[");
            stringBuilder.append(tempString.substring(0, maxLineLength - 1));
            tempString = tempString.substring(maxLineLength - 1);
            while (tempString.length() > maxLineLength - 1) {
                stringBuilder.append("\n");
                stringBuilder.append("  ");
                stringBuilder.append(tempString.substring(0, maxLineLength - 1));
                tempString = tempString.substring(maxLineLength - 1);
            }
            stringBuilder.append("\n");
            stringBuilder.append("  ");
            stringBuilder.append(tempString);
            stringBuilder.append("]");
        } else {
            stringBuilder.append(" ");
            stringBuilder.append("[");
            stringBuilder.append(stringToFormat);
            stringBuilder.append("]");
        }

        return stringBuilder.toString();
    }

    protected void clearTextArea() {
        textAreaDistinctValueFilterPreset.setText("");
    }

    @Override
    public void addPresetDistinctValues(List<STLDistinct> preset) {
        // The preset needs a non-empty list and a non-empty name in the text box. Otherwise
        // nothing is added. Names are not checked for duplicates.
        if (preset != null && preset.size() > 0 && !textBoxDistinctValueFilterPreset.getText().isEmpty()) {
            // The item copies the given list into its own ArrayList, so later changes to the
            // caller's list do not affect the stored preset.
            STLDistinctPresetItem dinstinctPresetItem = new STLDistinctPresetItem(textBoxDistinctValueFilterPreset.getText(), preset);
            listBoxDistinctValueFilterPreset.addItem(dinstinctPresetItem);
            listBoxDistinctValueFilterPreset.setSelectedValue(dinstinctPresetItem, true);
        }
    }

    @Override
    public void addPresetDistinctValues(com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem distinctPresetItem, boolean setSelected, boolean fireChangeEvent) {

    }

    @Override
    public void removeSelectedDistinctValues() {
        STLDistinctPresetItem selectedPreset = listBoxDistinctValueFilterPreset.getSelectedValue();

        // "None" can never be removed. After a removal the selection goes back to "None".
        if (selectedPreset != null && !ITEM_DISTINCT_VALUES_NONE.equals(selectedPreset)) {
            listBoxDistinctValueFilterPreset.removeItem(selectedPreset);
            listBoxDistinctValueFilterPreset.setSelectedValue(ITEM_DISTINCT_VALUES_NONE, true);
        }
    }

    @Override
    public List<STLDistinct> getSelectedPresetDistinctValues() {
        STLDistinctPresetItem selectedItem = listBoxDistinctValueFilterPreset.getSelectedValue();

        // Returns null for "None", otherwise the item's own internal list, not a copy, so changing
        // it changes the stored preset.
        if (selectedItem != null && !ITEM_DISTINCT_VALUES_NONE.equals(selectedItem)) {
            return selectedItem.getSTLDistincts();
        }

        return null;
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler) {
        buttonAddDistinctValueFilterPreset.addClickHandler(clickHandler);
    }

    @Override
    public void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler) {
        presetSelectionChangedHandlerDistinctValues = presetSelectionChangedHandler;
    }

    @Override
    public void setHandlerSavePresets(ActionHandler<List<com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem>> handlerSave) {

    }

    @Override
    public void addChangeHandlerListBoxPreset(ChangeHandler changeHandler) {
        listBoxDistinctValueFilterPreset.addChangeHandler(changeHandler);
    }

    @Override
    public boolean isOpen() {
        return togglePanel.isOpen();
    }

    @Override
    public void setOpen(boolean isOpen) {
        togglePanel.setOpen(isOpen);
    }

    @Override
    public void addClickHandlerButtonMinimize(ClickHandler clickHandler) {
        togglePanel.addClickHandlerButtonMinimize(clickHandler);
    }

    @Override
    public void addClickHandlerButtonMaximize(ClickHandler clickHandler) {
        togglePanel.addClickHandlerButtonMaximize(clickHandler);
    }

    @Override
    public void addClickHandlerButtonClose(ClickHandler clickHandler) {
        togglePanel.addClickHandlerButtonClose(clickHandler);
    }

    @Override
    public void setName(String name) {
        togglePanel.setName(name);
    }

    @Override
    public boolean isPresetSelected() {
        return !ITEM_DISTINCT_VALUES_NONE.equals(listBoxDistinctValueFilterPreset.getSelectedValue());
    }

    @Override
    public boolean isActive() {
        // Filters apply only while the panel is open and a real preset is chosen.
        return isOpen() && isPresetSelected();
    }

    /**
     * Value holder for the list box. It has no equals or hashCode, so identity decides matching in
     * both the key provider and the "None" checks.
     */
    protected class STLDistinctPresetItem {
        protected String displayName = "None";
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
}
