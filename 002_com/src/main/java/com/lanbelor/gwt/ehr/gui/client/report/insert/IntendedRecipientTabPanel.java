/*
 * Tab panel with one tab per intended recipient, each tab built through
 * IntendedRecipientTabFactory. One SpiritTabListener is stored and attached to each tab added
 * through setRecipients or reported through onAdd, and value changes are forwarded to it.
 * setTabListener has to be called before tabs are added or changes arrive, since each tab gets the
 * listener held at that moment.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabListener;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabPanel;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabWidget;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

@SuppressWarnings("rawtypes")
public class IntendedRecipientTabPanel extends SpiritTabPanel<IntendedRecipientClientDto, IntendedRecipientTabWidget<IntendedRecipientClientDto>> {
    private SpiritTabListener<IntendedRecipientClientDto> tabListener = null;

    public IntendedRecipientTabPanel(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) {
        super(new IntendedRecipientTabFactory(organisations, users), null, true, 5);
    }

    public IntendedRecipientTabPanel(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users, List<IntendedRecipientClientDto> authors) {
        super(new IntendedRecipientTabFactory(organisations, users), authors, true, 5);
    }

    public void setTabListener(SpiritTabListener<IntendedRecipientClientDto> tabListener) {
    	this.tabListener = tabListener;
    }

    /**
     * A null list leaves the current tabs as they are; any list, even an empty one, removes all
     * tabs first and then adds one per recipient in list order.
     */
    public void setRecipients(List<IntendedRecipientClientDto> recipients) {
    	if (recipients != null) {
    		removeTabs();
    		for (IntendedRecipientClientDto recipient : recipients) {
    			IntendedRecipientTabWidget tabWidget = (IntendedRecipientTabWidget)addTab(recipient);
    			tabWidget.addTabListener(this.tabListener);
    		}
    	}
    }

    /**
     * Applies the same mode to every open tab.
     */
    public void setMode(int mode) {
		List<IntendedRecipientTabWidget<IntendedRecipientClientDto>> widgets = getTabWidgetList();
		for (IntendedRecipientTabWidget<IntendedRecipientClientDto> widget : widgets) {
			widget.setMode(mode);
		}
    }

    /**
     * Only the first tab receives the user; nothing happens when there are no tabs.
     */
    public void setUser(SpiritUserClientDto user) {
    	List<IntendedRecipientTabWidget<IntendedRecipientClientDto>> widgets = getTabWidgetList();
    	if (widgets != null && widgets.size() != 0) {
    		widgets.get(0).setUser(user);
    	}
    }

    public void onAdd(SpiritTabWidget<IntendedRecipientTabWidget<IntendedRecipientClientDto>> tabWidget) {
        if (tabWidget != null) {
            ((IntendedRecipientTabWidget)tabWidget).addTabListener(this.tabListener);
        }
    }

    /**
     * Calls tabListener without a null check, so a listener must be set before any value change
     * arrives.
     */
    public void onValueChange(SpiritTabWidget<IntendedRecipientTabWidget<IntendedRecipientClientDto>> tabWidget) {
        if (tabWidget == null) {
            this.tabListener.onValueChange(null);
        }
        else {
            this.tabListener.onValueChange((IntendedRecipientTabWidget)tabWidget);
        }
    }
}
