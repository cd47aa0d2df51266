/*
 * A collapsible panel widget for named presets of distinct-value filters, built on
 * SpiritWidgetComposite and parameterised with the nested view interface. Every method here passes
 * its call straight to the view given to the constructor, so the composite holds no state of its
 * own and all behaviour lives in the view. The no-argument constructor builds a
 * FilterPresetPanelDistValuesCompositeViewImpl, the UiBinder-backed view in this package. Callers
 * use the FilterPresetPanelDistinctValues methods to add, remove and read presets and to register
 * handlers, and the view keeps the list of presets, the selection and the open state.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.List;

/**
 * 
 * DistinctValues
 *
 */
public class FilterPresetPanelDistValuesComposite extends SpiritWidgetComposite<FilterPresetPanelDistValuesComposite.FilterPresetPanelDistinctValuesCompositeView> implements FilterPresetPanelDistinctValues {

  /**
   * Uses the UiBinder-based view implementation, which starts closed with only the "None" entry in
   * its preset list.
   */
  public FilterPresetPanelDistValuesComposite() {
    this(new FilterPresetPanelDistValuesCompositeViewImpl());
  }

  /**
   * Any implementation of the nested view interface can be supplied here; the composite only
   * forwards calls to it.
   */
  public FilterPresetPanelDistValuesComposite(FilterPresetPanelDistinctValuesCompositeView view) {
    super(view);
  }

  /**
   * In the default view the open state comes from its toggle panel, and isActive below needs it to
   * be true.
   */
  @Override
  public boolean isOpen() {
    return view.isOpen();
  }

  @Override
  public void setOpen(boolean isOpen) {
    view.setOpen(isOpen);
  }

  @Override
  public void addClickHandlerButtonMinimize(ClickHandler clickHandler) {
    view.addClickHandlerButtonMinimize(clickHandler);
  }

  @Override
  public void addClickHandlerButtonMaximize(ClickHandler clickHandler) {
    view.addClickHandlerButtonMaximize(clickHandler);
  }

  @Override
  public void addClickHandlerButtonClose(ClickHandler clickHandler) {
    view.addClickHandlerButtonClose(clickHandler);
  }

  @Override
  public void setName(String name) {
    view.setName(name);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#addPresetDistinctValues(java.util.List)
   */
  @Override
  public void addPresetDistinctValues(List<STLDistinct> preset) {
    // In the default view a preset is added only when the list is non-empty and the name text box
    // holds text, and that text becomes the preset's name.
    view.addPresetDistinctValues(preset);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#removeSelectedDistinctValues()
   */
  @Override
  public void removeSelectedDistinctValues() {
    view.removeSelectedDistinctValues();
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#getSelectedPresetDistinctValues()
   */
  @Override
  public List<STLDistinct> getSelectedPresetDistinctValues() {
    // The default view returns null when nothing or the "None" entry is selected, so callers must
    // check for null before using the list.
    return view.getSelectedPresetDistinctValues();
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#setButtonAddPresetClickHandlerDistinctValues(com.google.gwt.event.dom.client.ClickHandler)
   */
  @Override
  public void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler) {
    // In the default view each call adds another handler to the add button, and handlers added
    // earlier stay registered.
    view.setButtonAddPresetClickHandlerDistinctValues(clickHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#addChangeHandlerListBoxPreset(com.google.gwt.event.dom.client.ChangeHandler)
   */
  @Override
  public void addChangeHandlerListBoxPreset(ChangeHandler changeHandler) {
    view.addChangeHandlerListBoxPreset(changeHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#setPresetSelectionChangedHandlerDistinctValues(com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues.PresetSelectionChangedHandler)
   */
  @Override
  public void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler) {
    // The default view keeps only the latest handler, and passing null stops notification.
    view.setPresetSelectionChangedHandlerDistinctValues(presetSelectionChangedHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#isPresetSelected()
   */
  @Override
  public boolean isPresetSelected() {
    // The default view answers false only when the "None" entry is the selected value.
    return view.isPresetSelected();
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#isActive()
   */
  @Override
  public boolean isActive() {
    // The default view is active only when the panel is open and a preset other than "None" is
    // selected.
    return view.isActive();
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#addPresetDistinctValues(com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem, boolean, boolean)
   */
  @Override
  public void addPresetDistinctValues(STLDistinctPresetItem distinctPresetItem, boolean setSelected, boolean fireChangeEvent) {
    // The default view ignores a null item or an item whose distinct list is empty, and selects
    // the item only when setSelected is true.
    view.addPresetDistinctValues(distinctPresetItem, setSelected, fireChangeEvent);
  }

  @Override
  public void setHandlerSavePresets(ActionHandler<List<STLDistinctPresetItem>> handlerSave) {
    // The default view calls this handler when its save button is clicked, passing every preset in
    // the list except "None".
    view.setHandlerSavePresets(handlerSave);
  }

  /**
   * 
   * DistinctValuesView
   *
   */
  public interface FilterPresetPanelDistinctValuesCompositeView extends SpiritCompositeView<FilterPresetPanelDistValuesComposite>, FilterPresetPanelDistinctValues {

  }
}
