/*
 * GWT entry point that shows the configuration user interface. When the class loads, it registers
 * the EHR data-transfer factories. When the module loads, it places the single
 * ConfigurationMainPanel inside a full-size wrapper panel on the page root. It also declares a
 * native helper that empties the page's loading-indicator element.
 */
package com.lanbelor.gwt.ehr.portal.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.gwt.ehr.gui.client.config.ConfigurationMainPanel;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

public class EhrConfiguration implements EntryPoint {
    static {
        // The returned instance is discarded, so this call is made only for the set-up that
        // getInstance performs. It runs in the static block, before onModuleLoad.
        DtoInfoFacEHR.getInstance();
        DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
    }

    /**
     * Initialize the components of the GWT client for the configuration.
     */
    public void onModuleLoad() {
        // Assemble the main panel
        RootPanel rootPanel = RootPanel.get();
        // The wrapper fills the whole root and keeps the panel centred horizontally and pinned to
        // the top.
        VerticalPanel main_panel_wrapper = new VerticalPanel();
        main_panel_wrapper.setSize("100%", "100%");
        main_panel_wrapper.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        main_panel_wrapper.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        ConfigurationMainPanel pmp = ConfigurationMainPanel.getInstance();
        main_panel_wrapper.add(pmp);
        // The wrapper is placed at absolute position 0,0 of the root panel.
        rootPanel.add(main_panel_wrapper, 0, 0);        
    }

    /**
     * Looks up the host page element with id loadingWrapper and empties its content. If the
     * element is absent, it does nothing.
     */
    protected static native void removeLoadingIndicator() /*-{
      var loadingIndicator = $wnd.document.getElementById("loadingWrapper");
      if(loadingIndicator != null)
        loadingIndicator.innerHTML = '';
    }-*/;
}
