/*
 * Bootstraps the insuree registration client: a static block registers the client DTO creator
 * factory, then the module loads the German texts for the General and Registration language
 * modules. Once they arrive, it reads the page's query string and picks one of seven screens from
 * the "action" parameter. Each screen is built behind its own runAsync split point: a presenter is
 * created with a fresh view and initialised, some with the SAMLart query value, and on success its
 * view is added to the root panel and onActivate is deferred. Any failure while loading the
 * language, fetching code or initialising a presenter ends in a browser alert.
 */
package com.lanbelor.patientportal.registration.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.InitialLanguageRsp;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.patientportal.registration.client.agreement.InsureeRegistrationAgreementUpdatePresenter;
import com.lanbelor.patientportal.registration.client.agreement.InsureeRegistrationAgreementUpdateView;
import com.lanbelor.patientportal.registration.client.emailchange.InsureeRegistrationEmailChangePresenter;
import com.lanbelor.patientportal.registration.client.emailchange.InsureeRegistrationEmailChangeView;
import com.lanbelor.patientportal.registration.client.emailverification.InsureeRegistrationEmailVerificationPresenter;
import com.lanbelor.patientportal.registration.client.emailverification.InsureeRegistrationEmailVerificationView;
import com.lanbelor.patientportal.registration.client.phonenumberchange.InsureeRegistrationPhoneNumberChangePresenter;
import com.lanbelor.patientportal.registration.client.phonenumberchange.InsureeRegistrationPhoneNumberChangeView;
import com.lanbelor.patientportal.registration.client.registration.InsureeRegistrationPresenter;
import com.lanbelor.patientportal.registration.client.registration.InsureeRegistrationView;
import com.lanbelor.patientportal.registration.client.smartonboarding.InsureeRegistrationSmartOnboardingPresenter;
import com.lanbelor.patientportal.registration.client.smartonboarding.InsureeRegistrationSmartOnboardingView;
import com.lanbelor.patientportal.registration.client.videoident.InsureeRegistrationVideoIdentPresenter;
import com.lanbelor.patientportal.registration.client.videoident.InsureeRegistrationVideoIdentView;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Works as the GWT entry point; the inherited ParameterReceivingEntryPoint supplies
 * parseQueryParameter and getQueryValue, which decide and four of the create methods use.
 */
public class InsureeRegistrationEntryPoint extends ParameterReceivingEntryPoint
{
    /**
     * Field initialisers run in declaration order, so this deferred-binding factory must stay
     * above logger, which reads from it.
     */
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
    /**
     * Taken from the client factory once per entry point instance; the shown methods log through
     * GWT.log instead.
     */
    protected SpiritGwtLogger logger = clientFactory.getLogger();
    
    /**
     * Stays null until the initial language request succeeds, then holds the language delivered in
     * that response.
     */
    protected LanguageProperties languageProperties = null;
    
    /**
     * Runs once when the class is initialised, so the DTO infrastructure is set up before
     * onModuleLoad or any presenter creates DTOs.
     */
    static
    {
        // The returned instance is discarded; the call matters only for whatever the first
        // getInstance call sets up.
        DtoInfoFacEHR.getInstance();

        DtoCreatorFacClEHR dtoCreatorFacCl = new DtoCreatorFacClEHR();

        // Registers the EHR creator factory with the shared group registry so client-side DTO
        // creation can find it.
        DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(dtoCreatorFacCl);
    }
    
    /**
     * GWT calls this once when the module starts; everything else is driven from the language
     * callback, so no screen is built until texts are available.
     */
    @Override
    public void onModuleLoad()
    {
        GWT.log("PatientPortaRegistration-onModuleLoad");
        
        loadInitialLanguage();
    }
    
