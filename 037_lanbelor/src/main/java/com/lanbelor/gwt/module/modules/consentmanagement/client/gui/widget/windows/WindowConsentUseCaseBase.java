/*
 * Provides the shared base for a window in which consent use cases are chosen and added for a
 * patient. The constructor builds the footer's Add and Close buttons and a use-case panel. Add
 * calls the abstract addConsentUseCase and each row selection change goes to the abstract
 * handleConsentUseCaseSelection, so subclasses decide what selecting and adding mean.
 * askForAddConsentUseCase asks the consent management service for an agreement document URL and
 * shows it in one of two lazily created agreement windows, which report a yes or no answer through
 * a Boolean callback. onLanguageChange stores the latest language event and pushes it into the
 * panel, the buttons and whichever agreement windows already exist. The patient, provider, print
 * flag and agreement key lists are plain state that callers set from outside.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.handler.ActionHandlerTwoTypes;
import com.lanbelor.gwt.material.progress.SpiritMaterialLoader;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowIFrameAgreement;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCasePanel;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;

import java.util.List;

public abstract class WindowConsentUseCaseBase extends SpiritMaterialWindowWithFooter implements LanguageListener
{

    /**
     * Created once by GWT deferred binding and shared by every instance; its CSS is injected in
     * the constructor before any of its style names are applied.
     */
    protected static ResourcesConsentWindow resources = (ResourcesConsentWindow) GWT.create(ResourcesConsentWindow.class);

    /**
     * Stays null until the first onLanguageChange, and setCurrentTitle does nothing while it is
     * null.
     */
    protected LanguageEvent language = null;

    protected ConsentUseCasePanel consentUseCasePanel;

    protected MaterialButton buttonAddConsentUseCase;

    protected MaterialButton buttonCloseWindow;

    /**
     * Receives the consent DTOs that a subclass builds in addConsentUseCase; it may stay null, in
     * which case nothing is reported.
     */
    protected ActionHandler<List<PatientConsentClientDto>> handlerOnAddConsentUseCase = null;

    protected HealthCareProvider currentHealthCareProvider = null;

    protected EhrPatientClientDto currentPatient = null;

    /**
     * Read only when an agreement window is first created, so changing it later does not alter the
     * print setting of a window that already exists.
     */
    protected boolean showPatientAgreementPrintButton = false;

    /**
     * Created on first use in openWindowPatientAgreement and reused afterwards; onLanguageChange
     * only reaches it once it exists.
     */
    protected SpiritMaterialWindowIFrameAgreement windowPatientAgreement = null;

    protected WindowPatientAgreementWithCheckbox windowPatientAgreementWithCheckbox = null;

    /**
     * A null or empty list means no key requires an agreement, because checkListForString returns
     * false for both.
     */
    protected List<String> requiresConsentUseCaseAgreementForKey = null;

    protected List<String> requiresConsentUseCaseAgreementWithEVDSForKey = null;

    public WindowConsentUseCaseBase()
    {
        this(false);
    }

    public WindowConsentUseCaseBase(boolean showConsentUseCaseLogo)
    {
        setPermanentlyAttached(true);
        // Injecting the stylesheet must come before the style names below are added, or the CSS
        // classes would not be present in the page.
        resources.gss().ensureInjected();

        addStyleName(resources.gss().windowConsentUseCase());
        getBody().addStyleName(resources.gss().windowConsentUseCaseBody());

        // The fixed English labels are shown only until the first onLanguageChange replaces them
        // with translated text.
        buttonAddConsentUseCase = new MaterialButton("Add");
        buttonAddConsentUseCase.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent clickEvent)
            {
                addConsentUseCase();
            }
        });
        getFooter().add(buttonAddConsentUseCase);

        buttonCloseWindow = new MaterialButton("Close");
        buttonCloseWindow.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent clickEvent)
            {
                close();
            }
        });
        getFooter().add(buttonCloseWindow);

        // The panel is created but not added to the body here; the subclass places it in its own
        // layout.
        consentUseCasePanel = new ConsentUseCasePanel(showConsentUseCaseLogo);
        // Every select or deselect of a row is forwarded with the row and its new state, so a
        // subclass can update the Add button.
        consentUseCasePanel.setHandlerOnRowSelect(new ActionHandlerTwoTypes<ConsentUseCaseDataTableRow, Boolean>()
        {
            @Override
            public void onAction(ConsentUseCaseDataTableRow affectedRow, Boolean isSelected)
            {
                handleConsentUseCaseSelection(affectedRow, isSelected);
            }
        });
    }

    public void resetWidgets()
    {
        resetWidgets(true);
    }

    /**
     * With false nothing is reset in this class; with true the panel resets its widgets.
     */
    public void resetWidgets(boolean resetConsentUseCasePanel)
    {
        if (resetConsentUseCasePanel)
        {
            consentUseCasePanel.resetWidgets();
        }
    }

    public void clearData()
    {
        consentUseCasePanel.clearData();
    }

    protected List<ConsentUseCaseDataTableRow> getSelectedConsentUseCaseRows()
    {
        return consentUseCasePanel.getConsentUseCaseDataTable().getSelectedRowModels(false);
    }

    protected void setCurrentTitle()
    {
        if (language != null)
        {
            setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.cases"));
        }
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        // Must be stored before setCurrentTitle runs, because that method reads this field and
        // would skip the title while it is still null.
        this.language = languageEvent;
        consentUseCasePanel.onLanguageChange(language);
        setCurrentTitle();

        buttonAddConsentUseCase.setText(language.getLanguageProperties().getString("general.add"));

        buttonCloseWindow.setText(language.getLanguageProperties().getString("general.close"));

        // Agreement windows not yet created get the language through their constructor instead, so
        // only existing ones are updated here.
        if (windowPatientAgreement != null)
        {
            windowPatientAgreement.onLanguageChange(languageEvent);
        }

        if (windowPatientAgreementWithCheckbox != null)
        {
            windowPatientAgreementWithCheckbox.onLanguageChange(languageEvent);
        }
    }

    protected boolean consentUseCaseRequiresAgreement(String keyToCheck)
    {
        return checkListForString(requiresConsentUseCaseAgreementForKey, keyToCheck);
    }

    protected boolean consentUseCaseRequiresAgreementWithEVDS(String keyToCheck)
    {
        return checkListForString(requiresConsentUseCaseAgreementWithEVDSForKey, keyToCheck);
    }

    /**
     * Returns true only when the list is non-null, non-empty and contains an equal string. For
     * example, a list of "A" and "B" with "B" gives true, while a null list gives false for any
     * string.
     */
    protected boolean checkListForString(List<String> listToCheck, String stringToCheck)
    {
        boolean containsString = false;

        if ((listToCheck != null) && !listToCheck.isEmpty())
        {
            if (listToCheck.contains(stringToCheck))
            {
                containsString = true;
            }
        }

        return containsString;
    }

    /**
     * Requests an agreement of type USE_CASE for currentPatient and the given use case in the
     * given language, so the patient should be set and language must not be null. withExtraCheck
     * selects the checkbox window instead of the plain one. The callback gets the user's yes or no
     * answer, gets false when no URL comes back, or gets the failure. On these paths it is called
     * without a null check, so it must not be null.
     */
    public void askForAddConsentUseCase(LanguageEvent language, ConsentUseCase consentUseCaseToAdd, boolean withExtraCheck, AsyncCallback<Boolean> callback)
    {
        GetPatientAgreementToPrintRq request = new GetPatientAgreementToPrintRq();
        request.setPatient(currentPatient);
        request.setConsentUseCase(consentUseCaseToAdd);
        request.setAgreementType(GetPatientAgreementToPrintRq.AgreementType.USE_CASE);
        request.setLanguageCode(language.getLanguageCode());

        // The loader is shown and Add is disabled for the duration of the call so it cannot be
        // pressed again; both are restored in onSuccess and in onFailure.
        SpiritMaterialLoader.progress(true);
        buttonAddConsentUseCase.setEnabled(false);
        EhrRS_ConsentManagement.Util.getInstance().getPatientAgreementToPrint(request, new EhrPortalCallback<GetPatientAgreementToPrintRsp>(new AsyncCallback<GetPatientAgreementToPrintRsp>()
        {
            @Override
            public void onSuccess(GetPatientAgreementToPrintRsp result)
            {
                SpiritMaterialLoader.progress(false);
                buttonAddConsentUseCase.setEnabled(true);
                // With no result or an empty URL no window opens and the callback gets false.
                if ((result != null) && (result.getUrl() != null) && !result.getUrl().isEmpty())
                {
                    if (withExtraCheck)
                    {
                        openWindowPatientAgreementWithCheckbox(language, result.getUrl(), consentUseCaseToAdd, callback);
                    }
                    else
                    {
                        openWindowPatientAgreement(language, result.getUrl(), consentUseCaseToAdd, callback);
                    }
                }
                else
                {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                SpiritMaterialLoader.progress(false);
                buttonAddConsentUseCase.setEnabled(true);
                // The failure is passed on only after the loader and the Add button have been
                // restored.
                callback.onFailure(throwable);
            }
        }));
    }

    /**
     * The reused window gets new yes and no handlers on each call, so only the latest callback is
     * informed. The title is set again from the given language on each call.
     */
    public void openWindowPatientAgreement(LanguageEvent language, String url, ConsentUseCase consentUseCaseToAdd, AsyncCallback<Boolean> callback)
    {
        if (windowPatientAgreement == null)
        {
            windowPatientAgreement = new SpiritMaterialWindowIFrameAgreement(language);
            // The print flag is applied only here, when the window is created.
            windowPatientAgreement.setEnabledPrint(showPatientAgreementPrintButton);
        }

        windowPatientAgreement.setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.case.confirmation.title"));

        windowPatientAgreement.setHandlerOnNo(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                // A null callback is allowed here and the answer is then simply dropped.
                if (callback != null)
                {
                    callback.onSuccess(false);
                }
            }
        });
        windowPatientAgreement.setHandlerOnYes(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                if (callback != null)
                {
                    callback.onSuccess(true);
                }
            }
        });

        windowPatientAgreement.setFrameUrl(url);
        windowPatientAgreement.open();
    }

    /**
     * Works like openWindowPatientAgreement, but also shows the name of the use case as the
     * agreement topic.
     */
    public void openWindowPatientAgreementWithCheckbox(LanguageEvent language, String url, ConsentUseCase consentUseCaseToAdd, AsyncCallback<Boolean> callback)
    {
        if (windowPatientAgreementWithCheckbox == null)
        {
            windowPatientAgreementWithCheckbox = new WindowPatientAgreementWithCheckbox(language);
            windowPatientAgreementWithCheckbox.setEnabledPrint(showPatientAgreementPrintButton);
        }

        windowPatientAgreementWithCheckbox.setTitle(language.getLanguageProperties().getString("ModuleConsentManagement.add.use.case.confirmation.title"));

        windowPatientAgreementWithCheckbox.setAgreementTopic(consentUseCaseToAdd.getName());

        windowPatientAgreementWithCheckbox.setHandlerOnNo(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                if (callback != null)
                {
                    callback.onSuccess(false);
                }
            }
        });
        windowPatientAgreementWithCheckbox.setHandlerOnYes(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                if (callback != null)
                {
                    callback.onSuccess(true);
                }
            }
        });

        windowPatientAgreementWithCheckbox.setFrameUrl(url);
        windowPatientAgreementWithCheckbox.open();
    }

    /**
     * Enables or disables the panel's actions and both footer buttons together.
     */
    public void setActionsEnabled(boolean enabled)
    {
        consentUseCasePanel.setActionsEnabled(enabled);
        getButtonAddConsentUseCase().setEnabled(enabled);
        getButtonCloseWindow().setEnabled(enabled);
    }

    public ConsentUseCasePanel getConsentUseCasePanel()
    {
        return consentUseCasePanel;
    }

    public void setHandlerOnAddConsentUseCase(ActionHandler<List<PatientConsentClientDto>> handlerOnAddConsentUseCase)
    {
        this.handlerOnAddConsentUseCase = handlerOnAddConsentUseCase;
    }

    /**
     * Runs when Add is clicked; the subclass decides what to build from the current selection and
     * whether to pass it to handlerOnAddConsentUseCase.
     */
    protected abstract void addConsentUseCase();

    /**
     * Runs on each row selection change, receiving the affected row and whether it is now
     * selected.
     */
    protected abstract void handleConsentUseCaseSelection(ConsentUseCaseDataTableRow affectedRow, Boolean isSelected);

    /****************************************** Getter and Setter *****************************************************************************/
    public HealthCareProvider getCurrentHealthCareProvider()
    {
        return currentHealthCareProvider;
    }

    public void setCurrentHealthCareProvider(HealthCareProvider currentHealthCareProvider)
    {
        this.currentHealthCareProvider = currentHealthCareProvider;
    }

    public MaterialButton getButtonAddConsentUseCase()
    {
        return buttonAddConsentUseCase;
    }

    public MaterialButton getButtonCloseWindow()
    {
        return buttonCloseWindow;
    }

    public EhrPatientClientDto getCurrentPatient()
    {
        return currentPatient;
    }

    public void setCurrentPatient(EhrPatientClientDto currentPatient)
    {
        this.currentPatient = currentPatient;
    }

    public List<String> getRequiresConsentUseCaseAgreementForKey()
    {
        return requiresConsentUseCaseAgreementForKey;
    }

    public void setRequiresConsentUseCaseAgreementForKey(List<String> requiresConsentUseCaseAgreementForKey)
    {
        this.requiresConsentUseCaseAgreementForKey = requiresConsentUseCaseAgreementForKey;
    }

    public List<String> getRequiresConsentUseCaseAgreementWithEVDSForKey()
    {
        return requiresConsentUseCaseAgreementWithEVDSForKey;
    }

    public void setRequiresConsentUseCaseAgreementWithEVDSForKey(List<String> requiresConsentUseCaseAgreementWithEVDSForKey)
    {
        this.requiresConsentUseCaseAgreementWithEVDSForKey = requiresConsentUseCaseAgreementWithEVDSForKey;
    }

    public boolean isShowPatientAgreementPrintButton()
    {
        return showPatientAgreementPrintButton;
    }

    public void setShowPatientAgreementPrintButton(boolean showPatientAgreementPrintButton)
    {
        this.showPatientAgreementPrintButton = showPatientAgreementPrintButton;
    }

}
