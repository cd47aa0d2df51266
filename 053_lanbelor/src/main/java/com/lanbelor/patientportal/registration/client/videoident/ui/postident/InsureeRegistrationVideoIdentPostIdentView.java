/*
 * Shows the screen that follows the video identification, built from a UiBinder template around a
 * base panel. init writes fixed header texts instead of reading language keys. showError opens an
 * info window with a fixed title and message.
 */
package com.lanbelor.patientportal.registration.client.videoident.ui.postident;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;

public class InsureeRegistrationVideoIdentPostIdentView extends Composite
{

    interface InsureeRegistrationVideoIdentPostIdentViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationVideoIdentPostIdentView>
    {
    }

    /**
     * Created once through deferred binding and shared by all instances; the constructor's binding
     * call assigns panelBase.
     */
    private static InsureeRegistrationVideoIdentPostIdentViewUiBinder uiBinder = GWT.create(InsureeRegistrationVideoIdentPostIdentViewUiBinder.class);

    @UiField
    protected InsureeRegistrationBasePanel panelBase = null; // NOSONAR

    public InsureeRegistrationVideoIdentPostIdentView()
    {
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    public void reset()
    {
    }

    public void init(InsureeRegistrationClientConfigVideoIdent clientConfig)
    {
        // The headers are literals, so this screen ignores the current language and the passed
        // config.
        panelBase.setTextHeader("Registrierung");
        panelBase.setTextHeaderSub("Video-Identifizierung");
    }

    public void showError(String text)
    {
        SpiritMaterialWindowInfoText windowError = new SpiritMaterialWindowInfoText("Fehler", "Ein Problem ist aufgetreten.");
        windowError.open();
    }
}
