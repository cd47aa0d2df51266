/*
 * Builds the context menu for document references and keeps it in step with the current language.
 * The constructor gathers favourite search filters from the portal configuration, then asks the
 * user configuration service for the user's saved advanced-search filters. When that request
 * answers, with success or failure, the menu is assembled and attached to this one-cell grid.
 * Language values are cached as they arrive because the menu may not exist yet, and they are
 * passed to it once it is built.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfigurationService;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextToggleItem;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentReferenceContextGrid extends SpiritContextGrid implements LanguageChangeListener {
    
    /**
     * Toggle entry that holds the search filters as sub items; it has one id and text key for its
     * show state and another pair for its hide state.
     */
    private SpiritContextToggleItem reportList = new SpiritContextToggleItem(null, "reportListShow", "workflow.link.report.list.show", "reportListHide", "workflow.link.report.list.hide");
    private SpiritContextItem reportInsert = new SpiritContextItem(null, "reportInsert", "workflow.link.report.insert");
    private SpiritContextItem reportCreate = new SpiritContextItem(null, "reportCreate", "workflow.link.report.create");
    
    /**
     * Both stay null until the user configuration request has answered; hide and the language
     * callbacks check menu for null because they can run before that.
     */
    private List<SpiritContextItem> items = null;
    private SpiritContextMenu menu = null;
    
    /**
     * Last language values received, kept so a menu built after they arrive can be given them at
     * once.
     */
    private String selectedLanguageCode = null;
    private HasDirection.Direction direction = null;
    private LanguageProperties languageProperties = null;
    
    
    public DocumentReferenceContextGrid(Configuration portalConfiguration, SpiritContextMenuListener listener) throws ConfigurationException {
        // A single cell; the menu is attached to it later by addSpiritContextMenu.
        super(1, 1);
        
        setCellPadding(0);
        setCellSpacing(0);
        
        initContextMenu(portalConfiguration, listener);
    }
    
    private void initContextMenu(Configuration portalConfiguration, SpiritContextMenuListener listener) throws ConfigurationException {
        // Final so the anonymous callback below can keep adding to the same list after this method
        // has returned.
        final List<SpiritContextItem> subItems = new ArrayList<>();
        // Only configuration entries under these two keys that contain a Favorit element become
        // filters; each filter's name serves as both its id and its label text.
        ConfigEntry[] entries = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[] {"Document Search", "Advanced Search"}, "Favorit");
        for (ConfigEntry entry : entries) {
          SearchFilter searchFilter = new SearchFilter(entry);
          subItems.add(new SpiritContextItem(null, searchFilter.getFilterName(), searchFilter.getFilterName(), searchFilter));
        }
        // the menu is built once the user's own search filters have been loaded, or without them on failure
        UserConfigurationService.Util.getInstance().requestUserConfiguration(PortalMainPanel.getInstance().getUser().getUid()[0], "reportAdvancedSearch", new AsyncCallback<UserConfiguration>() {
            
            @Override
            public void onSuccess(UserConfiguration reportAdvancedSearch) {
              // Each map in the returned configuration describes one saved filter; these are added
              // after the configuration favourites, so they appear in that order in the menu.
              for (Map<String, String> properties : reportAdvancedSearch) {
                SearchFilter searchFilter = new SearchFilter(properties);
                subItems.add(new SpiritContextItem(null, searchFilter.getFilterName(), searchFilter.getFilterName(), searchFilter));
              }
              initContextMenu(subItems, listener);
            }
            
            @Override
            public void onFailure(Throwable caught) {
                // A failed request still produces a working menu that holds only the configuration
                // favourites.
                initContextMenu(subItems, listener);
            }
            
        });
    }
    
    /**
     * Runs once per answered request. It adds the filters to the toggle's sub items, after those of
     * the required documents that a task status chosen before the answer added, and registers the
     * finished menu with this grid.
     */
    private void initContextMenu(List<SpiritContextItem> subItems, SpiritContextMenuListener listener) {
        for (SpiritContextItem subItem : subItems)
            reportList.addSubItem(subItem);
                
        // Fixed top-level order: the report-list toggle, an item built with no arguments, insert,
        // then create.
        items = new ArrayList<>();
        items.add(reportList);
        items.add(new SpiritContextItem());
        items.add(reportInsert);
        items.add(reportCreate);
        
        menu = new SpiritContextMenu(items);
        menu.addSpiritContextMenuListener(listener);
        // Applies language values that arrived before the menu existed; if none have arrived, the
        // language callbacks reach the menu directly later.
        if(languageProperties != null) {
            menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
        }
        
        addSpiritContextMenu(menu);
    }
    
    /**
     * Switches the toggle between its show and hide state and sends the cached language again so
     * the menu text follows the new state. It uses menu directly, so it needs the configuration
     * request to have answered first.
     */
    public void setReportListToggle(boolean isReportListToogle) {
        this.reportList.setIsSelected(isReportListToogle);
        this.menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    }
    
    public void hide() {
        if(menu != null) {
            this.menu.hide();
        }
    }
    
    /**
     * Adds one sub item per code to the toggle, each with a filter on that single class code and
     * labelled with the code's display text, then ends the group with an item built with no
     * arguments. For codes A and B the toggle gains A, B and that trailing item; a null or empty
     * list adds nothing, not even the trailing item.
     */
    public void addRequiredDocumentFilter(List<Code> requiredDocumentList) {
        if(requiredDocumentList == null || requiredDocumentList.size() == 0) {
            return;
        }
        
        for(Code requiredDocument : requiredDocumentList) {
            SearchFilter searchFilter = new SearchFilter();
            List<String> classCode = new ArrayList<String>();
            classCode.add(requiredDocument.getCode());
            searchFilter.setClassCodes(classCode);
            SpiritContextItem classCodeItem = new SpiritContextItem(null, requiredDocument.getDisplay(), requiredDocument.getDisplay(), searchFilter);
            this.reportList.addSubItem(classCodeItem);
        }
        this.reportList.addSubItem(new SpiritContextItem());
    }
    
    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        this.selectedLanguageCode = selectedLanguageCode;
        this.direction = direction;
        this.languageProperties = languageProperties;
        if(menu != null) {
            this.menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
        }
    }
    
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        this.selectedLanguageCode = selectedLanguageCode;
        this.direction = direction;
        this.languageProperties = languageProperties;
        if(menu != null) {
            this.menu.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
        }
    }
}
