/*
 * Edits one policy preset in a small grid: a checkbox with the preset's description on the first
 * row, and optional from and to date pickers below. Checking the box asks each registered
 * selection listener for approval, while unchecking clears the selection and both pickers. Date
 * edits are written into the preset as they happen, and getPolicyPreset validates the range and
 * copies the checkbox and pickers into the preset before returning it. Each checkbox click and
 * each valid date marks the owning group for update, and the language callbacks translate the
 * description, date labels and pickers.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.i18n.shared.DirectionEstimator;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.exception.InvalidPolicyDateRangeException;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicySelectionListener;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePickerListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientPolicyPreset extends Grid implements LanguageChangeListener {

    private CheckBox is_policy_active = null;
    private HTML description = null;
    private Label labelDateFrom = null;
    private Label labelDateTo = null;
    private PolicyDatePicker dateFrom = null;
    private PolicyDatePicker dateTo = null;
    /**
     * When false the date rows are never added, and getPolicyPreset neither validates nor copies
     * dates.
     */
    private boolean isDateTimeVisible = true;
    private PolicyGroup group = null;
    private PolicyPreset preset = null;
    private List<PatientPolicySelectionListener> listeners
            = new ArrayList<PatientPolicySelectionListener>();
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    public PatientPolicyPreset(PolicyGroup group,
                               PolicyPreset preset, boolean isPresetDateTimeVisible,
                               boolean isPresetDateTimeEnabled) {

        // Three rows by two columns: checkbox and description, then the from label and picker,
        // then the to label and picker.
        super(3, 2);
        this.setCellPadding(0);
        this.setCellSpacing(0);

        this.group = group;
        this.preset = preset;
        this.isDateTimeVisible = isPresetDateTimeVisible;

        is_policy_active = new CheckBox();
        is_policy_active.setValue(preset.isSelected());
        is_policy_active.addClickHandler(new ClickHandler() {
        	public void onClick(ClickEvent event) {
                // The preset is marked selected only when a listener approves; a refusal, or an
                // invalid date range in a sibling, unchecks the box. Every listener is still asked
                // after an earlier refusal, and a later approval then writes false because the box
                // is already unchecked.
                if (is_policy_active.getValue()) {

                    for (PatientPolicySelectionListener listener : listeners) {
                        try {

                            if (listener.onPolicySelection(PatientPolicyPreset.this.preset)) {
                                PatientPolicyPreset.this.preset.setSelected(is_policy_active.getValue());
                            } else {
                                is_policy_active.setValue(false);
                            }
                        } catch (InvalidPolicyDateRangeException e) {
                            e.printStackTrace();
                            is_policy_active.setValue(false);
                        }
                    }

                } else {
                	// Clears both pickers; the preset's own dates are rewritten from them on the
                	// next getPolicyPreset call when dates are visible.
                	PatientPolicyPreset.this.preset.setSelected(is_policy_active.getValue());
                	PatientPolicyPreset.this.dateFrom.resetDate();
                	PatientPolicyPreset.this.dateTo.resetDate();
                }

                // Runs for both checking and unchecking, even when a check was refused.
                PatientPolicyPreset.this.group.setEnableUpdate(true);
            }
        });

        description = new HTML();
        description.setStyleName("label_normal_bold");
        // The first text is the raw trimmed description; changeLanguage replaces it with a
        // translation.
        description.setHTML(preset.getDescription().trim());

        labelDateFrom = new Label();
        labelDateFrom.setStyleName("label_normal_bold");
        // These texts hold only until a language arrives.
        labelDateFrom.setText("from");

        labelDateTo = new Label();
        labelDateTo.setStyleName("label_normal_bold");
        labelDateTo.setText("to");

        dateFrom = new PolicyDatePicker();
        dateFrom.setEnabled(isPresetDateTimeEnabled);
        dateFrom.setDate(preset.getEffectiveDateFrom());
        // Each valid date is stored in the preset at once, apart from getPolicyPreset.
        dateFrom.addDatePickerListener(new SpiritDatePickerListener() {
            public void onValidDate(Date d) {
                PatientPolicyPreset.this.group.setEnableUpdate(true);
                PatientPolicyPreset.this.preset.setEffectiveDateFrom(d);
            }
        });

        dateTo = new PolicyDatePicker();
        dateTo.setEnabled(isPresetDateTimeEnabled);
        dateTo.setDate(preset.getEffectiveDateTo());
        dateTo.addDatePickerListener(new SpiritDatePickerListener() {
            public void onValidDate(Date d) {
                PatientPolicyPreset.this.group.setEnableUpdate(true);
                PatientPolicyPreset.this.preset.setEffectiveDateTo(d);
            }
        });

        this.setWidget(0, 0, is_policy_active);
        this.setWidget(0, 1, description);

        // The pickers are still created and wired when hidden, so the unchecking handler can reset
        // them.
        if (isPresetDateTimeVisible) {
            this.setWidget(1, 0, labelDateFrom);
            this.setWidget(1, 1, dateFrom);
            this.setWidget(2, 0, labelDateTo);
            this.setWidget(2, 1, dateTo);
        }

        this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        this.getCellFormatter().setWidth(0, 0, "100");

    }

    public void addPatientPolicyListener(PatientPolicySelectionListener listener) {
        this.listeners.add(listener);
    }

    public void removePatientPolicyListener(PatientPolicySelectionListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns the same preset object after bringing it in line with the widgets; when the visible
     * date range is invalid it throws before changing anything.
     */
    public com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset getPolicyPreset()
			throws InvalidPolicyDateRangeException {

        if (isDateTimeVisible) {
            isValidDateRange();
            this.preset.setEffectiveDateFrom(dateFrom.getDate());
            this.preset.setEffectiveDateTo(dateTo.getDate());
        }

        this.preset.setSelected(is_policy_active.getValue());
        return this.preset;
    }

    private void isValidDateRange()
			throws InvalidPolicyDateRangeException {

        // With both dates set, the end may not come before the start; equal dates pass because the
        // comparison is strict, and a range from the 10th to the 5th fails. An end without a start
        // also fails, while a start without an end passes. Each failure shows a warning prefixed
        // with the group's translated display name and then throws; the warning reads the language
        // field, which only a language callback sets.
        if (dateFrom.isValidDate() && dateTo.isValidDate()
                && dateTo.getDate().getTime() < dateFrom.getDate().getTime()) {
            new SpiritMessagePopup(true).showWarning(
            		this.language.getString(this.group.getDisplay()) + " "
                            + this.language.getString("policy.invalid.date.range"),
                    null);
            throw new InvalidPolicyDateRangeException("Invalid policy date range!");
        }

        // an end date without a start date is not allowed
        if (!dateFrom.isValidDate() && dateTo.isValidDate()) {
            new SpiritMessagePopup(true).showWarning(
            		this.language.getString(this.group.getDisplay()) + " "
                            + this.language.getString("policy.invalid.date.from"),
                    null);
            throw new InvalidPolicyDateRangeException("Invalid policy date range!");
        }
    }

    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
    		LanguageProperties mainLanguageProperties) {
        this.direction = direction;
        this.changeLanguage(mainLanguageProperties);
    }

    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
    		LanguageProperties mainLanguageProperties) {
        this.direction = direction;
        this.changeLanguage(mainLanguageProperties);
    }

    /**
     * Looks up the translation by policy set id first. When the lookup returns the id unchanged it
     * counts as untranslated, and the description text is looked up instead. Either way the
     * two-character sequence backslash-n becomes an HTML line break.
     */
    private void changeLanguage(LanguageProperties language) {

        this.language = language;

        if (preset == null) {
            return;
        }

        String translation = language.getString(this.preset.getPolicySetId());

        if (translation.equals(preset.getPolicySetId())) {

            translation = language.getString(this.preset.getDescription());
            description.setHTML(translation.replace("\\n", "<br>"));

        } else {
            description.setHTML(translation.replace("\\n", "<br>"));
        }

        // Direction follows the current language rather than being estimated from the text; the
        // estimator reads the field, so later callbacks change it too.
        description.setDirectionEstimator(new DirectionEstimator() {
            public HasDirection.Direction estimateDirection(String text) {
                return PatientPolicyPreset.this.direction;
            }
        });

        // The date pickers and labels are translated even when the date rows are hidden.
        dateFrom.onLanguageChange(null, this.direction, language);
        dateTo.onLanguageChange(null, this.direction, language);

        labelDateFrom.setText(language.getString("report.from"));
        labelDateTo.setText(language.getString("report.till"));
    }
}
