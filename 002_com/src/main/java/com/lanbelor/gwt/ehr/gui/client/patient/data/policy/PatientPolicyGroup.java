/*
 * Shows one policy group as a grid of preset and template widgets and coordinates them. The
 * constructor builds one child widget per preset and per template from the group's lists. Each
 * preset reports checkbox selections back here so that presets that may not be combined can be
 * refused, and each template reports editor events, which are passed on to templates or to this
 * widget's own listeners. Language and direction arrive through the language callbacks, are kept
 * in fields, and are pushed down to the children. Children are walked with a small cursor kept in
 * fields, so only one walk can run at a time.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.exception.InvalidPolicyDateRangeException;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicyEditorListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicySelectionListener;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class PatientPolicyGroup extends Grid implements
        PatientPolicySelectionListener, PatientPolicyEditorListener, LanguageChangeListener {

    private PolicyGroup policy_group = null;
    private String group_name = null;
    /**
     * Header that toggles the inner grid; it is placed in the layout only when the group has a
     * non-empty display name.
     */
    private SpiritCollabsibleLabel collabsible_group = null;
    /**
     * Holds the children when the group is named, with column 0 as an indent and column 1 as the
     * widget. It stays null for an unnamed group, and then children go straight into this grid's
     * single column; every add and walk branches on this null check.
     */
    private Grid policy_grid = null;
    private List<PatientPolicyEditorListener> listeners = new ArrayList<PatientPolicyEditorListener>();
    /**
     * Last direction and language received. Both are null until a language callback arrives, so
     * templates added by the constructor receive nulls.
     */
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    public PatientPolicyGroup(PolicyGroup policy_group,
            boolean isPresetDateTimeVisible, boolean isPresetDateTimeEnabled) {

        // Starts with no rows; rows are added as the header and children are placed.
        super(0, 1);
        this.setCellPadding(0);
        this.setCellSpacing(0);

        this.policy_group = policy_group;

        this.group_name = policy_group.getDisplay();

        collabsible_group = new SpiritCollabsibleLabel(group_name) {
            public void onClick(ClickEvent event) {
                policy_grid.setVisible(!policy_grid.isVisible());
            }
        };

        if (group_name != null && group_name.length() != 0) {
            policy_grid = new Grid(0, 2);
            // Stays collapsed until the header is clicked.
            policy_grid.setVisible(false);

            this.resize(2, 1);
            this.setWidget(0, 0, collabsible_group);
            this.setWidget(1, 0, policy_grid);

        }

        ArrayList<PolicyPreset> policies = policy_group.getPolicyPresetList();
        ArrayList<PolicyTemplate> templates = policy_group.getPolicyTemplateList();

        for (PolicyPreset policy : policies) {
            this.addPolicyPreset(policy, isPresetDateTimeVisible, isPresetDateTimeEnabled);
        }

        for (PolicyTemplate template : templates) {
            this.addPolicySetTemplate(template);
        }
    }

    private void addPolicyPreset(PolicyPreset policy,
            boolean isPresetDateTimeVisible, boolean isPresetDateTimeEnabled) {

        PatientPolicyPreset pp = new PatientPolicyPreset(this.policy_group, policy,
                isPresetDateTimeVisible, isPresetDateTimeEnabled);

        // The group answers this preset's selection requests in onPolicySelection.
        pp.addPatientPolicyListener(this);

        // Each add grows the target grid by two rows and fills only the second, so children sit on
        // odd rows with blank rows between them: the first add on an empty grid resizes to 2 and
        // uses row 1, and the next resizes to 4 and uses row 3.
        if (policy_grid == null) {
            int rows = this.getRowCount();
            this.resize(rows + 2, 1);
            this.setWidget(rows + 1, 0, pp);
        } else {
            int rows = policy_grid.getRowCount();
            policy_grid.resize(rows + 2, 2);
            policy_grid.setWidget(rows + 1, 1, pp);
            // The narrow empty column 0 indents the child under the header.
            policy_grid.getCellFormatter().setWidth(rows + 1, 0, "20");
        }
    }

    private void addPolicySetTemplate(PolicyTemplate template) {

        PatientPolicyTemplate pp = new PatientPolicyTemplate(this.policy_group,
                template);

        pp.addPatientPolicyEditorListener(this);
        // Gives the new template whatever language and direction the group holds now; a preset
        // gets them only on the next language callback.
        pp.onLanguageChange(null, this.direction, this.language);

        if (policy_grid == null) {
            int rows = this.getRowCount();
            this.resize(rows + 2, 1);
            this.setWidget(rows + 1, 0, pp);
        } else {
            int rows = policy_grid.getRowCount();
            policy_grid.resize(rows + 2, 2);
            policy_grid.setWidget(rows + 1, 1, pp);
            policy_grid.getCellFormatter().setWidth(rows + 1, 0, "20");
        }
    }

    public void addPatientPolicyEditorListener(PatientPolicyEditorListener listener) {
        this.listeners.add(listener);
    }

    public void removePatientPolicyEditorListener(PatientPolicyEditorListener listener) {
        this.listeners.remove(listener);
    }

    public String getGroup() {
        return group_name;
    }

    /**
     * Decides whether the given preset may be selected. It returns false after showing a popup
     * naming a sibling when any sibling whose policy set id is in the given preset's
     * not-combinable list is already selected; a null or empty list allows selection at once. Each
     * sibling is read through getPolicyPreset, which validates its visible date range and copies
     * its widgets into it, so an invalid range in any sibling aborts with the exception.
     */
    public boolean onPolicySelection(com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset detail)
			throws InvalidPolicyDateRangeException {

        String[] not_combineable = detail.getNotCombinableWithArray();

        if (not_combineable == null || not_combineable.length == 0) {
            return true;
        }

        PatientPolicyGroup e = this.elements();

        while (e.hasMoreElements()) {

            PatientPolicyPreset pp = e.nextPolicyPreset();

            if (pp == null) {
                continue;
            }

            PolicyPreset policy_set = pp.getPolicyPreset();

            for (int i = 0; i < not_combineable.length; i++) {

                // A sibling blocks only if its id matches and its selected flag, just refreshed
                // from its checkbox, is set.
                if (not_combineable[i].equals(policy_set.getPolicySetId())
                        && policy_set.isSelected()) {

                    new SpiritMessagePopup(true).showInfo(
                            "policy.not.combinable",
                            new String[]{policy_set.getDescription().trim()}, null,
                            language, direction);
                    return false;
                }
            }
        }
        return true;
    }

    public void onFinish(PolicySet policy) {

        // Passes the finished policy set to every template in the group.
        PatientPolicyGroup e = this.elements();

        while (e.hasMoreElements()) {

            PatientPolicyTemplate ppt = e.nextPolicyTemplate();

            if (ppt == null) {
                continue;
            }

            ppt.onFinish(policy);
        }
    }

    /**
     * Cancelled edits are neither passed on nor acted on here.
     */
    public void onCancel(PolicySet policy) {
    }

    /**
     * Creation events are not handled here but relayed to the listeners registered through
     * addPatientPolicyEditorListener.
     */
    public void onCreate(PolicySet policy) {
        for (PatientPolicyEditorListener listener : this.listeners) {
            listener.onCreate(policy);
        }
    }

    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
    		LanguageProperties mainLanguageProperties) {
        this.direction = direction;
        this.changeLanguage(mainLanguageProperties);
    }

    public void onLanguageInitialRecieve(String selectedLanguageCode,
    		HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
        this.direction = direction;
        this.changeLanguage(mainLanguageProperties);
    }

    /**
     * Stores the language before walking, so templates added later receive it. It then notifies
     * presets in one walk and templates in a second, and each walk restarts the shared cursor
     * through elements().
     */
    private void changeLanguage(LanguageProperties language) {

        this.language = language;

        PatientPolicyGroup e = this.elements();

        while (e.hasMoreElements()) {

            PatientPolicyPreset pp = e.nextPolicyPreset();

            if (pp == null) {
                continue;
            }

            pp.onLanguageChange(null, this.direction, language);
        }

        PatientPolicyGroup template_enum = this.elements();

        while (template_enum.hasMoreElements()) {

            PatientPolicyTemplate pt = template_enum.nextPolicyTemplate();

            if (pt == null) {
                continue;
            }

            pt.onLanguageChange(null, this.direction, language);
        }
    }

    /**
     * Returns the group object given to the constructor; this method does not read the widgets
     * back into it.
     */
    public PolicyGroup getPolicyGroup() throws InvalidPolicyDateRangeException {
        return this.policy_group;
    }

    /**
     * Cursor state shared by the walk methods below: the next row to visit and the row count
     * captured when the walk started. Starting another walk before one ends resets both.
     */
    private int enumeration_counter = 0;
    private int elements = 0;

    /**
     * Starts a walk over whichever grid holds the children and returns this object to serve as the
     * enumerator. Rows added after this call are not visited until the next walk.
     */
    private PatientPolicyGroup elements() {
        enumeration_counter = 0;
        elements = 0;

        if (policy_grid == null) {
            elements = this.getRowCount();
        } else {
            elements = policy_grid.getRowCount();
        }

        return this;
    }

    private boolean hasMoreElements() {

        if (enumeration_counter < elements) {
            return true;
        }

        return false;
    }

    /**
     * Returns the widget in the current row if it is a preset, otherwise null, as for blank spacer
     * rows and templates. The cursor always advances, so callers skip nulls with continue rather
     * than stopping.
     */
    private PatientPolicyPreset nextPolicyPreset() {

        PatientPolicyPreset policy = null;

        if (policy_grid == null) {
            Widget w = this.getWidget(enumeration_counter, 0);

            if (w instanceof PatientPolicyPreset) {
                policy = (PatientPolicyPreset) w;
            }
        } else {
            Widget w = policy_grid.getWidget(enumeration_counter, 1);

            if (w instanceof PatientPolicyPreset) {
                policy = (PatientPolicyPreset) w;
            }
        }

        enumeration_counter++;
        return policy;
    }

    /**
     * Same walk step as nextPolicyPreset but matching templates, so a walk using one method skips
     * the other kind.
     */
    private PatientPolicyTemplate nextPolicyTemplate() {

        PatientPolicyTemplate policy = null;

        if (policy_grid == null) {
            Widget w = this.getWidget(enumeration_counter, 0);

            if (w instanceof PatientPolicyTemplate) {
                policy = (PatientPolicyTemplate) w;
            }
        } else {
            Widget w = policy_grid.getWidget(enumeration_counter, 1);

            if (w instanceof PatientPolicyTemplate) {
                policy = (PatientPolicyTemplate) w;
            }
        }

        enumeration_counter++;
        return policy;
    }
}
