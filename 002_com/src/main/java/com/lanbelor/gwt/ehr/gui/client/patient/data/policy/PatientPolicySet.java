/*
 * Shows one policy set as a row with a clickable description and a remove button, and leaves
 * editing and removal to a subclass. Clicking the description calls onEditPolicySet with the
 * stored policy set. The remove button asks for confirmation in a popup and calls
 * onRemovePolicySet with this widget only when the user confirms. The language callbacks only
 * store the language and direction that this popup uses.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.List;

public abstract class PatientPolicySet extends Grid implements LanguageChangeListener {

    private PolicySet policy = null;
    private SpiritLinkLabel description = null;
    private Button button_remove = null;

    private LanguageProperties language = null;
    private HasDirection.Direction direction = null;

    public abstract void onRemovePolicySet(PatientPolicySet patientPolicySet);

    public abstract void onEditPolicySet(PolicySet policy);

    public PatientPolicySet(PolicySet policy) {
        super(1, 3);
        this.setCellPadding(0);
        this.setCellSpacing(0);

        this.policy = policy;

        // The text is the first value in the description's list, falling back to the policy set id
        // when there is no description or the list is empty.
        description = new SpiritLinkLabel("");
        if (policy.getDescription() == null) {
            description.setText(policy.getPolicySetId());
        } else {
            List<String> values = policy.getDescription().getValueList();

            if (values.size() == 0) {
                description.setText(policy.getPolicySetId());
            } else {
                description.setText(values.get(0));
            }
        }

        description.addClickHandler(new ClickHandler() {
        	public void onClick(ClickEvent event) {
                onEditPolicySet(PatientPolicySet.this.policy);
            }
        });

        button_remove = new Button("-");
        button_remove.addClickHandler(new ClickHandler() {
        	public void onClick(ClickEvent event) {

                // Only action 1 counts as confirmation; any other action does nothing here.
                // Language and direction are read at click time, so they are null until a language
                // callback has arrived.
                SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
                popup.show("message.really.delete.policy",
                		PatientPolicySet.this.language, PatientPolicySet.this.direction);
                popup.addPopupListener(new SpiritPopupListener() {

                    public boolean onAction(int action) {

                        if (action == 1) {
                            onRemovePolicySet(PatientPolicySet.this);
                        }

                        return true;
                    }
                });
            }
        });

        // Column 1 stays empty as a gap between the label and the button.
        this.setWidget(0, 0, description);
        this.setWidget(0, 2, button_remove);
    }

    /**
     * Refreshes only the label text, with the same fallback as the constructor. The stored policy
     * set is not replaced, so edits and removal still use the original object.
     */
    public void setDescription(PolicySet policy) {
        if (policy.getDescription() == null || policy.getDescription().getValueList().size() == 0) {
            description.setText(policy.getPolicySetId());
        } else {
            description.setText(policy.getDescription().getValueList().get(0));
        }
    }

    public PolicySet getPolicySet() {
        return this.policy;
    }

    public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction,
    		LanguageProperties main_language_properties) {
        this.language = main_language_properties;
        this.direction = direction;
    }

    public void onLanguageChange(String selected_language_code, HasDirection.Direction direction,
    		LanguageProperties main_language_properties) {
        this.language = main_language_properties;
        this.direction = direction;
    }
}
