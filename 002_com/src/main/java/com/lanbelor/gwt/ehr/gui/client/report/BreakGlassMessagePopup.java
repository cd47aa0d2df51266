/*
 * Shows an access-warning popup that offers an emergency "break glass" route into the portal. A
 * single shared instance holds an identity provider and a theme, which callers set before calling
 * showAccess, because showAccess reads them. Each showAccess call builds the title and buttons
 * again. It then either places a break-glass button that logs out of the portal, or, when the
 * stored provider has a login URL, embeds an XUA login form for that provider. The close button
 * hides the popup and notifies each registered popup listener.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.login.client.listener.SAMLRequestListener;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.widget.IdentityProvider;
import com.lanbelor.gwt.login.client.widget.XUALogin;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class BreakGlassMessagePopup extends SpiritBasePopup {

    /**
     * Created lazily by getInstance; the provider and theme stored on it therefore carry over from
     * one showAccess call to the next.
     */
    private static BreakGlassMessagePopup instance = null;

    private Button close = null;
    private Button break_glass = null;
    /**
     * Stays null until setIdentityProvider is called; while it is null, or its login URL is null
     * or empty, showAccess offers the plain break-glass button instead of a login form.
     */
    private IdentityProvider identityProvider = null;
    private String theme = null;

    public static BreakGlassMessagePopup getInstance() {
        if(instance == null)
            instance = new BreakGlassMessagePopup();
        return instance;
    }

    private BreakGlassMessagePopup() {
        super(true);
        setAnimationEnabled(true);
    }

   /**
    * Stores a new provider built from the argument's values, with "EMERGENCY" as the last
    * constructor argument, so the caller's object is not the one kept; a null argument throws
    * NullPointerException on getAlias.
    */
   public void setIdentityProvider(final IdentityProvider identityProvider) {
       this.identityProvider = new IdentityProvider(identityProvider.getAlias(),
       		                                        identityProvider.getLoginUrl(),
                                                    identityProvider.getLoginPageTarget(),
                                                    identityProvider.getLogoutUrl(),
                                                    identityProvider.getConsumerServiceUrl(),
                                                    identityProvider.getAuthenticationIssuer(),
                                                    identityProvider.getAudienceRestrictions(),
                                                    "EMERGENCY");
   }

   public void setTheme(final String theme) {
       this.theme = theme;
   }

   /**
    * Returns null until showAccess has run once, and after each later call it returns the button
    * created by that call.
    */
   public Button getBreakGlassButton() {
       return this.break_glass;
   }

    public void showAccess(final String message) {
        showAccess(message, null, null);
    }

    public void showAccess(final String message, final LanguageProperties language, final HasDirection.Direction direction) {
        showAccess(message, null, language, direction);
    }

    /**
     * Without language properties, the English title and button labels are used.
     */
    public void showAccess(final String message, final String[] message_arguments, final LanguageProperties language, final HasDirection.Direction direction) {
        init("3");

        String title = "ACCESS WARNING !";
        if(language != null)
            title = language.getString("message.access");
        show(title, "messagePopupNoAccess", message, message_arguments, language, direction);

        // New buttons are created and given handlers on every call, so handlers attached to
        // buttons from earlier calls stay on those old buttons.
        if(language != null) {
            this.close        = new Button(language.getString("message.popup.close"));
            this.break_glass  = new Button(language.getString("message.popup.break.glass"));
        }else{
            this.close        = new Button("close");
            this.break_glass  = new Button("break glass");
        }

        this.close.addClickHandler(new ClickHandler() {
            public void onClick(final ClickEvent event) {
                hide();
                // Reads the listener list size on each pass, so every listener registered at click
                // time receives action code 2 once.
                for(int i=0;i<getPopupListener().size();i++)
                    ((SpiritPopupListener) getPopupListener().get(i)).onAction(2);
            }
        });
        this.break_glass.addClickHandler(new ClickHandler() {
            public void onClick(final ClickEvent event) {
                hide();
                // Clicking break glass hides the popup and logs out of the portal; it does not
                // notify the popup listeners.
                PortalMainPanel.getInstance().doLogout();
            }
        });
        getButtonGrid().setWidget(0, 1, this.close);
        getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);

        // The break-glass button appears only when no usable login URL is stored; otherwise the
        // embedded login in redirect() takes its place.
        if(this.identityProvider == null ||
        		this.identityProvider.getLoginUrl() == null ||
        		this.identityProvider.getLoginUrl().length() == 0) {
            getButtonGrid().setWidget(0, 0, this.break_glass);
            getButtonGrid().getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        }else{
            redirect();
        }
        // Runs on both branches, after the buttons and the optional login form are in place.
        PortalMainPanel.getInstance().removePollingTimerListener();
    }

    /**
     * Wraps the stored provider as a one-entry list for XUALogin, using the current language code
     * from SpiritLanguageChooser and the stored theme; identityProvider must be non-null here.
     */
    private void redirect() {
        List<IdentityProvider> idp = new ArrayList<IdentityProvider>();
        idp.add(this.identityProvider);
        final XUALogin xua = new XUALogin("SpiritEhr", idp, SpiritLanguageChooser.getInstance(false, null, null, null, null, null).getLanguageCode(), theme);
        xua.addLoginListener(new SpiritLoginListener() {
			public void onXUALogin(final SpiritUserClientDto user) {
				// A successful XUA login hands the user to the portal as the break-glass user and
				// closes the popup; a failed login only closes it.
				PortalMainPanel.getInstance().setBreakClassUser(user);
				hide();
			}
			
			public void onOrganisationRoleLogin(SpiritUserClientDto user) {}
			public void onUserLogin(SpiritUserClientDto user) {}
			public void onLoginFailed() {
				hide();
			}
		});
        // The login widget goes into cell (3, 0) of the main grid.
        getMainGrid().setWidget(3, 0, xua);
        // When a SAML request arrives, the login label text is set to "BreakGlass".
        xua.addSAMLRequestListener(new SAMLRequestListener() {
			public void onSAMLRequestReceived() {
				xua.getLoginLabel().setText("BreakGlass");
			}
		});
    }
}
