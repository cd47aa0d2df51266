/*
 * Defines the contract of a toggle panel that manages named presets of distinct-value filters.
 * Presets can be added from a raw list or as ready-made items, the selected preset can be removed
 * or read, and handlers can be registered for the add button, list changes, selection changes and
 * saving.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.List;

/**
 * 
 * DistinctValues
 *
 */
public interface FilterPresetPanelDistinctValues extends TogglePanel {

  void addPresetDistinctValues(List<STLDistinct> preset);

  void addPresetDistinctValues(STLDistinctPresetItem preset, boolean setSelected, boolean fireChangeEvent);

  void removeSelectedDistinctValues();

  List<STLDistinct> getSelectedPresetDistinctValues();

  void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler);

  void addChangeHandlerListBoxPreset(ChangeHandler changeHandler);

  void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler);

  boolean isPresetSelected();

  boolean isActive();

  void setHandlerSavePresets(ActionHandler<List<STLDistinctPresetItem>> handlerSave);

  /**
   * Single-method callback that receives the new selection. In
   * FilterPresetPanelDistValuesCompositeViewImpl it gets the selected preset's distinct list, or
   * null when nothing is selected.
   */
  public static interface PresetSelectionChangedHandler<T> {
    void onSelectionChanged(T selection);
  }
}
