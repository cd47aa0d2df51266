/*
 * GWT entry point for the portal. It gathers start-up input from the browser: the URL hash, the
 * query parameters and an optional theme. It hands all of these to the single PortalMainPanel
 * before that panel is attached to the page. The static block registers the EHR data-transfer
 * factories before any of this runs.
 */
package com.lanbelor.gwt.ehr.portal.client;

import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.util.List;
import java.util.Map;

public class EhrPortal extends ParameterReceivingEntryPoint {
    static {
        DtoInfoFacEHR.getInstance();
        DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
    }

    /**
     * Initialize the components of the GWT client.
     */
    public void onModuleLoad() {
        // Get the hash of the URL
        String hash = Window.Location.getHash();

        // Get the request parameter
        Map<String, List<String>> parameter = getQueryParameter(Window.Location.getQueryString());

        // The host page may define a JavaScript dictionary named portalTheme. Any exception from
        // getDictionary, such as the dictionary being absent, is ignored and leaves parameters
        // null.
        Dictionary parameters = null;
        try {
            parameters = Dictionary.getDictionary("portalTheme");
        }catch(Exception e){
        }

        // These defaults apply only when no portalTheme dictionary was found.
        String theme = "spirit";
        String themeFolder = "Spirit";

        if(parameters != null) {
            // Once the dictionary exists, both keys are read and replace both defaults together,
            // so the host page has to define theme and themeFolder as a pair.
            theme = parameters.get("theme");
            themeFolder = parameters.get("themeFolder");
        }

        // The panel is a shared instance. The hash, parameters and theme are set here, before it
        // is added to the page.
        PortalMainPanel pmp = PortalMainPanel.getInstance();
        pmp.setHash(hash);
        pmp.setRequestParameter(parameter);
        pmp.setTheme(theme);
        pmp.setThemeFolder(themeFolder);

        // Assemble the main panel
        VerticalPanel main_panel_wrapper = new VerticalPanel();
        main_panel_wrapper.setSize("100%", "100%");
        main_panel_wrapper.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        main_panel_wrapper.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        main_panel_wrapper.add(pmp);

        // The wrapper is placed at absolute position 0,0 of the root panel.
        RootPanel.get().add(main_panel_wrapper, 0, 0);
    }

    protected static native void removeLoadingIndicator() /*-{
      var loadingIndicator = $wnd.document.getElementById("loadingWrapper");
      if(loadingIndicator != null)
        loadingIndicator.innerHTML = '';
    }-*/;
}
