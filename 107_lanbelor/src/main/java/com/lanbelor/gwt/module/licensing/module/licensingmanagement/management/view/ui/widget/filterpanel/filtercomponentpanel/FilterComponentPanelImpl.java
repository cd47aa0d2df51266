/*
 * Wraps a multi-select SpiritListBox in a UiBinder-built composite so licenses can be filtered by
 * component. setComponentSListBox fills the box from the container's key-to-label map behind a
 * leading "All" entry. getSelectedComponentList turns the selection back into keys, with null
 * meaning no component filter. The other methods hand handlers and selections straight to the list
 * box.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercomponentpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <code>FilterComponentPanel</code> implementation.
 */
public class FilterComponentPanelImpl extends Composite implements FilterComponentPanel {

    /* UI binder */
    interface FilterComponentPanelImplUiBinder extends UiBinder<IsWidget, FilterComponentPanelImpl> {}

    /**
     * Constructor
     */
    public FilterComponentPanelImpl() {
        // Init widget
        slbComponent.setTitle("Choose components, multiselect available");
        // The list box must already exist here because its UiField is provided = true, so the
        // binder places this instance rather than creating one.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    /* Properties */

    /* UI binder */
    private static FilterComponentPanelImplUiBinder uiBinder = GWT.create(FilterComponentPanelImplUiBinder.class);

    /* UI binder fields */
    @UiField
    protected TogglePanel togglePanel;
    @UiField(provided = true)
    protected SpiritListBox slbComponent = new SpiritListBox("profile", true, new ArrayList<SpiritListBoxItem>());

    /* Methods */

    @Override
    public void addChangeHandlerSListBox(ChangeHandler changeHandler) {
        slbComponent.addChangeHandler(changeHandler);
    }

    @Override
    public void setComponentSListBox(LicenseFilterContainer container) {
        // Initialize list box items
        HashMap<String,String> components = container.getComponentListOfExistingLicensesAsString();
        ArrayList<SpiritListBoxItem> slbItemList = new ArrayList<SpiritListBoxItem>();
        // Index 0 is always "All" with value "all", so setComponentSelection(0) selects the
        // no-filter entry after a refresh.
        slbItemList.add(new SpiritListBoxItem("All", "all", null));
        for (String c : components.keySet()) {
            // Each map key becomes an item value and its mapped string the shown label; order
            // follows HashMap iteration and is not fixed.
            slbItemList.add(new SpiritListBoxItem(components.get(c), c, null));
        }
        slbComponent.updateListBox(slbItemList);
    }

    @Override
    public List<String> getSelectedComponentList() {
        // Returns null when no index is selected or when the selected value is the "All" entry's
        // "all".
        if(this.slbComponent.getSelectedIndex() <= -1 || this.slbComponent.getSelectedValue().equals("all")) {
            return null;
        }
        return new ArrayList<String>(slbComponent.getSelectedValues());
    }

    @Override
    public void setComponentSelection(int pos) {
        slbComponent.setSelectedIndex(pos);
    }

    @Override
    public void setSelectedComponents(List<String> compList) {
        this.slbComponent.setSelectedValues(compList);
    }
}
