/*
 * Builds a demo page when the GWT module loads. It shows three rows of simple and custom-object
 * combos, an organization to user chain and a region to municipality to city chain driven by
 * SComboMultiSelector. It also adds a user combo restricted by an attribute filter, plus one
 * client-side and one remote value-set combo. Before any of this runs, the static block sets up
 * the user DTO info facade and registers the client DTO creator factory. In each chain, one
 * selection listener shared by all three combos refreshes labels with the current selections and
 * whether every mandatory combo has a value.
 */
package com.lanbelor.gwt.valueset.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.valueset.client.dataprov.ClientValueSetDataProvider;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerSimple;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerSimpleCustom;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSet;
import com.lanbelor.gwt.valueset.client.dataprov.KeyTextPair;
import com.lanbelor.gwt.valueset.client.dataprov.KeyTextPairCustom;
import com.lanbelor.gwt.valueset.client.dataprov.KeyTextPairItem;
import com.lanbelor.gwt.valueset.client.dataprov.RemoteValueSetDataProvider;
import com.lanbelor.gwt.valueset.client.dataprov.SimpleDataProvider;
import com.lanbelor.gwt.valueset.client.dataprov.SimpleDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing EntryPoint makes GWT call onModuleLoad when the module starts.
 */
public class TorroTro implements EntryPoint {

