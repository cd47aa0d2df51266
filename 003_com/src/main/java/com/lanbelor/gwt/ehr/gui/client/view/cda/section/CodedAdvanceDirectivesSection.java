/*
 * Shows advance directives as a fixed form: eight check boxes, each saying whether one procedure
 * is permitted, plus a free-text area for any other directive. Stored observations come in through
 * setSectionEntries, which matches each observation's type code to a check box or to the text
 * area. They go out through getEntryList, which builds one observation per check box, plus one for
 * the text, using the same code strings. The single-entry operations inherited from EntrySection
 * all throw. init must run before setSectionEntries or changeLanguage, because both use the
 * widgets it creates.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Section view bound to the CodedAdvanceDirectivesSection data object handed to EntrySection; the
 * SpiritPushListener callback it implements is refused by throwing.
 */
public class CodedAdvanceDirectivesSection extends EntrySection<Observation> implements SpiritPushListener {

    // LANGUAGE
    private static String strLabelPrefix = "section.coded.advanced.directives.";
    /**
     * Shared by all eight check boxes, both as their initial caption and as their translation key,
     * so every procedure row shows the same check-box text.
     */
    private static String strProcedurePermitted = strLabelPrefix + "procedure.permitted";
    
    // COMPONENTS
    private Label lblResuscitation;
    /**
     * Each procedure has a label and a check box; getEntryList passes the box's state to
     * FormsMapper.mapBLValue, and a checked box means the procedure is permitted.
     */
    private CheckBox ckbxResuscitation;
    private Label lblIntubation;
    private CheckBox ckbxIntubation;
    private Label lblIVFluidSupport;
    private CheckBox ckbxIVFluidSupport;
    private Label lblCPR;
    private CheckBox ckbxCPR;
    private Label lblAntibiotics;
    private CheckBox ckbxAntibiotics;
    private Label lblLifeSupport;
    private CheckBox ckbxLifeSupport;
    private Label lblTubeFeedings;
    private CheckBox ckbxTubeFeedings;
    private Label lblTransfusionOfBloodProduct;
    private CheckBox ckbxTransfusionOfBloodProduct;
    private Label lblOtherDirective;
    /**
     * Text for a directive not covered by the check boxes; it is stored as an observation comment,
     * not as an observation value.
     */
    private TextArea txtOtherDirective;
    /**
     * Styled with section-Validation; clearComponents empties its HTML.
     */
    private HTML htmlValidation;
    private Button btnClear;
    
    /**
     * Starts from a new, empty section data object, so after init the form shows the defaults set
     * by reset: every box checked and no other directive.
     */
    public CodedAdvanceDirectivesSection(boolean bolRequiredSection) throws Exception {
        super("section.coded.advanced.directives", bolRequiredSection, new com.lanbelor.cda.base.data.section.CodedAdvanceDirectivesSection());
        
        init();
        
        // Runs after init, so the widgets exist and hold their final values when the status is set
        // up.
        initSectionStatus();
    }

