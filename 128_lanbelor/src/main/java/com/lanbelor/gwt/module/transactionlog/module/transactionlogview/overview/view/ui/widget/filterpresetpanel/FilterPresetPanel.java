/*
 * Defines the operations of a panel that keeps saved presets of two kinds: lists of field names
 * and lists of STLDistinct values. Callers add presets, remove the selected one and read the
 * current selection. They also register click, selection-change and save handlers through which
 * the panel reports user actions.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.List;

public interface FilterPresetPanel {

    // Preset
    void addPresetDistinctValues(List<STLDistinct> preset, boolean setSelected);

    void addPresetDistinctFields(List<String> preset, boolean setSelected);

    void addPresetDistinctFields(String preset, boolean setSelected);

    void removeSelectedDistinctValues();

    void removeSelectedDistinctFields();

    List<STLDistinct> getSelectedPresetDistinctValues();

    List<String> getSelectedPresetDistinctFields();

    void setButtonAddPresetClickHandlerDistinctFields(ClickHandler clickHandler);

    void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler);

    void addButtonApplyPresetClickHandler(ClickHandler clickHandler);

    void setPresetSelectionChangedHandlerDistinctFields(PresetSelectionChangedHandler<List<String>> presetSelectionChangedHandler);

    void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler);

    void setHandlerSavePresets(ActionHandler<List<String>> handlerSave);

    /**
     * Callback that receives the newly selected preset, typed as the kind of preset that changed.
     */
    interface PresetSelectionChangedHandler<T> {
        void onSelectionChanged(T selected);
    }
}
