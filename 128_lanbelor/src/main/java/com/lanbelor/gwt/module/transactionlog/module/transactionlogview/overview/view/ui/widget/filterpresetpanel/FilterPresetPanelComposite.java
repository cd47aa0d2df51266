/*
 * Widget facade for the preset panel that forwards every FilterPresetPanel call unchanged to its
 * view, so the composite itself holds no layout or event wiring. The no-argument constructor
 * builds the default FilterPresetPanelCompositeViewImpl. The other constructor accepts any
 * FilterPresetPanelCompositeView, so a different view can be supplied. Because each method only
 * delegates, the behaviour of presets, selection and handlers is set entirely by the view in use.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.translog.query.obj.STLDistinct;

import java.util.List;

public class FilterPresetPanelComposite extends SpiritWidgetComposite<FilterPresetPanelComposite.FilterPresetPanelCompositeView> implements FilterPresetPanel {

    public FilterPresetPanelComposite() {
        this( new FilterPresetPanelCompositeViewImpl() );
    }

    /**
     * Passes the view to the superclass; the delegating methods below read the inherited view
     * field.
     */
    public FilterPresetPanelComposite( FilterPresetPanelCompositeView view ) {
        super( view );
    }

    @Override
    public void addPresetDistinctValues(List<STLDistinct> preset, boolean setSelected) {
        view.addPresetDistinctValues( preset, setSelected );
    }

    @Override
    public void addPresetDistinctFields(List<String> preset, boolean setSelected) {
        view.addPresetDistinctFields( preset, setSelected );
    }

    @Override
    public void addPresetDistinctFields(String preset, boolean setSelected) {
        view.addPresetDistinctFields( preset, setSelected );
    }

    @Override
    public void removeSelectedDistinctValues() {
        view.removeSelectedDistinctValues();
    }

    @Override
    public void removeSelectedDistinctFields() {
        view.removeSelectedDistinctFields();
    }

    @Override
    public List<STLDistinct> getSelectedPresetDistinctValues() {
        return view.getSelectedPresetDistinctValues();
    }

    @Override
    public List<String> getSelectedPresetDistinctFields() {
        return view.getSelectedPresetDistinctFields();
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctFields(ClickHandler clickHandler) {
        view.setButtonAddPresetClickHandlerDistinctFields( clickHandler );
    }

    @Override
    public void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler) {
        view.setButtonAddPresetClickHandlerDistinctValues( clickHandler );
    }

    @Override
    public void addButtonApplyPresetClickHandler(ClickHandler clickHandler) {
        view.addButtonApplyPresetClickHandler( clickHandler );
    }

    @Override
    public void setPresetSelectionChangedHandlerDistinctFields(PresetSelectionChangedHandler<List<String>> presetSelectionChangedHandler) {
        view.setPresetSelectionChangedHandlerDistinctFields( presetSelectionChangedHandler );
    }

    @Override
    public void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler) {
        view.setPresetSelectionChangedHandlerDistinctValues( presetSelectionChangedHandler );
    }

    @Override
    public void setHandlerSavePresets(ActionHandler<List<String>> handlerSave) {
        view.setHandlerSavePresets( handlerSave );
    }

    /**
     * Combines the composite-view contract with FilterPresetPanel, so one view object both backs
     * the composite and supplies every operation the composite forwards.
     */
    public interface FilterPresetPanelCompositeView extends SpiritCompositeView<FilterPresetPanelComposite>, FilterPresetPanel {
    }
}
