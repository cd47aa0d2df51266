/*
 * Builds patient search filters from configuration nodes under "Patient Search Mask": standard,
 * extern, or a country-specific mask. A SearchFilterBuilder does each build. The default country
 * is read in the constructor. The country list box from createInternationalCountryListBox is kept
 * so createInternationalSearch can reset its selection to the default when no code is given. That
 * reset happens only after the list box has been created.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.lanbelor.gwt.configuration.client.access.ConfigNode;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterFactory {

    private BasicConfiguration basicConfiguration = null;
    private Configuration portalConfiguration = null;
    private SpiritTranslatableListBox listCountry = null;
    /**
     * This value stays only if the configuration read in the constructor throws; otherwise the
     * configured value replaces it.
     */
    private String defaultCountry = "AT";

    public SearchFilterFactory(BasicConfiguration basicConfiguration, Configuration portalConfiguration) {
        this.basicConfiguration = basicConfiguration;
        this.portalConfiguration = portalConfiguration;

        try {
            this.defaultCountry =
                    portalConfiguration.getStringValue(new String[]{
                            "Patient Search Mask", "Search Mask Setting"}, "Default Country");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null as the country argument, where the international search passes the matched
     * country code.
     */
    public SearchFilter createStandardSearch() throws Exception {
        SearchFilterBuilder isb = new SearchFilterBuilder(basicConfiguration, portalConfiguration);
        ConfigNode configurationNode =
                portalConfiguration.getConfigNode(new String[]{"Patient Search Mask",
                        "Standard Patient Search Mask"});
        isb.createSearch(configurationNode, null);
        return isb;
    }

    public SearchFilter createExternSearch() throws Exception {
        SearchFilterBuilder isb = new SearchFilterBuilder(basicConfiguration, portalConfiguration);
        ConfigNode configurationNode =
                portalConfiguration.getConfigNode(new String[]{"Patient Search Mask",
                        "Extern Patient Search Mask"});
        isb.createSearch(configurationNode, null);
        return isb;
    }

    /**
     * A null or empty code falls back to the default country and resets the list box to match.
     * Each child node whose "Country Code" equals the code is built into the same builder. With no
     * match, the builder is returned without a country node having been built. For example, "DE"
     * with children coded AT and DE uses only the DE node.
     */
    public SearchFilter createInternationalSearch(String selctedCountryCode) throws Exception {
        if (selctedCountryCode == null || selctedCountryCode.length() == 0) {
            selctedCountryCode = defaultCountry;
            if (listCountry != null) {
                listCountry.setSelectedValue(defaultCountry);
            }
        }

        SearchFilterBuilder isb = new SearchFilterBuilder(basicConfiguration, portalConfiguration);
        ConfigNode configurationNode =
                portalConfiguration.getConfigNode(new String[]{"Patient Search Mask",
                        "Country Patient Search Mask"});

        // find appropriate country search mask
        ConfigNode[] childrens = configurationNode.getConfigNodes();
        for (int i = 0; i < childrens.length; i++) {
            String code = childrens[i].getStringValue(null, "Country Code");
            if (code != null && code.equals(selctedCountryCode)) {
                isb.createSearch(childrens[i], code);
            }
        }

        return isb;
    }

    public SpiritTranslatableListBox createInternationalCountryListBox() throws ConfigurationException {
        listCountry = new SpiritTranslatableListBox("countries", false, createListBoxItems());
        // The list starts on the default country, the same one used by createInternationalSearch
        // when no code is given.
        listCountry.setSelectedValue(defaultCountry);
        return listCountry;
    }

    /**
     * The first item is an empty entry, followed by one item per country node with its code passed
     * as both of the first two arguments. Nodes are listed in the order getConfigNodes returns
     * them.
     */
    private List<SpiritListBoxItem> createListBoxItems() throws ConfigurationException {
        List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
        items.add(new SpiritListBoxItem("", "", null));
        ConfigNode configurationNode =
                portalConfiguration.getConfigNode(new String[]{"Patient Search Mask",
                        "Country Patient Search Mask"});

        // iterate all entries to find the countries
        ConfigNode[] childrens = configurationNode.getConfigNodes();
        for (int i = 0; i < childrens.length; i++) {
            String code = childrens[i].getStringValue(null, "Country Code");
            items.add(new SpiritListBoxItem(code, code, null));
        }

        return items;
    }
}
