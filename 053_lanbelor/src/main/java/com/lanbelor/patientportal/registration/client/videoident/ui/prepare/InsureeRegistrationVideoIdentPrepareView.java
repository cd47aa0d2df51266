/*
 * Builds the preparation screen of the video identification: a localized description, a window for
 * the participating-HCPs file, a logout button and, when the client config enables it, a prepare
 * button. After the constructor binds the template, init must be given the client config to fill
 * texts and register click handlers. The prepare action goes to a handler supplied through
 * setHandlerOnPrepareVideoIdent. The view locks itself while that handler's callback runs and
 * reloads the page on success. Logout calls the registration remote service directly and ends in a
 * reload or a redirect.
 */
package com.lanbelor.patientportal.registration.client.videoident.ui.prepare;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLogoutRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrame;
import com.lanbelor.gwt.text.UtilEscapeText;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.view.InsureeRegistrationViewBase;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialPanel;

public class InsureeRegistrationVideoIdentPrepareView extends InsureeRegistrationViewBase
{

    interface InsureeRegistrationVideoIdentPrepareViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationVideoIdentPrepareView>
    {
    }

    private static InsureeRegistrationVideoIdentPrepareViewUiBinder uiBinder = GWT.create(InsureeRegistrationVideoIdentPrepareViewUiBinder.class);

    @UiField
    protected InsureeRegistrationBasePanel panelBase = null; // NOSONAR

    @UiField
    protected MaterialButton buttonPrepareVideoIdent = null; // NOSONAR
    @UiField
    protected MaterialButton buttonLogout = null; // NOSONAR
    @UiField
    protected MaterialButton buttonParticipatingHcps = null; // NOSONAR
    @UiField
    protected MaterialPanel panelActions = null; // NOSONAR

    /**
     * Created in init. Its URL is set only when the config names a file; otherwise it has no URL
     * and the button that opens it is disabled.
     */
    protected SpiritMaterialWindowIFrame windowParticipatingHcps = null; // NOSONAR

    /**
     * The handler fields stay null until the owner calls the setters below.
     */
    protected ActionHandlerSimple handlerOnShowVideoIdentStart = null;
    protected ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>> handlerOnStartVideoIdent = null;
    protected ActionHandler<LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp>> handlerOnPrepareVideoIdent = null;
    @UiField
    protected MaterialColumn columnActionPrepareVideoIdent;
    @UiField
    protected HTMLPanel panelDescription;

    public InsureeRegistrationVideoIdentPrepareView()
    {
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    @Override
    public void reset()
    {
    }

    @Override
    protected void onChangedLocked()
    {
    }

    /**
     * Each call registers new click handlers, so calling init twice would make one click run its
     * action twice. clientConfig is captured by the logout callback and read again at click time.
     */
    public void init(InsureeRegistrationClientConfigVideoIdent clientConfig)
    {
        LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

        windowParticipatingHcps = new SpiritMaterialWindowIFrame();
        windowParticipatingHcps.setTitle(language.getLanguageProperties().getString("registration.video.ident.prepare.window.participating.hcps.title"));
        String fileName = clientConfig.getFileNameParticipatingHcps();

        if (fileName != null)
        {
            // Removing every forward and backward slash leaves a bare name under
            // webresource/content/; for example "sub/list.html" becomes "sublist.html".
            fileName = fileName.replace("/", "").replace("\\", ""); //NOSONAR - strip path separators from the file name

            // The URL is built relative to the GWT module base URL, not the page URL.
            windowParticipatingHcps.setUrl(GWT.getModuleBaseURL() + "webresource/content/" + fileName);
        }
        else
        {
            buttonParticipatingHcps.setEnabled(false);
        }

        panelBase.setTextHeader(language.getLanguageProperties().getString("registration.video.ident.prepare.header"));
        panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.video.ident.prepare.header.sub"));

        // The localized description passes through UtilEscapeText before it is set as the panel's
        // inner HTML.
        panelDescription.getElement().setInnerHTML(UtilEscapeText.escapeHtmlWithAllowedEntities(language.getLanguageProperties().getString("registration.video.ident.prepare.description")));

        buttonParticipatingHcps.setText(language.getLanguageProperties().getString("registration.video.ident.prepare.button.participating.hcps"));
        buttonParticipatingHcps.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                windowParticipatingHcps.open();
            }
        });

        buttonLogout.setText(language.getLanguageProperties().getString("registration.video.ident.prepare.button.logout"));
        buttonLogout.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                EhrRS_InsureeRegistration.Util.getInstance().logout(new AsyncCallback<InsureeRegistrationLogoutRsp>()
                {
                    @Override
                    public void onSuccess(InsureeRegistrationLogoutRsp result)
                    {
                        GWT.log("Logout successful!");
                        String logoutUrl = clientConfig.getUrlLogout();
                        GWT.log("logoutUrl: " + logoutUrl);
                        // A null, empty or whitespace-only logout URL such as "  " (trimmed length
                        // 0) falls back to reloading the current page; any other value is
                        // navigated to.
                        if (logoutUrl == null || logoutUrl.trim().length() == 0)
                        {
                            Window.Location.reload();
                        }
                        else
                        {
                            Window.Location.assign(logoutUrl);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable)
                    {
                        GWT.log("Logout failed!");
                        GWT.log(throwable.getMessage());
                        // Both outcomes leave the current page state; a failed logout only logs
                        // the message and reloads.
                        Window.Location.reload();
                    }
                });
            }
        });

        if (clientConfig.isEnableVideoIdent())
        {
            buttonPrepareVideoIdent.setText(language.getLanguageProperties().getString("registration.video.ident.prepare.button.prepare.video.ident"));
            buttonPrepareVideoIdent.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // Without a handler the click does nothing and the view stays unlocked.
                    if (handlerOnPrepareVideoIdent != null)
                    {
                        // The view is locked before the handler runs and is unlocked again by the
                        // failure, success and load-finished callbacks below.
                        setLocked(true);
                        loadingShow();
                        handlerOnPrepareVideoIdent.onAction(new LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp>()
                        {
                            @Override
                            public void onFailure(Throwable caught)
                            {
                                setLocked(false);
                                // On failure the view unlocks and calls the inherited no-argument
                                // showError, so the user stays on this screen and can click again.
                                showError();
                            }

                            @Override
                            public void onSuccess(InsureeRegistrationPrepareVideoIdentRsp result)
                            {
                                setLocked(false);
                                // A successful preparation reloads the whole page instead of
                                // updating this view in place.
                                Window.Location.reload();
                            }

                            @Override
                            public void onLoadStart()
                            {
                                setLocked(true);
                            }

                            @Override
                            public void onLoadFinished()
                            {
                                setLocked(false);
                            }
                        });

                    }
                }
            });
        }
        else
        {
            // With video ident disabled the whole action column is detached, so the prepare button
            // gets neither text nor a click handler.
            columnActionPrepareVideoIdent.removeFromParent();
        }
    }


    public void setHandlerOnShowVideoIdentStart(ActionHandlerSimple handler)
    {
        this.handlerOnShowVideoIdentStart = handler;
    }

    /**
     * The prepare click reads this field when it fires, so a handler set after init still takes
     * effect, and setting null turns the click into a no-op.
     */
    public void setHandlerOnPrepareVideoIdent(ActionHandler<LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp>> handler)
    {
        this.handlerOnPrepareVideoIdent = handler;
    }

    public void setHandlerOnStartVideoIdent(ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>> handler)
    {
        this.handlerOnStartVideoIdent = handler;
    }
}
