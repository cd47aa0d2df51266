/*
 * Creates recipient tab widgets for the tab panel, handing each new widget the organisation and
 * user arrays given to the constructor.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabWidgetFactory;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class IntendedRecipientTabFactory implements SpiritTabWidgetFactory<IntendedRecipientClientDto, IntendedRecipientTabWidget<IntendedRecipientClientDto>> {
    private SpiritOrganisationClientDto[] organisations = null;
    private SpiritUserClientDto[] users = null;

    public IntendedRecipientTabFactory(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) {
        this.organisations = organisations;
        this.users = users;
    }

	/**
	 * Called for each new tab; every widget receives the same stored array references.
	 */
	public IntendedRecipientTabWidget<IntendedRecipientClientDto> getTabWidget() throws Exception {
        return new IntendedRecipientTabWidget<IntendedRecipientClientDto>(this.organisations, this.users);
    }
}
