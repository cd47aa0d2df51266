/*
 * Links several combos into a chain in which each combo narrows the ones after it. Items keep the
 * order in which they are added. A selection change in one item's data provider clears every later
 * item and rechecks which combos are enabled from their dependsOn lists. If autoSelectNext is set,
 * it also moves focus to the next combo. When a later combo filters or loads, its loading listener
 * fills the filter map from the current selections of the combos named in its filters. The shared
 * inSelectionChange flag stops nested selection events from moving focus.
 */
package com.lanbelor.gwt.valueset.client;

import com.lanbelor.gwt.valueset.client.dataprov.ClientValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderLoadingListener;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListener;
import com.lanbelor.gwt.valueset.client.dataprov.RemoteValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.SComboDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SComboMultiSelector  {

    /**
     * Position in this list is the hierarchy level: toggleState clears everything after the
     * changed item, and focus moves to index + 1.
     */
    private List<SComboSelectorItem> selectors = new ArrayList<>();
    /**
     * When true, a user selection with a non-null value moves focus to the next combo in the
     * chain; it does not select anything there.
     */
    private boolean autoSelectNext;
    //indicates that a selection change is in progress (avoiding auto select next in case of programmatically)
    private boolean inSelectionChange = false;

    public SComboMultiSelector(boolean autoSelectNext) {
        this.autoSelectNext = autoSelectNext;
    }

    //combos selectors are configured in hierarchical order
    public void add (final SComboSelectorItem selector) {
        // Must be called top level first, since the index in selectors decides which combos get
        // cleared and which one gets focus.
        selectors.add(selector);
        DataProviderSelectionListener selectionListener = new DataProviderSelectionListener() {
            @Override
            public void selectionChanged(SComboDataProvider dp, Object newSelected, Object oldSelected, String newDisplay, boolean changedExternal) {
                //keep track for events in selection listener
                boolean inSelectionChangeStart = inSelectionChange;
                // The value on entry tells whether this is a nested event, for example one raised
                // while lower levels are being cleared; only the outermost call resets the flag
                // below.
                inSelectionChange = true;
                toggleState(dp);
                // Focus moves only for a non-null selection that did not come from outside and did
                // not arrive during another selection change.
                if (autoSelectNext && !changedExternal && !inSelectionChangeStart && (newSelected != null)) {
                    for (SComboSelectorItem item : selectors) {
                        if (item.combo().getDataProvider().equals(dp)) {
                            int index = selectors.indexOf(item);
                            // The condition size >= index + 2 means an item exists at index + 1.
                            // With three selectors, index 1 gives 3 >= 3 and focuses index 2;
                            // index 2 gives 3 >= 4, so nothing happens.
                            if (selectors.size() >= index +2) { //if there is one next
                                selectors.get(index+1).combo().focus();
                            }
                        }
                    }
                }
                //reset the in-progress flag unless it was already set on entry
                if (!inSelectionChangeStart) inSelectionChange = false;
            }
        };
        selector.combo().getDataProvider().addSelectionListener(selectionListener);
        // Only filterStart and loadingStart do any work; the other callbacks do nothing or return
        // false.
        DataProviderLoadingListener loadingListener = new DataProviderLoadingListener() {
            @Override
            public void failed(Throwable throwable) {
            }
            @Override
            public Map filterStart(String regex, Map currentFilter) {
                // A ClientValueSetDataProviderCustom gets its parent filters when filtering
                // starts, and a RemoteValueSetDataProviderCustom gets them when loading starts;
                // any other provider gets the map back unchanged.
                if (selector.combo().getDataProvider() instanceof ClientValueSetDataProviderCustom) {
                    return handleFilterCallBack(selector, regex, currentFilter);
                }
                else return currentFilter;
            }
            @Override
            public Map loadingStart(String searchCriteria, Map currentFilter) {
                if (selector.combo().getDataProvider() instanceof RemoteValueSetDataProviderCustom) {
                    return handleFilterCallBack(selector, searchCriteria, currentFilter);
                }
                else return currentFilter;
            }
            @Override
            public boolean loadingCompleted(boolean truncated) {
                return false;
            }
            @Override
            public boolean filterCompleted(int loadedValues) {
                return false;
            }
            @Override
            public void nextValueLoaded(Object data, String code, String text) {
            }
            @Override
            public void changeLanguage() {

            }
        };

        selector.combo().getDataProvider().addLoadingListener(loadingListener);
    }

    /**
     * call back function to get attribute values from combos depending of the combo configured.
     */
    public Map handleFilterCallBack (SComboSelectorItem selector, String regex, Map filterAttributes) {
        // A null map is replaced by a new one, so the caller always gets a map back; otherwise the
        // map passed in is changed in place and returned.
        if (filterAttributes == null) filterAttributes = new HashMap();
        System.out.println("filter start for :" + selector.combo().getDataProvider().description() + ", regex is :" + regex + ", filters :" + selector.filters().size());
        //loop over filters configured to add value filter
        for (SComboSelectorItem.SelctorItemFilterAttribute attrFilter : selector.filters()) {
            // The attribute is removed first, so a value left from an earlier parent selection
            // does not stay when the parent is now empty or has no such attribute.
            filterAttributes.remove(attrFilter.getAttrThis());
            if (attrFilter.getCombo().selected() != null) {
                // The parent's selection must be a Code, or the cast fails. The value of attrCombo
                // on the parent's selection is stored under attrThis.
                String value = ((Code) attrFilter.getCombo().selected()).getAttrVal(attrFilter.getAttrCombo());
                System.out.println("add value :" + value + ", to filter :" + attrFilter.getAttrThis() + ", attributes :" + ((Code) attrFilter.getCombo().selected()).getAttributes());
                if (value != null) {
                    filterAttributes.put(attrFilter.getAttrThis(), value);
                }
            }
            else System.out.println("value for attribute '" + attrFilter.getAttrCombo() + "' is null in :" + attrFilter.getCombo().getDataProvider().description());
        }
        return filterAttributes;
    }

    /**
     * Returns true when there are no selectors or when every combo whose cfg is mandatory has a
     * selection.
     */
    public boolean allMandatorySelected () {
        for (SComboSelectorItem item : selectors) {
            if (item.combo().cfg().isMandatory() && item.combo().selected() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * With null, nothing is cleared and only the enabled state of every item is rechecked, as at
     * startup. With a provider, for example that of regions in a regions, municipality, cities
     * chain, only municipality and cities are cleared, because clear is set after the changed
     * item's own turn.
     */
    public void toggleState(SComboDataProvider dp) {
        boolean clear = false;
        for (SComboSelectorItem item : selectors) {
            if (clear) {
                System.out.println("SET clear and refresh on focus for :" + item.combo().getDataProvider().description());
                item.combo().setRefreshOnFocus();
                item.combo().getDataProvider().clearSelection();
                item.combo().setRefreshOnFocus();
            }
            if ((dp != null) && dp.equals(item.combo().getDataProvider())) {
                //all levels below this will be cleared!
                clear = true;
            }
            checkEnabled(item);
        }
    }

    /**
     * Items with a null or empty dependsOn list are left untouched. Otherwise the combo is enabled
     * only when every combo it depends on has a selection.
     */
    private void checkEnabled(SComboSelectorItem item) {
        if (item.dependsOn() == null || !(item.dependsOn().size() > 0)) return;
        boolean enabled = true;
        for (SCombo combo : item.dependsOn()) {
            if (combo.selected() == null) {
                enabled = false;
                break;
            }
        }
        // The empty text is reset only when the combo becomes enabled.
        if (enabled) item.combo().defaultEmptyText();
        item.combo().setEnabled(enabled);
        if (!enabled && (item.combo().selected() != null)) {
            //a disabled combo keeps no selection
            item.combo().getDataProvider().clearSelection();
        }
    }
}