    static {
        //initialize USER info facade
        DtoInfoFacUSER.getInstance();
        //register DtoCreatorFactory for client
        DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());
    }

    /**
     * This is the entry point method.
     */
    public void onModuleLoad() {
        RootPanel.get().setSize("98%", "100%");
        HorizontalPanel hp = new HorizontalPanel();
        hp.setSize("98%", "100%");
        // Each call builds its own data provider, so no two combos on a row share items or
        // selection.
        hp.add(createSimpleCombo());
        hp.add(createSimpleCombo());
        hp.add(createSimpleCustomCombo());
        RootPanel.get().add(hp);
        // The earlier panel is already attached to the root panel, so the variable can be reused
        // for the next row.
        hp = new HorizontalPanel();
        hp.setSize("98%", "100%");
        hp.add(createSimpleCombo());
        hp.add(createSimpleCombo());
        hp.add(createSimpleCustomCombo());
        RootPanel.get().add(hp);
        hp = new HorizontalPanel();
        hp.setSize("98%", "100%");
        hp.add(createSimpleCombo());
        hp.add(createSimpleCombo());
        hp.add(createSimpleCustomCombo());
        RootPanel.get().add(hp);

        orgUser();

        geoAdminUnitCodes();

        hp = new HorizontalPanel();
        hp.setSize("98%", "100%");
        // The attribute filter map with legalAuthenticator set to "true" is handed to this combo's
        // data provider.
        SValueSetCombo users = new SValueSetCombo(new RemoteValueSetDataProvider(CSDefinition.UserOrgs, SchemeSetDefinition.Users), false, true, true, true, true);
        Map attributeFilter = new HashMap();
        attributeFilter.put("legalAuthenticator", "true");
        ((ValueSetDataProvider)users.getDataProvider()).setAttributeFilter(attributeFilter);
        hp.add(users);

        RootPanel.get().add(hp);

        SCombo combo = createClientValueSetCombo();
        // The provider's otherOrAttributes list already holds "xxx" from
        // createClientValueSetCombo, so after this line it holds both "xxx" and "type".
        combo.getDataProvider().otherOrAttributes().add("type");

        RootPanel.get().add(combo);

        combo = createRemoteValueSetCombo(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, true);
        combo.getDataProvider().otherOrAttributes().add("type");
        RootPanel.get().add(combo);
    }

    /**
     * Region combo uses a client provider, while municipality and cities use remote ones; each
     * lower combo is filtered by the selections above it through the multi-selector's loading
     * listener.
     */
    private void geoAdminUnitCodes() {
        RootPanel.get().add(new Label());
        RootPanel.get().add(new Label("hierarchical display of combos for geoAdminUnitCodes - Region -> Municipality -> Cities"));
        RootPanel.get().add(new Label());
        HorizontalPanel hp = new HorizontalPanel();
        hp.setSize("98%", "100%");
        SValueSetCombo regions = new SValueSetCombo(new ClientValueSetDataProvider(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Regions), false, true, true, true, false);
        hp.add(regions);
        SValueSetCombo municipality = new SValueSetCombo(new RemoteValueSetDataProvider(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Municipality), false, true, true, true, true);
        hp.add(municipality);
        SValueSetCombo cities = new SValueSetCombo(new RemoteValueSetDataProvider(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Cities), false, true, true, true, true);
        hp.add(cities);
        RootPanel.get().add(hp);
        // With autoSelectNext true, picking a region moves focus to municipality, and picking a
        // municipality moves it to cities.
        final SComboMultiSelector multiComboSelector = new SComboMultiSelector(true);
        SComboSelectorItem regionSelector = new SComboSelectorItem(regions, new ArrayList(), null, true);
        regionSelector.childs().add(municipality);
        regionSelector.childs().add(cities);
        multiComboSelector.add(regionSelector);
        SComboSelectorItem municipalitySelector = new SComboSelectorItem(municipality, new ArrayList(), null, false);
        // Links municipality to the regions combo with the attribute names "key" and "region",
        // which handleFilterCallBack reads when municipality filters or loads.
        municipalitySelector.addFilter(regions, "key", "region");
        municipalitySelector.childs().add(cities);
        multiComboSelector.add(municipalitySelector);
        // Cities gets one filter for each level above it, so both the region and the municipality
        // selection narrow its values.
        SComboSelectorItem citiesSelector = new SComboSelectorItem(cities, null, new ArrayList(), true);
        citiesSelector.addFilter(regions, "key", "region");
        citiesSelector.addFilter(municipality, "key","municipality");
        // Add order gives regions index 0, municipality 1 and cities 2, so changing the region
        // clears municipality and cities.
        multiComboSelector.add(citiesSelector);

        // Runs after all items are added, so every combo gets its starting enabled state; nothing
        // is cleared because the provider is null.
        multiComboSelector.toggleState(null);

        final Label labRegions = new Label();
        final Label labMunicipality = new Label();
        final Label labCities = new Label();
        final Label labAllSelected = new Label();
        RootPanel.get().add(labRegions);
        RootPanel.get().add(labMunicipality);
        RootPanel.get().add(labCities);
        RootPanel.get().add(labAllSelected);

        // One listener serves all three providers, so any change refreshes the mandatory status
        // and all three labels at once.
        DataProviderSelectionListenerValueSet listener = new DataProviderSelectionListenerValueSet() {
            @Override
            public void selectionChanged(ValueSetDataProvider<Object> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
                if (multiComboSelector.allMandatorySelected()) {
                    labAllSelected.getElement().getStyle().setColor("green");
                    labAllSelected.setText("All mandatory values selected" + " - " + dp.description() + " just changed");
                } else {
                    labAllSelected.getElement().getStyle().setColor("red");
                    labAllSelected.setText("NOT all mandatory values selected" + " - " + dp.description() + " just changed");
                }
                // The three combos are effectively final, which lets the anonymous class read
                // them.
                labRegions.setText("region :" + regions.selected() + "");
                labMunicipality.setText("municipalit :" + municipality.selected() + "");
                labCities.setText("citiy :" + cities.selected() + "");
            }
        };
        regions.getDataProvider().addSelectionListener(listener);
        municipality.getDataProvider().addSelectionListener(listener);
        cities.getDataProvider().addSelectionListener(listener);
    }

    /**
     * Same chain pattern with categories, organizations and users.
     */
    private void orgUser() {
        RootPanel.get().add(new Label());
        RootPanel.get().add(new Label("organization and user selection test"));
        RootPanel.get().add(new Label());
        HorizontalPanel hp = new HorizontalPanel();
        hp.setSize("98%", "100%");
        SValueSetCombo categories = new SValueSetCombo(new ClientValueSetDataProvider(CSDefinition.UserOrgs, SchemeSetDefinition.BusinessCategory), false, true, true, true, false);
        hp.add(categories);
        SValueSetCombo orgs = new SValueSetCombo(new RemoteValueSetDataProvider(CSDefinition.UserOrgs, SchemeSetDefinition.Organizations), false, true, true, true, true);
        hp.add(orgs);
        SValueSetCombo users = new SValueSetCombo(new RemoteValueSetDataProvider(CSDefinition.UserOrgs, SchemeSetDefinition.Users), false, true, true, true, true);
        hp.add(users);
        RootPanel.get().add(hp);
        final SComboMultiSelector multiComboSelector = new SComboMultiSelector(true);
        SComboSelectorItem categorySelector = new SComboSelectorItem(categories, new ArrayList(), null, false);
        categorySelector.childs().add(orgs);
        categorySelector.childs().add(users);
        multiComboSelector.add(categorySelector);
        SComboSelectorItem orgSelector = new SComboSelectorItem(orgs, new ArrayList(), null, false);
        orgSelector.addFilter(categories, "key", "categories");
        orgSelector.childs().add(users);
        multiComboSelector.add(orgSelector);
        SComboSelectorItem userSelector = new SComboSelectorItem(users, null, new ArrayList(), false);
        userSelector.addFilter(orgs, "key", "organizations");
        // With orgs in dependsOn, checkEnabled keeps users disabled until an organization is
        // selected, and clears users when orgs becomes empty.
        userSelector.dependsOn().add(orgs);
        multiComboSelector.add(userSelector);

        multiComboSelector.toggleState(null);

        final Label labCategory = new Label();
        final Label labUnit = new Label();
        final Label labOrg = new Label();
        final Label labUser = new Label();
        final Label labAllSelected = new Label();
        Button b = new Button("setOrg");
        b.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                try {
                    // Sets the organization from code rather than by the user; any exception is
                    // only printed.
                    orgs.setSelected("One");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RootPanel.get().add(b);
        RootPanel.get().add(labCategory);
        RootPanel.get().add(labUnit);
        RootPanel.get().add(labOrg);
        RootPanel.get().add(labUser);
        RootPanel.get().add(labAllSelected);

        DataProviderSelectionListenerValueSet listener = new DataProviderSelectionListenerValueSet() {
            @Override
            public void selectionChanged(ValueSetDataProvider<Object> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
                if (multiComboSelector.allMandatorySelected()) {
                    labAllSelected.getElement().getStyle().setColor("green");
                    labAllSelected.setText("All mandatory values selected" + " - " + dp.description() + " just changed");
                } else {
                    labAllSelected.getElement().getStyle().setColor("red");
                    labAllSelected.setText("NOT all mandatory values selected" + " - " + dp.description() + " just changed");
                }
                labCategory.setText("selectedCategory :" + categories.selected() + "");
                labOrg.setText("selectedOrg :" + orgs.selected() + "");
                labUser.setText("selectedUser :" + users.selected() + "");
            }
        };
        categories.getDataProvider().addSelectionListener(listener);
        orgs.getDataProvider().addSelectionListener(listener);
        users.getDataProvider().addSelectionListener(listener);
    }

    /**
     * Fills 30 items with keys "keykeykeykey 0" to "keykeykeykey 29". The modulo 5 test runs
     * first, so 15 gets the long 555555 text even though it is also divisible by 3. Items 3, 6, 9,
     * 12, 18, 21, 24 and 27 get the 333333 text, and the rest get the short text.
     */
    private SSimpleCombo createSimpleCombo() {
        SimpleDataProvider dprov = new SimpleDataProvider("testSimpleCombo1");
        for (int i = 0; i < 30; i++) {
            if (i % 5 == 0) {
                dprov.add(new KeyTextPairItem("keykeykeykey " + i, "text text text text text 555555 text text text text text 555555 text text text text text " + i));
            }
            else if (i % 3 == 0) {
                dprov.add(new KeyTextPairItem("keykeykeykey " + i, "text text text text text 333333 text text text text text " + i));
            }
            else {
                dprov.add(new KeyTextPairItem("keykeykeykey " + i, "text text text text text " + i));
            }
        }
        SSimpleCombo scombo = new SSimpleCombo(dprov);
        // Prints the new display text on every selection change.
        dprov.addSelectionListener(new DataProviderSelectionListenerSimple() {
            @Override
            public void selectionChanged(SimpleDataProvider dp, KeyTextPairItem newSelected, KeyTextPairItem oldSelected, String newDisplay, boolean changedExternal) {
                System.out.println("DataProviderSelectionListenerSimple :" + newDisplay);
            }
        });
        scombo.setWidth("100%");
        return scombo;
    }

    /**
     * Each of the 30 items carries the same custom example string next to its key and text.
     */
    private SSimpleComboCustom<KeyTextPair<String>, Object> createSimpleCustomCombo() {
        SimpleDataProviderCustom<KeyTextPair<String>, Object> dprov = new SimpleDataProviderCustom<>("testSimpleCombo1");
        for (int i = 0; i < 30; i++) {
            dprov.add(new KeyTextPairCustom<>(new String("this is just an example for a combo using a custom object "), "keykeykeykey " + i, "text text text text text " + i));
        }
        SSimpleComboCustom<KeyTextPair<String>, Object> scombo = new SSimpleComboCustom<>(new SComboCfg(false, true, true, true, false), dprov);
        // The listener is added only after this initial selection is set, so it never sees that
        // selection; the text given here differs from the text stored for key "keykeykeykey 3".
        scombo.setSelected(new KeyTextPairCustom("keykeykeykey 3", "text text text 0"), "text text text 0");
        dprov.addSelectionListener(new DataProviderSelectionListenerSimpleCustom<String, Object>() {
            @Override
            public void selectionChanged(SimpleDataProviderCustom<KeyTextPair<String>, Object> dp, KeyTextPair<String> newSelected, KeyTextPair<String> oldSelected, String newDisplay, boolean changedExternal) {
                System.out.println("DataProviderSelectionListenerSimpleCustom :" + newDisplay);
            }
        });
        scombo.setWidth("100%");
        return scombo;
    }

    /**
     * Configures an extra list column "xxx" with a visible table header, and adds "xxx" to the
     * provider's otherOrAttributes list as well.
     */
    private SValueSetCombo createClientValueSetCombo() {
        SComboCfg cfg = new SComboCfg(true, true);
        cfg.additionalListColumns().add("xxx");
        cfg.setShowTableHeader(true);
        SValueSetCombo combo = new SValueSetCombo(cfg, new ClientValueSetDataProvider(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes));

        combo.getDataProvider().addSelectionListener(new DataProviderSelectionListenerValueSet() {
            @Override
            public void selectionChanged(ValueSetDataProvider<Object> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
            }
        });
        ((ValueSetDataProvider)combo.getDataProvider()).otherOrAttributes().add("xxx");
        combo.setWidth("200px");
        combo.setHeight("20px");
        return combo;
    }

    /**
     * Only showCodeAndText varies between calls; it is passed as the fourth flag of the combo
     * constructor.
     */
    private SValueSetCombo createRemoteValueSetCombo(CSDefinition csDef, SchemeSetDefinition schemeSet, boolean showCodeAndText) {
        SValueSetCombo combo = new SValueSetCombo(new RemoteValueSetDataProvider(csDef, schemeSet), false, true, true, showCodeAndText, false);
        combo.setWidth("100%");
        return combo;
    }
}
