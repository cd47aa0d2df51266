/*
 * Acts as the root widget: it owns one panel that shows a single active child view at a time, and
 * creates the updated-agreement subview when constructed. init and the agree handler are passed
 * through to that subview. switchView keeps track of which child is attached so that showing the
 * same view twice does not add it again. The loading methods drive MaterialLoader's page-wide
 * progress indicator instead of anything inside this panel.
 */
package com.lanbelor.patientportal.registration.client.agreement;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigAgreement;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.patientportal.registration.client.agreement.ui.updated.InsureeRegistrationUpdatedAgreementView;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Objects;

/**
 * View to Perform AgreementUpdates for the Registration for Insurance.
 * This is the root view which handles the switching between different
 * other views inside.
 */
public class InsureeRegistrationAgreementUpdateView extends Composite implements IInsureeRegistrationAgreementUpdateView
{

    interface InsureeRegistrationAgreementUpdateViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationAgreementUpdateView>
    {
    }

    private static InsureeRegistrationAgreementUpdateViewUiBinder uiBinder = GWT.create(InsureeRegistrationAgreementUpdateViewUiBinder.class);

    @UiField
    protected MaterialPanel panelMain = null;

    /**
     * viewActive is the child currently attached to panelMain. It stays null until the first
     * switchView call with a non-null widget.
     */
    protected Widget viewActive = null;

    protected InsureeRegistrationUpdatedAgreementView viewUpdatedAgreement;

    public InsureeRegistrationAgreementUpdateView()
    {
        // initWidget must run first, because createAndBindUi is what fills panelMain. The subview
        // is created afterwards but attached only when it is shown.
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        //Initialize Views
        this.viewUpdatedAgreement=new InsureeRegistrationUpdatedAgreementView();
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void init(InsureeRegistrationClientConfigAgreement clientConfig, InsureeRegistrationGetUserInfoRsp userInfo)
    {
        // Only the subview needs config and user data, so this view forwards them unchanged.
        this.viewUpdatedAgreement.init(clientConfig, userInfo);
    }

    @Override
    public void showError(String text)
    {
        new SpiritMaterialWindowInfoText("Fehler", "Ein Problem ist aufgetreten.").open();
    }

    @Override
    public void showErrorState()
    {

    }

    /**
     * A null argument is ignored. The first widget is simply added, and the same widget again is a
     * no-op. A different widget detaches the previous one before the new one is added. For
     * example, calling it with A, then A, then B leaves only B in panelMain.
     */
    protected void switchView(Widget viewNew)
    {
        if (viewNew != null)
        {
            if (viewActive == null)
            {
                viewActive=viewNew;
                panelMain.add(viewActive);
            }
            else if (!Objects.equals(viewActive, viewNew))
            {
                viewActive.removeFromParent();
                viewActive=viewNew;
                panelMain.add(viewActive);
            }
        }
    }

    public void showUpdatedAgreement()
    {
        switchView(viewUpdatedAgreement);
    }

    public void loadingShow()
    {
        // MaterialLoader.progress shows a page-wide progress bar, so it does not depend on which
        // child is active.
        MaterialLoader.progress(true);
    }

    public void loadingHide()
    {
        MaterialLoader.progress(false);
    }

    @Override
    public void setHandlerOnAgree(ActionHandler<LoadingActionCallback<InsureeRegistrationUpdateAgreementRsp>> handler)
    {
        // The handler is stored on the subview, which calls it when its agree button is clicked.
        this.viewUpdatedAgreement.setHandlerOnAgree(handler);
    }

}
