/*
 * Loads the agreement client configuration for the selected language, applies its log level, then
 * fetches the current user's info, and only then initializes the view. The two remote calls are
 * chained: user info is requested only after the configuration arrives, and the caller's callback
 * gets the first failure or a single success. After a successful init, the view's agree action
 * sends an update request and, on success, navigates the browser to the configured portal URL.
 * onActivate puts the agreement subview on screen, but its texts and handlers come from init.
 */
package com.lanbelor.patientportal.registration.client.agreement;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.callback.LoadingActionCallback;

/**
 * Presenter for Agreement Update
 */
public class InsureeRegistrationAgreementUpdatePresenter
{

    /** ClientFactory to have access to shared components */
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

    /** View */
    protected IInsureeRegistrationAgreementUpdateView view = null;

    /**
     * Constructor to set up this Module
     *
     * @param view View for this Module
     */
    public InsureeRegistrationAgreementUpdatePresenter(IInsureeRegistrationAgreementUpdateView view)
    {
        // The view is supplied from outside, while clientFactory is created by GWT.create when the
        // field is initialized.
        this.view = view;
    }

    /**
     * Method to return the current View
     */
    public IsWidget getView()
    {
        // The view is returned as IsWidget so a host container can attach it without knowing the
        // concrete class.
        return this.view;
    }

    /**
     * Method to handle Activation
     */
    public void onActivate()
    {
        GWT.log("InsureeRegistrationAgreementUpdatePresenter-onActivate");

        // This adds the updated-agreement subview to the root panel. Its texts, buttons and agree
        // handler are filled only by init.
        this.view.showUpdatedAgreement();
    }

    /**
     * Method to reset this Module
     */
    public void reset()
    {
        // Reset is delegated entirely to the view.
        this.view.reset();
    }

    /**
     * Method to initialize agreement update presenter
     *
     * @param callback callback for async request
     */
    public void init(AsyncCallback<Boolean> callback)
    {
        GWT.log("InsureeRegistrationAgreementUpdatePresenter-init");

        // The request carries the code of the currently selected language, so the configuration
        // texts match the language the user sees.
        InsureeRegistrationLoadClientConfigAgreementRq rqClientConfig = new InsureeRegistrationLoadClientConfigAgreementRq(LanguageManager.getInstance().getLanguageSelected().getCode());
        EhrRS_InsureeRegistration.Util.getInstance().loadClientConfigAgreement(rqClientConfig, new AsyncCallback<InsureeRegistrationLoadClientConfigAgreementRsp>()
        {

            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log("loadClientConfig-onFailure");

                // If the configuration fails to load, the failure goes straight to the caller and
                // user info is never requested.
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(InsureeRegistrationLoadClientConfigAgreementRsp resultClientConfig)
            {
                GWT.log("loadClientConfig-onSuccess");

                // The shared logger takes the server-configured level before any later work. The
                // level name is mapped through Level.getLevelForName.
                clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));

                InsureeRegistrationGetUserInfoRq getUserInfoRq = new InsureeRegistrationGetUserInfoRq();
                // User info is requested only inside the configuration success branch, because
                // view.init needs both results at once.
                EhrRS_InsureeRegistration.Util.getInstance().getUserInfo(getUserInfoRq, new AsyncCallback<InsureeRegistrationGetUserInfoRsp>()
                {

                    @Override
                    public void onSuccess(InsureeRegistrationGetUserInfoRsp userInfo)
                    {
                        GWT.log("getUserInfo-onSuccess");

                        // The subview reads handlerOnAgree only when agree is clicked, so setting
                        // the handler after init still works.
                        view.init(resultClientConfig.getClientConfig(), userInfo);

                        // Handle event when agree
                        view.setHandlerOnAgree(new ActionHandler<LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp>>()
                        {

                            @Override
                            public void onAction(LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp> actionObject)
                            {
                                GWT.log("InsureeRegistrationAgreementUpdatePresenter-setHandlerOnAgree-onAction");

                                // onLoadStart runs before the request is sent, so the subview's
                                // callback disables buttons and checkboxes while the request is in
                                // flight.
                                actionObject.onLoadStart();

                                // Set request for updating the agreement
                                InsureeRegistrationUpdateAgreementRq updateAgreementRq = new InsureeRegistrationUpdateAgreementRq();
                                // The request object is sent as constructed, without any fields
                                // being set.
                                EhrRS_InsureeRegistration.Util.getInstance().updateAgreement(updateAgreementRq, new AsyncCallback<InsureeRegistrationUpdateAgreementRsp>()
                                {

                                    @Override
                                    public void onSuccess(InsureeRegistrationUpdateAgreementRsp result)
                                    {
                                        GWT.log("updateAgreement-onSuccess");

                                        // onLoadFinished runs before onSuccess, so controls are
                                        // unlocked and the loader hidden before the result is
                                        // handled.
                                        actionObject.onLoadFinished();
                                        actionObject.onSuccess(result);

                                        // Redirect to portal
                                        String urlPortal = resultClientConfig.getClientConfig().getUrlPortal();

                                        GWT.log("updateAgreement-onSuccess-urlPortal: " + urlPortal);
                                        // The redirect happens only for a non-null, non-empty
                                        // portal URL. Otherwise the user stays on the page after
                                        // agreeing.
                                        if (urlPortal != null && !urlPortal.isEmpty())
                                        {
                                            // Window.Location.assign navigates the whole browser
                                            // window away from this application.
                                            Window.Location.assign(urlPortal);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable caught)
                                    {
                                        GWT.log("updateAgreement-onFailure");

                                        actionObject.onLoadFinished();
                                        // On failure there is no redirect: the loading state is
                                        // ended and the error is handed to the view's callback.
                                        actionObject.onFailure(caught);
                                    }
                                });
                            }
                        });

                        // The caller learns of success only after the view holds both config and
                        // user data and the agree handler is in place.
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(Throwable caught)
                    {
                        GWT.log("getUserInfo-onFailure");

                        // If user info fails, the view stays uninitialized and the error goes to
                        // the caller.
                        callback.onFailure(caught);
                    }
                });
            }
        });
    }

}
