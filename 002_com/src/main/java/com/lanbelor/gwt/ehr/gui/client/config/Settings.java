/*
 * Embeds an external configuration interface in a 1024x700 iframe. setUser stores the user, and a
 * language callback stores the locale. viewConfiguration then asks the authentication service for
 * the logged-in user, and on success loadConfiguration builds the frame URL from the stored user's
 * organisation DN, user DN and locale. If setUser has not been called, nothing loads. Until a
 * language callback has run, the URL carries language=null. Authorization only decides whether the
 * panel is visible.
 */
package com.lanbelor.gwt.ehr.gui.client.config;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class Settings extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

    private Frame frame = null;
    private SpiritUserClientDto user = null;
    private String locale = null;

    public Settings() {
        super("6", true);
        setWidth("1024px");
        setStyleName("bg_settings bg_ltr");

        // When the frame is detached, it is pointed at about:blank so the embedded page no longer
        // stays loaded.
        this.frame = new Frame() {
            @Override
            public void onUnload() {
                super.onUnload();
                setUrl("about:blank");
            }
        };
        this.frame.setWidth("1024px");
        this.frame.setHeight("700px");
        // Scrolling and the border are turned off on the underlying iframe element. Its 1024x700
        // size matches the width and height passed in the URL.
        IFrameElement iframe = IFrameElement.as(this.frame.getElement());
        iframe.setScrolling("no");
        iframe.setFrameBorder(0);

        setWidget(this.frame);
    }

    /**
     * Set the current user.
     * 
     * @param user the current user.
     */
    public void setUser(SpiritUserClientDto user) {
        this.user = user;
    }

    public void viewConfiguration() {
        AuthenticationService.Util.getInstance().getLoggedInUser(
            new EhrRpcWrapper(null, new EhrPortalCallback<SpiritUserResponse>(new GetUser())));
    }

    class GetUser implements AsyncCallback<SpiritUserResponse> {

        public GetUser() {
        }

        /**
         * A failed lookup leaves the frame on whatever it showed before.
         */
        public void onFailure(Throwable caught) {
        }

        /**
         * The response is not read; the URL comes from the user stored by setUser.
         */
        public void onSuccess(SpiritUserResponse result) {
            loadConfiguration();
        }
    }

    /**
     * Loads the configuration interface for the current user and organisation into the frame.
     */
    private void loadConfiguration() {
        // Without a user set through setUser there are no DNs to send, so the frame is left as it
        // is.
        if (this.user == null) return;

        // The DNs are URL-encoded because they are inserted into the query string as they are.
        String organisation = URL.encode(this.user.getLoginOrganisation().getOrganisationDN());
        String user = URL.encode(this.user.getUserDN());

        String url =
            GWT.getHostPageBaseURL()
                + "../SpiritConfiguration/GwtConfigurationInterface.html?object=EHR2_EllaLin_TEMPLATE&instance=EllaLin&isServer=true&isClient=false&organisation=" + organisation + "&user="
                + user + "&isWindow=false&width=1024&height=700&language=" + this.locale;
        this.frame.setUrl("");
        this.frame.setUrl(url);
    }

    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
        // The locale is only stored; it takes effect the next time loadConfiguration runs, and the
        // current frame is not reloaded.
        this.locale = selectedLanguageCode;
    }

    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
        LanguageProperties mainLanguageProperties) {
        this.locale = selectedLanguageCode;
    }

    @Override
    public void onAuthorizationLoad(Authorization authorization) {
        // The whole panel is shown only when the ConfigurationAccess right is granted.
        setVisible(authorization.get("ConfigurationAccess"));
    }
}
