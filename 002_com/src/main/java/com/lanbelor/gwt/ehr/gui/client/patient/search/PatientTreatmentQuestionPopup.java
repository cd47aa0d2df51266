package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * This question popup asks for the treatment relationship. PatientSearchView adds an emergency
 * button to it as a custom button.
 */
public class PatientTreatmentQuestionPopup extends SpiritQuestionPopup {

    // label and text area for the visit reason
    private Label visitLabel = null;
    private TextArea visitReason = null;

    /**
     * Constructor, creates the question popup with a label and a text area for the visit reason, in modal or non
     * modal display.
     */
    public PatientTreatmentQuestionPopup(LanguageProperties language, boolean modal) {
        super(modal);

        visitLabel = new Label(language.getString("patient.search.visit.reason"));
        visitLabel.setStylePrimaryName("messagePopupDetail");
        visitReason = new TextArea();
        visitReason.setWidth("500");
        visitReason.setHeight("100px");

        Grid g = new Grid(2, 1);

        g.setWidget(0, 0, visitLabel);
        g.setWidget(1, 0, visitReason);
        getMainGrid().setWidget(3, 0, g);
    }

    public String getVisitReason() {
        // Returns the text currently typed into the visit reason area.
        return visitReason.getText();
    }

}
