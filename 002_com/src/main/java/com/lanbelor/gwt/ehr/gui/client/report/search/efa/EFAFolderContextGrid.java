/*
 * Shows one EFA folder as a one-cell grid whose CSS style marks it closed, open or open but empty,
 * and attaches a context menu to it. The menu is built only when an Authorization is passed. Its
 * two entries pass the EFAFolder's purpose code, BPPC document or virtual folder code list to the
 * PortalMainPanel singleton, to add a partition or close the EFA. Language events are forwarded to
 * the menu so its entries follow the selected language.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.FolderItem;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EFAFolderContextGrid extends SpiritContextGrid implements LanguageChangeListener {

	private FolderItem virtualFolderItem = null;
	
	private SpiritContextItem addPartition = new SpiritContextItem(null, "add new partition", "efa.add.partition");
	private SpiritContextItem closeEFA = new SpiritContextItem(null, "close EFA", "efa.close");
	
	private List<SpiritContextItem> items = null;
	
	private SpiritContextMenu menu = null;
	
	public EFAFolderContextGrid(final EFAFolder efaFolderData, final FolderItem virtualFolderItem, Authorization authorization, ReportListEntryLayout layout) {
		
		super(1, 1);
		
		this.setCellPadding(0);
		this.setCellSpacing(0);
		
		this.virtualFolderItem = virtualFolderItem;
		
		// Without an authorization neither items nor menu is created, so menu stays null and the
		// language handlers skip it.
		if(authorization != null) {
		  
  		    items = new ArrayList<SpiritContextItem>();
  		    
  		    items.add(addPartition);
  		    items.add(closeEFA);
  		    
            menu = new SpiritContextMenu(items);
      	          
            menu.addSpiritContextMenuListener(new SpiritContextMenuListener(){
                public void onContextItemSelect(SpiritContextItem item) {
              		
                  if(item == null)
                    return;
              	  
                  // Selections are matched by the value strings given to the two items above, and
                  // any other value is ignored.
                  if(item.getValue().equals("efa.add.partition")) {
              		  
                      // Each branch hides the menu first, then reads its data from efaFolderData
                      // when the item is selected, not when the grid was built.
                      EFAFolderContextGrid.this.menu.hide();
                      
                      PortalMainPanel.getInstance().showEFAInsertPartition(efaFolderData.getEFAPurposeCode(), efaFolderData.getBPPCDocument());
                      
                  }
                  else if(item.getValue().equals("efa.close")) {
              		  
                      EFAFolderContextGrid.this.menu.hide();
                      
                      PortalMainPanel.getInstance().closeEFA(efaFolderData.getVirtualFolder().getCodeList(), efaFolderData.getBPPCDocument());
                      
                  }
                  
              	}
              });
              
            this.addSpiritContextMenu(menu);
		      
		}
    	
    	// Every grid starts in the closed style. Each display method replaces the whole style
    	// name, so only one state style is set at a time.
    	displayClosed();
    	
	}
	
	public void displayClosed() {
		this.setStyleName("EFA-folder-closed");
	}
	
	public void displayOpenEmpty() {
		this.setStyleName("EFA-folder-open-empty");
	}
	
	public void displayOpen() {
		this.setStyleName("EFA-folder-open");
	}
	
	public FolderItem getFolderItem() {
		return this.virtualFolderItem;
	}

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {

        if(menu != null)
          menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
        
    }
    
    /**
     * The first language delivery is handled the same way as a later change.
     */
    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {

        if(menu != null)
          menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
        
    }
    
}
