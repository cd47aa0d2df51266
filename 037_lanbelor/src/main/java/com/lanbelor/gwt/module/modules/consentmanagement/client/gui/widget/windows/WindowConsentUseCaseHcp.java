/*
 * Concrete consent use case window that lets several use cases be selected at once and turns them
 * into consent records. The constructor switches the panel's table to multiple selection and
 * places the panel in a full-width row of the window body. After each selection change, Add is
 * enabled only while at least one use case is selected. Pressing Add wraps each selected use case
 * in a PatientConsentClientDto, attaches currentHealthCareProvider when it is set, and hands the
 * list to handlerOnAddConsentUseCase.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;

import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.List;

public class WindowConsentUseCaseHcp extends WindowConsentUseCaseBase implements LanguageListener
{

    public WindowConsentUseCaseHcp()
    {
        this(false);
    }

    public WindowConsentUseCaseHcp(boolean showConsentUseCaseLogo)
    {
        super(showConsentUseCaseLogo);

        consentUseCasePanel.getConsentUseCaseDataTable().setSelectionType(SelectionType.MULTIPLE);

        MaterialRow rowConsentUseCase = new MaterialRow();
        rowConsentUseCase.addStyleName(resources.gss().windowConsentUseCaseTabContent());
        // Twelve of twelve grid columns at each screen size, so the panel spans the full width of
        // the body.
        MaterialColumn columnConsentUseCase = new MaterialColumn(12, 12, 12);
        columnConsentUseCase.add(consentUseCasePanel);
        rowConsentUseCase.add(columnConsentUseCase);
        getBody().add(rowConsentUseCase);
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        // Adds nothing to the base behaviour; the panel, title and buttons are all updated there.
        super.onLanguageChange(languageEvent);
    }

    @Override
    protected void addConsentUseCase()
    {
        // Without a handler, or with no selection, pressing Add does nothing.
        if (handlerOnAddConsentUseCase != null)
        {
            List<ConsentUseCase> selectedConsentUseCases = consentUseCasePanel.getSelectedConsentUseCases();
            if ((selectedConsentUseCases != null) && !selectedConsentUseCases.isEmpty())
            {
                List<PatientConsentClientDto> listPatientConsentToAdd = new ArrayList<>();
                PatientConsentClientDto patientConsentToAdd = null;
                for (ConsentUseCase currentConsentUseCase : selectedConsentUseCases)
                {
                    // Null entries in the selection are skipped, so the resulting list can be
                    // shorter than the selection.
                    if (currentConsentUseCase != null)
                    {
                        patientConsentToAdd = new PatientConsentClientDto();
                        patientConsentToAdd.setConsentUseCase(currentConsentUseCase);
                        if (currentHealthCareProvider != null)
                        {
                            // The provider is appended to the DTO's provider list, so each new
                            // consent carries the one current provider, or none when it is null.
                            patientConsentToAdd.getHealthCareProvider().add(currentHealthCareProvider);
                        }
                        listPatientConsentToAdd.add(patientConsentToAdd);
                    }
                }

                handlerOnAddConsentUseCase.onAction(listPatientConsentToAdd);
            }
        }
    }

    @Override
    protected void handleConsentUseCaseSelection(ConsentUseCaseDataTableRow affectedRow, Boolean isSelected)
    {
        // Re-reads the whole selection instead of using affectedRow and isSelected, so deselecting
        // one of two selected rows keeps Add enabled.
        List<ConsentUseCase> selectedConsentUseCases = consentUseCasePanel.getSelectedConsentUseCases();
        if ((selectedConsentUseCases != null) && !selectedConsentUseCases.isEmpty())
        {
            buttonAddConsentUseCase.setEnabled(true);
        }
        else
        {
            buttonAddConsentUseCase.setEnabled(false);
        }
    }

}
