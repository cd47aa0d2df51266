/*
 * Composite built by UiBinder that implements the email-change view. init fills the base panel
 * headers from language keys and adds a SimpleLoadingIndicatorState to the content column. The
 * three state methods then switch that indicator's state and text. loadingShow and loadingHide
 * switch the global Material progress bar, and showError opens an error window.
 */
package com.lanbelor.patientportal.registration.client.emailchange;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicatorState;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoTextError;

import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

public class InsureeRegistrationEmailChangeView extends Composite implements IInsureeRegistrationEmailChangeView
{

    /** UiBinder stuff **/
    interface InsureeRegistrationEmailChangeViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationEmailChangeView>
    {
    }

    /**
     * Created through GWT.create, so UiBinder generates the binder from the view's template at
     * compile time.
     */
    private static InsureeRegistrationEmailChangeViewUiBinder uiBinder = GWT.create(InsureeRegistrationEmailChangeViewUiBinder.class);


    //--ATTRIBUTES--\\
    // **** UI FIELDS **** //
    @UiField
    protected MaterialPanel panelMain = null;

    /**
     * The "= null" field initializers run before the constructor body, so the binding in the
     * constructor still fills these fields.
     */
    @UiField
    protected InsureeRegistrationBasePanel panelBase = null;

    @UiField
    protected MaterialColumn columnContent = null;

    @UiField
    protected HTMLPanel panelAction = null;

    @UiField
    protected MaterialColumn columnAction;


    // **** VISUALIZERS **** //
    protected SimpleLoadingIndicatorState loadingIndicatorState;


    /**
     * The view's constructor
     */
    public InsureeRegistrationEmailChangeView()
    {
        // createAndBindUi fills every @UiField from the template, and the root it returns becomes
        // this composite's widget.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }


    @Override
    public void reset()
    {

    }

    @Override
    public void init(InsureeRegistrationClientConfigVerification clientConfig)
    {
        panelBase.setTextHeader(LanguageManager.getInstance().getLanguageProperties().getString("registration.email.change.verification.header"));
        panelBase.setTextHeaderSub(LanguageManager.getInstance().getLanguageProperties().getString("registration.email.change.verification.header.sub"));

        // The indicator only exists after init, so the three state methods would throw a
        // NullPointerException if called before it.
        loadingIndicatorState = new SimpleLoadingIndicatorState();
        columnContent.add(loadingIndicatorState);
    }

    @Override
    public void showError(String text)
    {
        // The message goes through getErrorMessageMapping before the plain-text error window
        // escapes and shows it.
        SpiritMaterialWindowInfoTextError window = new SpiritMaterialWindowInfoTextError(LanguageManager.getInstance().getLanguageProperties().getErrorMessageMapping("Was not able to confirm the email address."));
        window.open();
    }

    @Override
    public void showLoadingState()
    {
        loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.LOADING);
        // Empty text clears any success or error message left from an earlier state.
        loadingIndicatorState.setText("");
    }

    @Override
    public void showSuccessfulState()
    {
        loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.SUCCESS);
        // The localized success text is read when the state is shown, so it uses the language
        // selected at that moment.
        loadingIndicatorState.setText(LanguageManager.getInstance().getLanguageProperties().getString("registration.email.change.verification.successful"));
    }

    @Override
    public void showErrorState()
    {
        loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.ERROR);
        // The localized failure text covers both an unconfirmed change and a failed call.
        loadingIndicatorState.setText(LanguageManager.getInstance().getLanguageProperties().getString("registration.email.change.verification.failed"));
    }

    @Override
    public void loadingShow()
    {
        // This is the same global progress bar that InsureeRegistrationViewBase uses, not one tied
        // to this view.
        MaterialLoader.progress(true);
    }

    @Override
    public void loadingHide()
    {
        MaterialLoader.progress(false);
    }

}
