package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.ui.widget.lictextoperator;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * contains a textarea to input the license-text and a submit-button to trigger the acceptLicense
 */
public class LicTextOperatorImpl extends Composite implements LicTextOperator{
    private static LicTextOperatorImplUiBinder uiBinder = GWT.create(LicTextOperatorImplUiBinder.class);

    /**
     * These field names must match the ui:field names in the UiBinder template.
     */
    @UiField protected VerticalPanel operatorPanel;
    @UiField protected TextArea licenseArea;
    @UiField protected Button licSubmit;


    public LicTextOperatorImpl(){
        // Must run before any field is used, because createAndBindUi fills the @UiField members,
        // which stay null until then.
        initWidget(uiBinder.createAndBindUi(this));
    }

    /**
     * @return the license-text
     */
    @Override
    public String getLicenseText(){
        return licenseArea.getText();
    }

    /**
     * triggers the accept of the license
     * @param click the click-handler to submit the accept of the license
     */
    @Override
    public void setSubmit(final ClickHandler click){
        // Each call adds another handler instead of replacing one, so calling this twice runs both
        // on one click.
        licSubmit.addClickHandler(click);
    }


    interface LicTextOperatorImplUiBinder extends UiBinder<Widget, LicTextOperatorImpl>{}
}