    /**
     * Starts the only asynchronous step that must finish before the screen decision; decide is
     * reached solely from its success callback.
     */
    protected void loadInitialLanguage()
    {
        // The language and the module list are set on the shared manager before the load is
        // started, so the request is made for German and for exactly these two modules.
        LanguageManager.getInstance().setSelectedLanguage("de");
        LanguageManager.getInstance().setModulesToLoadById(new ArrayList<String>(Arrays.asList("General", "Registration")));
        
        // On failure nothing further happens: the loading indicator stays and no screen is built,
        // the user only sees the alert.
        LanguageManager.getInstance().loadInitialLanguage(new AsyncCallback<InitialLanguageRsp>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                GWT.log(caught.toString());
                Window.alert(caught.toString());
            }

            @Override
            public void onSuccess(InitialLanguageRsp result)
            { 
                GWT.log("Loading initial language finished!");
                
                // Stored before decide runs, so any code running during or after screen creation
                // can read the loaded language from this field.
                languageProperties = result.getLanguage();
                
                // Called inside the callback so the screen is only chosen after the language texts
                // have arrived.
                decide();              
            }
        });
    }
    
    /**
     * Routes to one screen from the "action" query parameter; each branch only starts an
     * asynchronous creation, so this method returns before any view exists.
     */
    protected void decide()
    {
        // Must run before any getQueryValue call, including the SAMLart lookups made later by four
        // of the create methods.
        parseQueryParameter(Window.Location.getQueryString());
        
        // Removed here, before the screen's code fragment is fetched, so the page shows an empty
        // root panel until the chosen view is added.
        removeLoadingIndicator();
        
        // Clears anything the host page placed in the root panel, so the single view added later
        // is the only content.
        RootPanel.get().clear();
        
        String action = getQueryValue("action");
        
        GWT.log("action: " + action);
        
        // Matching is exact and case-sensitive: for example "videoident" does not match
        // "videoIdent" and falls through to the default registration screen.
        switch(action)
        {
            case "verification":
            {
                GWT.log("verification");
                
                createEmailVerificationAsync();
                
                break;
            }
            case "videoIdent":
            {
                GWT.log("videoIdent");
                
                createVideoIdentAsync();
                
                break;
            }
            case "agreement":
            {
                GWT.log("agreement");
                
                createAgreementUpdateAsync();
                
                break;
            }
            case "phoneNumberChange":
            {
                GWT.log("phoneNumberChange");
                
                createPhoneNumberChangeAsync();
                
                break;
            }
            case "emailChange":
            {
                GWT.log("emailChange");
                
                createEmailChangeAsync();
                
                break;
            }
            case "smartOnboarding":
            {
                GWT.log("smartOnboarding");
                
                createSmartOnboardingAsync();
                
                break;
            }
            // Any action value not listed above, such as "register", opens the plain registration
            // screen.
            default:
            {
                GWT.log("default");
                
                createRegistrationAsync();
                
                break;
            }
        }
    }
    
    /**
     * Each screen has its own runAsync call, so GWT can put that screen's code in a separate
     * fragment that is only downloaded when this action is chosen.
     */
    protected void createEmailVerificationAsync()
    {   
        // onFailure is reached when the code fragment cannot be loaded; the user then gets the
        // alert and no view.
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                // Called only after the fragment is available, keeping the presenter and view
                // classes out of the initial download.
                createEmailVerification();
            }
        });
    }
    
    /**
     * Builds the email verification screen; its init also receives the SAMLart query value, unlike
     * the registration, video ident and agreement screens.
     */
    protected void createEmailVerification()
    {
        GWT.log("createEmailVerification");
        
        InsureeRegistrationEmailVerificationPresenter insureeRegistrationEmailVerification = new InsureeRegistrationEmailVerificationPresenter(new InsureeRegistrationEmailVerificationView());
        
        // The Boolean result is ignored: any success adds the view, and only onFailure prevents
        // it.
        insureeRegistrationEmailVerification.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("insureeRegistration-init-onSuccess");
                
                // The view is attached only after init reports success, so the user never sees a
                // screen that failed to initialise.
                RootPanel.get().add(insureeRegistrationEmailVerification.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        GWT.log("insureeRegistration-init-execute");
                        
                        // Deferred so activation runs after the current browser event ends, when
                        // the view added above is already attached to the document.
                        insureeRegistrationEmailVerification.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                // The Throwable is neither logged nor shown; only the fixed alert text reaches the
                // user.
                Window.alert("Ein Problem ist aufgetreten");
            }
        }, getQueryValue("SAMLart"));
    }
    
    /**
     * Split point for the default registration screen, reached for every unlisted action.
     */
    protected void createRegistrationAsync()
    {   
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                createRegistration();
            }
        });
    }
    
    /**
     * Unlike the verification and change screens, this presenter's init takes no SAMLart value, so
     * it starts without a token from the link.
     */
    protected void createRegistration()
    {
        GWT.log("createRegistration");
        
        InsureeRegistrationPresenter insureeRegistration = new InsureeRegistrationPresenter(new InsureeRegistrationView());
        
        insureeRegistration.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("insureeRegistration-init-onSuccess");
                
                // The same attach-then-defer pattern as the other screens: add the view, then
                // activate it once the current event has finished.
                RootPanel.get().add(insureeRegistration.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        GWT.log("insureeRegistration-init-execute");
                        
                        insureeRegistration.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                Window.alert("Ein Problem ist aufgetreten");
            }
        });
    }
    
    /**
     * Split point for the video identification screen, chosen by action "videoIdent".
     */
    protected void createVideoIdentAsync()
    {   
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                createVideoIdent();
            }
        });
    }
    
    /**
     * Builds the video identification screen; its init takes only the callback.
     */
    protected void createVideoIdent()
    {
        GWT.log("createVideoIdent");
        
        InsureeRegistrationVideoIdentPresenter insureeRegistrationVideoIdentPresenter = new InsureeRegistrationVideoIdentPresenter(new InsureeRegistrationVideoIdentView());
        
        insureeRegistrationVideoIdentPresenter.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("insureeRegistration-init-onSuccess");
                
                // Attached only after successful init; on failure the root panel, already cleared
                // by decide, stays empty.
                RootPanel.get().add(insureeRegistrationVideoIdentPresenter.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        // Unlike the registration branches, this deferred command logs nothing
                        // before activating.
                        insureeRegistrationVideoIdentPresenter.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                Window.alert("Ein Problem ist aufgetreten");
            }
        });
    }
    
    /**
     * Split point for the agreement update screen, chosen by action "agreement".
     */
    protected void createAgreementUpdateAsync()
    {   
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                createAgreementUpdate();
            }
        });
    }
    
    /**
     * Builds the agreement update screen without passing any query value to init.
     */
    protected void createAgreementUpdate()
    {
        GWT.log("createAgreementUpdate");
        
        InsureeRegistrationAgreementUpdatePresenter insureeRegistrationAgreementUpdatePresenter = new InsureeRegistrationAgreementUpdatePresenter(new InsureeRegistrationAgreementUpdateView());
        
        insureeRegistrationAgreementUpdatePresenter.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("insureeRegistrationAgreement-init-onSuccess");
                
                // The view is added only in this callback, so the page stays empty while init is
                // still running.
                RootPanel.get().add(insureeRegistrationAgreementUpdatePresenter.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        // Deferred activation, so the agreement view is attached before onActivate
                        // runs.
                        insureeRegistrationAgreementUpdatePresenter.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                Window.alert("Ein Problem ist aufgetreten");
            }
        });
    }
    
    /**
     * Split point for the phone number change screen, chosen by action "phoneNumberChange".
     */
    protected void createPhoneNumberChangeAsync()
    {   
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                createPhoneNumberChange();
            }
        });
    }
    
    /**
     * Builds the phone number change screen and passes the SAMLart query value to init alongside
     * the callback.
     */
    protected void createPhoneNumberChange()
    {
        GWT.log("createPhoneNumberChange");
        
        InsureeRegistrationPhoneNumberChangePresenter insureeRegistrationPhoneNumberChangePresenter = new InsureeRegistrationPhoneNumberChangePresenter(new InsureeRegistrationPhoneNumberChangeView());
        
        insureeRegistrationPhoneNumberChangePresenter.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("InsureeRegistrationPhoneNumberChange-init-onSuccess");
                
                // Only after a successful init does the phone number view become visible in the
                // root panel.
                RootPanel.get().add(insureeRegistrationPhoneNumberChangePresenter.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        insureeRegistrationPhoneNumberChangePresenter.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                // The cause of the failure is discarded; the alert text is the same as for a
                // failed code download.
                Window.alert("Ein Problem ist aufgetreten");
            }
        }, getQueryValue("SAMLart"));
    }
    
    /**
     * Split point for the email change screen, chosen by action "emailChange".
     */
    protected void createEmailChangeAsync()
    {   
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                createEmailChange();
            }
        });
    }
    
    /**
     * Builds the email change screen; like verification and phone change it hands the SAMLart
     * query value to init.
     */
    protected void createEmailChange()
    {
        GWT.log("createEmailChange");
        
        InsureeRegistrationEmailChangePresenter insureeRegistrationEmailChangePresenter = new InsureeRegistrationEmailChangePresenter(new InsureeRegistrationEmailChangeView());
        
        insureeRegistrationEmailChangePresenter.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("InsureeRegistrationEmailChange-init-onSuccess");
                
                // The view is added to the root panel only after init succeeds.
                RootPanel.get().add(insureeRegistrationEmailChangePresenter.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        // Runs in a later event turn, after the email change view has been
                        // attached.
                        insureeRegistrationEmailChangePresenter.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                Window.alert("Ein Problem ist aufgetreten");
            }
        }, getQueryValue("SAMLart"));
    }
    
    /**
     * Split point for the smart onboarding screen, chosen by action "smartOnboarding".
     */
    protected void createSmartOnboardingAsync()
    {   
        GWT.runAsync(new RunAsyncCallback()
        {
            @Override
            public void onFailure(Throwable reason)
            {
                GWT.log("runAsync-onFailure");
                
                Window.alert("Ein Problem ist aufgetreten");
            }
            
            @Override
            public void onSuccess()
            {
                GWT.log("runAsync-onSuccess");
                
                createSmartOnboarding();
            }
        });
    }
    
    /**
     * Builds the smart onboarding screen and passes the SAMLart query value to its init, as the
     * other token-based screens do.
     */
    protected void createSmartOnboarding()
    {
        GWT.log("createSmartOnboarding");
        
        InsureeRegistrationSmartOnboardingPresenter insureeRegistrationSmartOnboardingPresenter = new InsureeRegistrationSmartOnboardingPresenter(new InsureeRegistrationSmartOnboardingView());
        
        insureeRegistrationSmartOnboardingPresenter.init(new AsyncCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                GWT.log("InsureeRegistrationSmartOnboarding-init-onSuccess");
                
                // Attached only on success, after which activation is deferred as for every other
                // screen.
                RootPanel.get().add(insureeRegistrationSmartOnboardingPresenter.getView());
                
                // Add command to execute, when top command is finished
                Scheduler.get().scheduleDeferred(new Command()
                {
                    @Override
                    public void execute()
                    {
                        // Deferred so onboarding activation sees the view already in the document.
                        insureeRegistrationSmartOnboardingPresenter.onActivate();
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable caught)
            {
                // On init failure the user sees only this alert and the root panel stays empty.
                Window.alert("Ein Problem ist aufgetreten");
            }
        }, getQueryValue("SAMLart"));
    }
    
    /**
     * Removes the loading indicator from the host page.
     */
    protected static native void removeLoadingIndicator()
    /*-{
        try
        {
            var loadingIndicator = $wnd.document.getElementById("loadingWrapper");
            
            loadingIndicator.parentNode.removeChild(loadingIndicator);
        }
        catch(err)
        {
            
        }
    }-*/;
}
