package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercomponentpanel;

import com.google.gwt.event.dom.client.ChangeHandler;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;

import java.util.List;

/**
 * Filter Component Panel allows the user to choose a list of components to filter the list
 * of licenses.&#160;&#160;&#160;&#160;All - the user is able to select all the licenses regardless.&#160;&#160;&#160;&#160;An
 * allowed combination of components will allow the user to filter the list by the
 * respective components while viewing the list.
 */
public interface FilterComponentPanel {

    /**
     * Add {@link ChangeHandler} to the licensed component list box.
     * @param changeHandler Change handler for the component list box
     */
    public void addChangeHandlerSListBox(ChangeHandler changeHandler);

    /**
     * Updates the license component list box items with the components of all existing licenses
     * @param container {@link LicenseFilterContainer} object containing data used for filter panels
     */
    public void setComponentSListBox(LicenseFilterContainer container);

    /**
     * Returns null when nothing is selected or when the "all" entry is selected, which means no
     * component filter. Otherwise it returns the selected component values.
     */
    public List<String> getSelectedComponentList();

    /**
     * After setComponentSListBox, position 0 is the "All" entry.
     */
    public void setComponentSelection(int pos);

    /**
     * Selects the items whose values are contained in compList.
     */
    public void setSelectedComponents(List<String> compList);
}
