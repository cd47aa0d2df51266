/*
 * Runs the email-change confirmation page. init stores the artifact id and asks the server for the
 * verification client config in the selected language. On success it sets the client log level,
 * initializes the view and reports true to the caller, and on failure it forwards the error to the
 * caller. onActivate is meant to come after that success: it shows the loading state and then
 * either starts verification or shows the error state at once when no id was given.
 * verifyEmailChange sends the current page URL, keeps the progress bar up during the call, and
 * maps the outcome to the success or error state.
 */
package com.lanbelor.patientportal.registration.client.emailchange;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;

public class InsureeRegistrationEmailChangePresenter
{


    /** attributes **/
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
    /**
     * Set once in the constructor and used by every method, so it must not be null.
     */
    protected IInsureeRegistrationEmailChangeView view;
    /**
     * Null until init runs. It only decides whether verification starts, while the request itself
     * carries the page URL.
     */
    protected String artifactId = null;


    /**
     * @param view is passed to the presenter and is returned in IsWidget to be displayed on the current container.
     */
    public InsureeRegistrationEmailChangePresenter(IInsureeRegistrationEmailChangeView view)
    {

        this.view = view;
    }

    public IsWidget getView()
    {
        return view;
    }


    /**
     * Shows the loading state and starts the verification if an artifact id is available, otherwise shows the error state.
     */
    public void onActivate()
    {
        GWT.log("InsureeRegistrationEmailChangePresenter-onActivate");

        // The loading state is set before the branch, so a missing id replaces it right away with
        // the error state.
        view.showLoadingState();
        // A whitespace-only id such as " " counts as missing and leads to the error state with no
        // server call.
        if(artifactId != null && !artifactId.trim().isEmpty())
        {
            GWT.log("ArtifactId available");
            verifyEmailChange();
        }
        else
        {
            GWT.log("No ArtifactId available");
            view.showErrorState();
        }
    }

    public void reset()
    {
        view.reset();
    }

    /**
     * The caller's callback gets true only after view.init has finished. The concrete view creates
     * its loading indicator there, so onActivate should wait for this callback.
     */
    public void init(AsyncCallback<Boolean> callback, String artifactId)
    {
        GWT.log("InsureeRegistrationEmailChangePresenter-init");
        this.artifactId = artifactId;

        // load client config
        InsureeRegistrationLoadClientConfigVerificationRq rqClientConfig =
                new InsureeRegistrationLoadClientConfigVerificationRq(LanguageManager.getInstance().getLanguageSelected().getCode());
        // The call is asynchronous, so init returns before the config arrives.
        EhrRS_InsureeRegistration.Util.getInstance().loadClientConfigVerification(rqClientConfig, new AsyncCallback<InsureeRegistrationLoadClientConfigVerificationRsp>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log("loadClientConfig-onFailure");
                // On failure the view is not initialized, and the error goes to the caller
                // unchanged.
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(InsureeRegistrationLoadClientConfigVerificationRsp resultClientConfig)
            {
                GWT.log("loadClientConfig-onSuccess");
                // The log level name comes from the server config and is mapped with
                // Level.getLevelForName.
                clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));

                view.init(resultClientConfig.getClientConfig());
                callback.onSuccess(true);
            }
        });

    }

    protected void verifyEmailChange()
    {
        GWT.log("InsureeRegistrationEmailChangePresenter-verifyEmailChange");

        InsureeRegistrationVerifyEmailChangeRq rq = new InsureeRegistrationVerifyEmailChangeRq();
        // The full current URL, including any query string, is sent as the email artifact id.
        rq.setEmailArtifactId(Window.Location.getHref());

        // The progress bar goes up before the call, and both callbacks hide it before changing the
        // state.
        view.loadingShow();
        EhrRS_InsureeRegistration.Util.getInstance().verifyEmailChange(rq, new AsyncCallback<InsureeRegistrationVerifyEmailChangeRsp>()
        {
            @Override
            public void onSuccess(InsureeRegistrationVerifyEmailChangeRsp result)
            {
                GWT.log("verifyEmailChange-onSuccess");
                view.loadingHide();
                // A response that reports no success shows the same error state as a transport
                // failure.
                if(result.isSuccessful())
                {
                    // email change is confirmed
                    view.showSuccessfulState();
                }
                else
                {
                    // email change is not confirmed
                    view.showErrorState();
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                GWT.log("verifyEmailChange-onFailure");
                view.loadingHide();
                // A transport failure looks to the user just like an unconfirmed change.
                view.showErrorState();
            }
        });
    }


}