    /**
     * Builds the form around an existing section data object and loads that object's observations
     * into the widgets.
     */
    public CodedAdvanceDirectivesSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.CodedAdvanceDirectivesSection objCodedAdvanceDirectivesSection) throws Exception {
        super("section.coded.advanced.directives", bolRequiredSection, objCodedAdvanceDirectivesSection);
        
        // The entries are copied first, because init resets the section and empties its entry list.
        List<Observation> objObservationList = (objCodedAdvanceDirectivesSection.getEntryList() == null) ? null : new ArrayList<Observation>(objCodedAdvanceDirectivesSection.getEntryList());
        
        init();
        
        // Fills the widgets from the copy; a null or empty copy leaves the reset defaults in
        // place, because setSectionEntries returns early.
        setSectionEntries(objObservationList);
        
        initSectionStatus();
    }

    /**
     * Creates the widgets with their translation keys as provisional text, lays them out in the
     * section panel, and ends with reset, which clears the data object's entry list and checks
     * every box.
     */
    private void init() throws Exception {
        // Components
        lblResuscitation = new Label(strLabelPrefix + "resuscitation");
        ckbxResuscitation = new CheckBox(strProcedurePermitted);
        lblIntubation = new Label(strLabelPrefix + "intubation");
        ckbxIntubation = new CheckBox(strProcedurePermitted);
        lblIVFluidSupport = new Label(strLabelPrefix + "iv.fluid.support");
        ckbxIVFluidSupport = new CheckBox(strProcedurePermitted);
        lblCPR = new Label(strLabelPrefix + "cpr");
        ckbxCPR = new CheckBox(strProcedurePermitted);
        lblAntibiotics = new Label(strLabelPrefix + "antibiotics");
        ckbxAntibiotics = new CheckBox(strProcedurePermitted);
        lblLifeSupport = new Label(strLabelPrefix + "life.support");
        ckbxLifeSupport = new CheckBox(strProcedurePermitted);
        lblTubeFeedings = new Label(strLabelPrefix + "tube.feedings");
        ckbxTubeFeedings = new CheckBox(strProcedurePermitted);
        lblTransfusionOfBloodProduct = new Label(strLabelPrefix + "transfusion.blood.product");
        ckbxTransfusionOfBloodProduct = new CheckBox(strProcedurePermitted);
        lblOtherDirective = new Label(strLabelPrefix + "other.directive");
        // Built through ComponentUtilities with the same key its label uses.
        txtOtherDirective = ComponentUtilities.createTextArea(strLabelPrefix + "other.directive");

        htmlValidation = new HTML();
        htmlValidation.setStyleName("section-Validation");
        btnClear = ComponentUtilities.createButton("button.clear");
        // A GWT ClickHandler cannot throw checked exceptions, so errors from clearComponents are
        // caught here, printed, and shown in an error popup together with the stack trace.
        btnClear.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent objEvent) {
                try {
                    clearComponents();
                }
                catch (Exception objException) {
                    objException.printStackTrace();
                    new SpiritMessagePopup(true).showError("Error clearing component '" + CodedAdvanceDirectivesSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(objException));
                }
            }
        });

        FlowPanel pnlButtonPanel = new FlowPanel();
        pnlButtonPanel.setStyleName("buttonPanel-right");
        pnlButtonPanel.add(btnClear);

        // Layout
        pnlSection.addLeft(lblResuscitation, ckbxResuscitation);
        pnlSection.addRight(lblLifeSupport, ckbxLifeSupport);
        pnlSection.addLeft(lblIntubation, ckbxIntubation);
        pnlSection.addRight(lblTubeFeedings, ckbxTubeFeedings);
        pnlSection.addLeft(lblIVFluidSupport, ckbxIVFluidSupport);
        pnlSection.addRight(lblTransfusionOfBloodProduct, ckbxTransfusionOfBloodProduct);
        pnlSection.addLeft(lblCPR, ckbxCPR);
        pnlSection.addRight(lblAntibiotics, ckbxAntibiotics);
        pnlSection.addLeft(lblOtherDirective, txtOtherDirective);
        pnlSection.addRight(new FlowPanel());
        pnlSection.addLeft(htmlValidation);
        pnlSection.addRight(pnlButtonPanel);

        // Default values
        reset();
    }

    @Override
    public void setSectionEntries(List<Observation> objObservationList) throws Exception {
        // Returns before changeSectionStatus, so a null or empty list leaves both the widgets and
        // the status untouched.
        if ((objObservationList == null) || (objObservationList.isEmpty())) {
            return;
        }
        
        Value objValue = null;
        ConceptDescriptor objCode = null;
        for (Observation objObservation : objObservationList) {
            // A value is used only when the list has exactly one element; a missing list, or one
            // with zero or several values, gives null, and mapBLValue then receives that null.
            objValue = ((objObservation.getObservationValueList() == null) || (objObservation.getObservationValueList().size() != 1) ? null : (Value) objObservation.getObservationValueList().get(0));

            objCode = objObservation.getObservationType();
            // The observation type and its code must be non-null, or this comparison throws.
            if (objCode.getCode().equals("304251008")) {
                ckbxResuscitation.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("52765003")) {
                ckbxIntubation.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("225204009")) {
                ckbxIVFluidSupport.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("89666000")) {
                ckbxCPR.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("281789004")) {
                ckbxAntibiotics.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("78823007")) {
                ckbxLifeSupport.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("61420007")) {
                ckbxTubeFeedings.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("116859006")) {
                ckbxTransfusionOfBloodProduct.setChecked(FormsMapper.mapBLValue(objValue));
            }
            else if (objCode.getCode().equals("71388002")) {
                // The other-directive observation carries its text in the comment, so any value it
                // has is ignored.
                txtOtherDirective.setText(objObservation.getComment());
            }
        }

        // Updated once, after every observation has been applied.
        changeSectionStatus();
    }

    /**
     * This section is edited as one fixed form rather than entry by entry, so the single-entry
     * operations of EntrySection throw when called.
     */
    @Override
    protected Observation getEntry() throws Exception {
        // Not supported
        throw new Exception("'getEntry' is not supported...");
    }

    /**
     * Also refused; getEntryList builds the observations without calling any per-entry validation.
     */
    @Override
    public boolean validateEntry(Observation objObservation) throws Exception {
        throw new Exception("'validateEntry' is not supported..");
    }

    @Override
    protected void addEntry(Observation objObservation, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
        // Not supported
        throw new Exception("'addEntry' is not supported..");
    }

    @Override
    protected boolean editEntry(String strId) throws Exception {
        // Not supported
        throw new Exception("'editEntry' is not supported..");
    }

    @Override
    protected boolean removeEntry(String strId) throws Exception {
        // Not supported
        throw new Exception("'removeEntry' is not supported..");
    }

    /**
     * Reads the widgets and returns eight observations in a fixed order, one per check box, each
     * with one value from FormsMapper.mapBLValue. A ninth follows only when the trimmed
     * other-directive text is non-empty. Each type comes from FormsMapper.getCode for the
     * AdvanceDirectives scheme set, using the code string setSectionEntries matches on, so a saved
     * list can be read back into the same widgets.
     */
    @Override
    protected List<Entry> getEntryList() throws Exception {
        List<Entry> objObservationList = new ArrayList<Entry>();
        
        boolean bolResuscitation = ckbxResuscitation.getValue();
        boolean bolIntubation = ckbxIntubation.getValue();
        boolean bolIVFluidSupport = ckbxIVFluidSupport.getValue();
        boolean bolCPR = ckbxCPR.getValue();
        boolean bolAntibiotics = ckbxAntibiotics.getValue();
        boolean bolLifeSupport = ckbxLifeSupport.getValue();
        boolean bolTubeFeedings = ckbxTubeFeedings.getValue();
        boolean bolTransfusionOfBloodProduct = ckbxTransfusionOfBloodProduct.getValue();
        // Trimmed so that whitespace-only input counts as empty: for example, "   " becomes "" and
        // no ninth observation is added.
        String strOtherDirective = txtOtherDirective.getText().trim();

        Observation objResusciationObservation = new Observation();
        ConceptDescriptor objResusciationCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "304251008");
        objResusciationObservation.setObservationType(objResusciationCode);
        // Appends directly to the value list, so a new Observation must come with a non-null list.
        objResusciationObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolResuscitation));
        objObservationList.add(objResusciationObservation);

        Observation objIntubationObservation = new Observation();
        ConceptDescriptor objIntubationCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "52765003");
        objIntubationObservation.setObservationType(objIntubationCode);
        objIntubationObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolIntubation));
        objObservationList.add(objIntubationObservation);

        Observation objIVFluidSupportObservation = new Observation();
        ConceptDescriptor objIVFluidSupportCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "225204009");
        objIVFluidSupportObservation.setObservationType(objIVFluidSupportCode);
        objIVFluidSupportObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolIVFluidSupport));
        objObservationList.add(objIVFluidSupportObservation);

        Observation objCPRObservation = new Observation();
        ConceptDescriptor objCPRCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "89666000");
        objCPRObservation.setObservationType(objCPRCode);
        objCPRObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolCPR));
        objObservationList.add(objCPRObservation);

        Observation objAntibioticsObservation = new Observation();
        ConceptDescriptor objAntibioticsCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "281789004");
        objAntibioticsObservation.setObservationType(objAntibioticsCode);
        objAntibioticsObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolAntibiotics));
        objObservationList.add(objAntibioticsObservation);

        Observation objLifeSupportObservation = new Observation();
        ConceptDescriptor objLifeSupportCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "78823007");
        objLifeSupportObservation.setObservationType(objLifeSupportCode);
        objLifeSupportObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolLifeSupport));
        objObservationList.add(objLifeSupportObservation);

        Observation objTubeFeedingsObservation = new Observation();
        ConceptDescriptor objTubeFeedingsCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "61420007");
        objTubeFeedingsObservation.setObservationType(objTubeFeedingsCode);
        objTubeFeedingsObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolTubeFeedings));
        objObservationList.add(objTubeFeedingsObservation);

        Observation objTransfusionOfBloodProductObservation = new Observation();
        ConceptDescriptor objTransfusionOfBloodProductCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "116859006");
        objTransfusionOfBloodProductObservation.setObservationType(objTransfusionOfBloodProductCode);
        objTransfusionOfBloodProductObservation.getObservationValueList().add(FormsMapper.mapBLValue(bolTransfusionOfBloodProduct));
        objObservationList.add(objTransfusionOfBloodProductObservation);
        
        // The null test cannot fail after trim; only the empty-string test decides whether the
        // text is saved.
        if ((strOtherDirective != null) && (!strOtherDirective.equals(""))) {
            Observation objOtherDirectiveObservation = new Observation();
            ConceptDescriptor objOtherDirectiveCode = FormsMapper.getCode(SchemeSetDefinition.AdvanceDirectives, "71388002");
            objOtherDirectiveObservation.setObservationType(objOtherDirectiveCode);
            objOtherDirectiveObservation.setComment(strOtherDirective);
            objObservationList.add(objOtherDirectiveObservation);
        }
        
        return objObservationList;
    }

    /**
     * Restores the defaults, with every procedure permitted and no other directive. Unlike reset,
     * it leaves objSection's entry list alone, so the Clear button changes only the widgets.
     */
    @Override
    public void clearComponents() throws Exception {
        ckbxResuscitation.setChecked(true);
        ckbxIntubation.setChecked(true);
        ckbxIVFluidSupport.setChecked(true);
        ckbxCPR.setChecked(true);
        ckbxAntibiotics.setChecked(true);
        ckbxLifeSupport.setChecked(true);
        ckbxTubeFeedings.setChecked(true);
        ckbxTransfusionOfBloodProduct.setChecked(true);
        txtOtherDirective.setText("");
        
        htmlValidation.setHTML("");
        // Keeps Clear usable after it has been pressed.
        btnClear.setEnabled(true);
        
        changeSectionStatus();
    }

    @Override
    public void reset() throws Exception {
        if (objSection.getEntryList() != null) {
            objSection.getEntryList().clear();
        }

        clearComponents();
    }

    /**
     * Push-button callbacks are not handled by this section and throw.
     */
    public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
        throw new Exception("SpiritTooltipPushButton.onClick is not supported.");
    }

    /**
     * No context-menu actions exist here, so any selection only shows an error popup naming this
     * class.
     */
    @Override
    public void onStatusContextSelect(final String strItemValue) {
        new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
    }

    /**
     * Always reports content, which matches getEntryList: even with every box at its default it
     * returns the eight check-box observations.
     */
    @Override
    public boolean hasContent() {
        return true;
    }

    /**
     * The first language delivery is handled exactly like a later change.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        changeLanguage(objLanguageProperties);
    }

    @Override
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        changeLanguage(objLanguageProperties);
    }

    /**
     * Calls the base class first, then replaces the provisional key text set in init with
     * translations; all eight check boxes read the same strProcedurePermitted key, and the text
     * area's placeholder is not retranslated here.
     */
    @Override
    protected void changeLanguage(LanguageProperties objLanguageProperties) {
        super.changeLanguage(objLanguageProperties);
        
        lblResuscitation.setText(objLanguageProperties.getString(strLabelPrefix + "resuscitation"));
        lblIntubation.setText(objLanguageProperties.getString(strLabelPrefix + "intubation"));
        lblIVFluidSupport.setText(objLanguageProperties.getString(strLabelPrefix + "iv.fluid.support"));
        lblCPR.setText(objLanguageProperties.getString(strLabelPrefix + "cpr"));
        lblAntibiotics.setText(objLanguageProperties.getString(strLabelPrefix + "antibiotics"));
        lblLifeSupport.setText(objLanguageProperties.getString(strLabelPrefix + "life.support"));
        lblTubeFeedings.setText(objLanguageProperties.getString(strLabelPrefix + "tube.feedings"));
        lblTransfusionOfBloodProduct.setText(objLanguageProperties.getString(strLabelPrefix + "transfusion.blood.product"));
        lblOtherDirective.setText(objLanguageProperties.getString(strLabelPrefix + "other.directive"));

        ckbxResuscitation.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxIntubation.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxIVFluidSupport.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxCPR.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxAntibiotics.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxLifeSupport.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxTubeFeedings.setText(objLanguageProperties.getString(strProcedurePermitted));
        ckbxTransfusionOfBloodProduct.setText(objLanguageProperties.getString(strProcedurePermitted));
        
        btnClear.setText(objLanguageProperties.getString("button.clear"));
    }
}
