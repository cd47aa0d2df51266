/*
 * Shows the waiting screen of the video identification step: a base panel with localized header
 * texts and a state column that can be switched to an error indicator. The constructor binds the
 * UI template. init then fills the headers from the language active at that moment. showErrorState
 * replaces whatever the state column holds with a cached error icon and message, while showError
 * opens a separate info window instead.
 */
package com.lanbelor.patientportal.registration.client.videoident.ui.loading;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicatorError;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;

import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;

public class InsureeRegistrationVideoIdentLoadingView extends Composite
{

    interface InsureeRegistrationVideoIdentLoadingViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationVideoIdentLoadingView>
    {
    }

    /**
     * Created once per class through deferred binding and shared by every view instance.
     */
    private static InsureeRegistrationVideoIdentLoadingViewUiBinder uiBinder = GWT.create(InsureeRegistrationVideoIdentLoadingViewUiBinder.class);

    @UiField
    protected InsureeRegistrationBasePanel panelBase = null; // NOSONAR
    @UiField
    protected MaterialColumn panelState = null; // NOSONAR

    /**
     * Created on the first showErrorState call and reused afterwards, so its text comes from the
     * language active at that first call.
     */
    protected SimpleLoadingIndicatorError iconErrorState;

    public InsureeRegistrationVideoIdentLoadingView()
    {
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    public void reset()
    {
    }

    public void init(InsureeRegistrationClientConfigVideoIdent clientConfig)
    {
        LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

        panelBase.setTextHeader(language.getLanguageProperties().getString("registration.video.ident.loading.header"));
        panelBase.setTextHeaderSub(language.getLanguageProperties().getString("registration.video.ident.loading.header.sub"));
    }

    public void showError(String text)
    {
        SpiritMaterialWindowInfoText windowError = new SpiritMaterialWindowInfoText("Fehler", "Ein Problem ist aufgetreten.");
        windowError.open();
    }

    public void showErrorState()
    {
        // Later calls skip creation and re-add the same indicator, so a language change after the
        // first error does not update its text.
        if (iconErrorState == null)
        {
            LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();

            iconErrorState  = new SimpleLoadingIndicatorError(IconType.CLOSE, IconSize.LARGE);
            iconErrorState.setText(language.getLanguageProperties().getString("registration.video.ident.loading.error"));
        }

        // Clearing first leaves the column holding only the error indicator, even when
        // showErrorState runs repeatedly.
        panelState.clear();
        panelState.add(iconErrorState);
    }
}
