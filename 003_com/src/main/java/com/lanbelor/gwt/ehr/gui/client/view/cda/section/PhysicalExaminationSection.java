/*
 * Builds the physical examination part of a GWT form, where each row is a subsection made of a
 * type picked from a value-set combo box and a free-text description. Add turns the form input
 * into a concrete Section subclass chosen by the selected code, validates it, and stores it both
 * as a row in the overview table and in a map keyed by the row ID the table returns. The table's
 * edit and remove buttons call back into onClick, and edit loads a row into the form and sets
 * strEditId so that the next Add updates that row instead of appending one. The map's values are
 * what getSubSectionList hands back, so table and map are always changed together. Language
 * callbacks replace the key strings used at construction with translated labels.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.section.PhysicalExaminationWithSubSection;
import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.level2.AbdomenSection;
import com.lanbelor.cda.base.data.section.level2.BreastSection;
import com.lanbelor.cda.base.data.section.level2.ChestWallSection;
import com.lanbelor.cda.base.data.section.level2.EarsNoseMouthThroatSection;
import com.lanbelor.cda.base.data.section.level2.EarsSection;
import com.lanbelor.cda.base.data.section.level2.EndocrineSystemSection;
import com.lanbelor.cda.base.data.section.level2.ExtremitiesSection;
import com.lanbelor.cda.base.data.section.level2.EyesSection;
import com.lanbelor.cda.base.data.section.level2.GeneralAppearanceSection;
import com.lanbelor.cda.base.data.section.level2.GenitaliaSection;
import com.lanbelor.cda.base.data.section.level2.HeadSection;
import com.lanbelor.cda.base.data.section.level2.HeartSection;
import com.lanbelor.cda.base.data.section.level2.IntegumentarySystemSection;
import com.lanbelor.cda.base.data.section.level2.LymphaticSystemSection;
import com.lanbelor.cda.base.data.section.level2.MouthThroatTeethSection;
import com.lanbelor.cda.base.data.section.level2.MusculoskeletalSystemSection;
import com.lanbelor.cda.base.data.section.level2.NeckSection;
import com.lanbelor.cda.base.data.section.level2.NeurologicSystemSection;
import com.lanbelor.cda.base.data.section.level2.NoseSection;
import com.lanbelor.cda.base.data.section.level2.RectumSection;
import com.lanbelor.cda.base.data.section.level2.RespiratorySystemSection;
import com.lanbelor.cda.base.data.section.level2.ThoraxLungsSection;
import com.lanbelor.cda.base.data.section.level2.VesselsSection;
import com.lanbelor.cda.base.data.section.level2.VisibleImplantedMedicalDevicesSection;
import com.lanbelor.cda.base.data.section.level2.VitalSignsSection;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("serial")
public class PhysicalExaminationSection extends SectionWithSubSection<Section> implements SpiritPushListener {

   /**
    * Key prefix for the language properties; labels are first created showing the raw key and get
    * translated text only when changeLanguage runs.
    */
   private static String strLabelPrefix = "section.physical.examination.";
   /**
    * Marks required fields; it is appended after translation, so it never takes part in a property
    * lookup.
    */
   private static String strRequiredFlag = " *";

   /**
    * Row ID from tblOverview to the Section shown in that row; every add, update and remove
    * touches both the table and this map so they stay in step.
    */
   private HashMap<String, Section> objSubSectionMap = new HashMap<String, Section>();
   private SpiritEntryTable tblOverview;
   private Label lblType;
   private SValueSetComboConceptDescriptor cbxType;
   private Label lblDescription;
   private TextArea txtDescription;
   private HTML htmlValidation;
   private Button btnAdd;
   private Button btnClear;

   /**
    * ID of the row loaded for editing; empty means the next Add creates a new row. clearComponents
    * resets it, and so does removing that same row.
    */
   private String strEditId = "";
   
   /**
    * Use this constructor when rendering the form with existing section data (CDA file selected for edit)
    * @param bolRequiredSection
    * @param objSection
    * @throws Exception
    */
   public PhysicalExaminationSection(boolean bolRequiredSection, PhysicalExaminationWithSubSection objSection) throws Exception {
      // The section passed here is kept by the superclass; reset later clears its sub-section
      // list.
      super("section.physical.examination", bolRequiredSection, objSection);
      // init GUI components and add them to the section
      init();

      // if the section (PhysicalExaminationWithSubSection) is not empty, set the subsections
      setSection(objSection.getSubSectionList());

      // Runs after setSection so the initial status already reflects any rows loaded from the
      // existing data.
      initSectionStatus();
   }
   
   // Use this constructor when rendering the form with no input data (no CDA file selected for edit)
   public PhysicalExaminationSection(boolean bolRequiredSection) throws Exception {
      // An empty PhysicalExaminationWithSubSection gives the superclass a section object to hold
      // even when no data is being edited.
      super("section.physical.examination", bolRequiredSection, new PhysicalExaminationWithSubSection());
      
      // init GUI components and add them to the section
      init();
      initSectionStatus();
   }

   /**
    * Must run before setSection or any language callback, since they all use the widgets created
    * here.
    */
   private void init() throws Exception {
      // Passing this as listener routes the table's edit and remove buttons to onClick.
      tblOverview = new SpiritEntryTable(this, getTableHeader());

      lblType = new Label(strLabelPrefix + "type" + strRequiredFlag);
      cbxType = FormsComboBoxUtilities.createPhysicalExaminationCombobox(false);
      lblDescription = new Label(strLabelPrefix + "description" + strRequiredFlag);
      txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description" + strRequiredFlag);
      htmlValidation = new HTML();
      htmlValidation.setStyleName("section-Validation");

      btnAdd = ComponentUtilities.createButton("button.add");
      // Both buttons are disabled first so a second click cannot add the same entry twice; they
      // come back on through clearComponents on success, or directly when validation fails or an
      // exception is thrown.
      btnAdd.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            try {
               btnClear.setEnabled(false);
               btnAdd.setEnabled(false);

               Section objSection = getEntry();
               if (validateEntry(objSection)) {
                  boolean bolIsUpdate = false;
                  // A non-empty strEditId means a row was loaded by editEntry, so the entry
                  // replaces it.
                  if (strEditId != null && !strEditId.equals("")) {
                     bolIsUpdate = true;
                  }

                  // The third argument makes a newly added row show its edit and remove buttons.
                  addEntry(objSection, bolIsUpdate, true);
                  // Resets the form, strEditId and button states after a successful add or update.
                  clearComponents();
               }
               else {
                  btnClear.setEnabled(true);
                  btnAdd.setEnabled(true);
               }
            }
            catch (Exception e) {
               e.printStackTrace();
               // Inside the anonymous handler, this refers to the ClickHandler, so the message
               // names the handler's class.
               new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
               btnClear.setEnabled(true);
               btnAdd.setEnabled(true);
            }
         }
      });
      btnClear = ComponentUtilities.createButton("button.clear");
      btnClear.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            try {
               clearComponents();
            }
            catch (Exception e) {
               e.printStackTrace();
               new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
            }
         }
      });
      FlowPanel pnlButtonPanel = new FlowPanel();
      pnlButtonPanel.setStyleName("buttonPanel-right");
      pnlButtonPanel.add(btnAdd);
      pnlButtonPanel.add(btnClear);

      // The table sits above the input fields; type and validation go left, description and
      // buttons go right.
      pnlSection.addCenter(tblOverview);
      pnlSection.addLeft(lblType, cbxType);
      pnlSection.addRight(lblDescription, txtDescription);
      pnlSection.addLeft(htmlValidation);
      pnlSection.addRight(pnlButtonPanel);
   }

   /**
    * Two columns, in the same order as the values from getTableEntry; the strings are language
    * keys.
    */
   private List<String> getTableHeader() throws Exception {
      List<String> objHeaderList = new ArrayList<String>();

      objHeaderList.add(strLabelPrefix + "type");
      objHeaderList.add(strLabelPrefix + "description");

      return objHeaderList;
   }

   /**
    * Returns the type display name and the narrative text, or an empty list for a null section.
    */
   private List<String> getTableEntry(Section objSection) throws Exception {
      List<String> objValueList = new ArrayList<String>();

      if (objSection != null) {
         /*
          * Resolve the section code to its full concept (incl. display name) via the value set
          */
         // STEP 1: check if the section has a code
         if (objSection.getCode() != null && objSection.getCode().getCode() != null && !objSection.getCode().getCode().equals("")) {

            // STEP 2: map the code with the VS SchemeSet for PhysicalExaminationSections
            try {
               // Replaces the section's own code with the concept found in the
               // PhysicalExaminationSections scheme set, so a section loaded with a bare code gets
               // its display name for the first column; the passed section is changed in place.
               objSection.setCode((ConceptDescriptor) FormsMapper.codeConceptDescriptorConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.PhysicalExaminationSections).getCodeNN(objSection.getCode().getCode())));
            } catch (CodeSystemException e) {
               // If mapping fails the error is logged and the section keeps its original code, so
               // the display shown may be whatever that code already held.
               e.printStackTrace();
               MainForm.getInstance().logger.severe("Unable to map code '" + objSection.getCode().getCode() + "' with SchemeSet '" + SchemeSetDefinition.PhysicalExaminationSections + "'. " + e.getMessage());
            }
         }
         
         // Assumes every subsection is a NarrativeTextSection, both for the display of its code
         // and for its text.
         objValueList.add(objSection.getCode().getDisplay());
         objValueList.add(((NarrativeTextSection) objSection).getNarrativeText());
      }

      return objValueList;
   }

   @Override
   public void setSection(List<Section> objSubSectionList) throws Exception {
      // A null or empty list adds no rows and leaves the section status untouched.
      if (objSubSectionList != null && !objSubSectionList.isEmpty()) {
         for (Section objSubSection : objSubSectionList) {
            // The table generates the row ID, which then becomes the map key.
            String strId = tblOverview.addEntry(getTableEntry(objSubSection));
            objSubSectionMap.put(strId, objSubSection);
         }

         changeSectionStatus();
      }
   }

   /**
    * Returns null when no type is selected, which validateEntry reports as missing input; the
    * description is read but not checked here.
    */
   protected Section getEntry() throws Exception {
      Section objEntry = null;
      ConceptDescriptor objCode = cbxType.selectedCustom();
      String strDescription = txtDescription.getText();

      if (objCode == null) {
         return objEntry;
      }

      // Each supported code string selects its own section subclass by exact equals comparison;
      // the chosen object then gets the selected code, the code's display as title, and the typed
      // text as narrative.
      if (objCode.getCode().equals("8716-3")) {
         objEntry = new VitalSignsSection();
      }
      else if (objCode.getCode().equals("10210-3")) {
         objEntry = new GeneralAppearanceSection();
      }
      else if (objCode.getCode().equals("TBD")) {
         objEntry = new VisibleImplantedMedicalDevicesSection();
      }
      else if (objCode.getCode().equals("10199-8")) {
         objEntry = new HeadSection();
      }
      else if (objCode.getCode().equals("10197-2")) {
         objEntry = new EyesSection();
      }
      else if (objCode.getCode().equals("11393-6")) {
         objEntry = new EarsNoseMouthThroatSection();
      }
      else if (objCode.getCode().equals("10195-6")) {
         objEntry = new EarsSection();
      }
      else if (objCode.getCode().equals("10203-8")) {
         objEntry = new NoseSection();
      }
      else if (objCode.getCode().equals("10201-2")) {
         objEntry = new MouthThroatTeethSection();
      }
      else if (objCode.getCode().equals("11411-6")) {
         objEntry = new NeckSection();
      }
      else if (objCode.getCode().equals("29307-6")) {
         objEntry = new EndocrineSystemSection();
      }
      else if (objCode.getCode().equals("10207-9")) {
         objEntry = new ThoraxLungsSection();
      }
      else if (objCode.getCode().equals("11392-8")) {
         objEntry = new ChestWallSection();
      }
      else if (objCode.getCode().equals("10193-1")) {
         objEntry = new BreastSection();
      }
      else if (objCode.getCode().equals("10200-4")) {
         objEntry = new HeartSection();
      }
      else if (objCode.getCode().equals("11412-4")) {
         objEntry = new RespiratorySystemSection();
      }
      else if (objCode.getCode().equals("10191-5")) {
         objEntry = new AbdomenSection();
      }
      else if (objCode.getCode().equals("11447-0")) {
         objEntry = new LymphaticSystemSection();
      }
      else if (objCode.getCode().equals("10208-7")) {
         objEntry = new VesselsSection();
      }
      else if (objCode.getCode().equals("11410-8")) {
         objEntry = new MusculoskeletalSystemSection();
      }
      else if (objCode.getCode().equals("10202-0")) {
         objEntry = new NeurologicSystemSection();
      }
      else if (objCode.getCode().equals("11400-9")) {
         objEntry = new GenitaliaSection();
      }
      else if (objCode.getCode().equals("10205-3")) {
         objEntry = new RectumSection();
      }
      else if (objCode.getCode().equals("10196-4")) {
         objEntry = new ExtremitiesSection();
      }
      else if (objCode.getCode().equals("29302-7")) {
         objEntry = new IntegumentarySystemSection();
      }

      ((NarrativeTextSection) objEntry).setCode(objCode);
      ((NarrativeTextSection) objEntry).setTitle(objCode.getDisplay());
      ((NarrativeTextSection) objEntry).setNarrativeText(strDescription);

      return objEntry;
   }

   /**
    * Both field checks always run, so type and description labels can be flagged invalid at the
    * same time; the returned flag is false if any check fails.
    */
   public boolean validateEntry(Section objSection) throws Exception {
      boolean bolIsValid = true;
      String strValidationResult = "";

      if (objSection == null) {
         // The message is only built for a null entry, indented with HTML spaces and taken from
         // the language properties.
         strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.no.input") + "<br/>";
         bolIsValid = false;
      }
      else {
         // A missing or empty code marks the type label with the invalid style; a good one removes
         // a style left from an earlier failed attempt.
         if (objSection.getCode() != null && objSection.getCode().hasValue()) {
            lblType.removeStyleName("header6_invalid");
         }
         else {
            lblType.addStyleName("header6_invalid");
            bolIsValid = false;
         }

         // Null and the empty string both count as no description.
         if (((NarrativeTextSection) objSection).getNarrativeText() != null && !((NarrativeTextSection) objSection).getNarrativeText().equals("")) {
            lblDescription.removeStyleName("header6_invalid");
         }
         else {
            lblDescription.addStyleName("header6_invalid");
            bolIsValid = false;
         }
      }

      // Always overwrites the previous message; when the entry is not null this sets an empty
      // string and clears it.
      htmlValidation.setHTML(strValidationResult);
      return bolIsValid;
   }

   /**
    * Undoes the invalid markers that validateEntry may have set on the two labels.
    */
   private void clearStyles() throws Exception {
      lblType.removeStyleName("header6_invalid");
      lblDescription.removeStyleName("header6_invalid");
   }

   /**
    * An update keeps the same row ID and overwrites both the table row and the map value; an add
    * gets a fresh ID from the table.
    */
   protected void addEntry(Section objSection, boolean bolIsUpdate, boolean bolIsEditable) throws Exception {
      if (bolIsUpdate) {
         tblOverview.updateEntry(strEditId, getTableEntry(objSection));
         objSubSectionMap.put(strEditId, objSection);
      }
      else {
         String strId = tblOverview.addEntry(getTableEntry(objSection), bolIsEditable);
         objSubSectionMap.put(strId, objSection);
      }
   }

   /**
    * Loads the stored section into the combo box and text area and remembers its ID; an unknown ID
    * returns false and leaves strEditId unchanged.
    */
   protected boolean editEntry(String strId) throws Exception {
      Section objSection = objSubSectionMap.get(strId);

      if (objSection != null) {
         ((ValueSetDataProvider) cbxType.getDataProvider()).setSelected(objSection.getCode().getCode());
         txtDescription.setText(((NarrativeTextSection) objSection).getNarrativeText());
         strEditId = strId;
         return true;
      }
      return false;
   }

   /**
    * The map entry is dropped only after the table confirms the row was removed; a failed removal
    * throws instead of returning false.
    */
   protected boolean removeEntry(String strId) throws Exception {
      boolean bolRemoved = tblOverview.removeEntry(strId);

      if (bolRemoved) {
         objSubSectionMap.remove(strId);
         // Without this, a following Add would try to update a row that no longer exists.
         if (strId.equals(strEditId)) strEditId = "";
         changeSectionStatus();
      }
      else {
         throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
      }

      return bolRemoved;
   }

   @Override
   protected List<Section> getSubSectionList() throws Exception {
      // Returns a new list each call, in HashMap iteration order, which is not necessarily the
      // order of rows in the table.
      return new ArrayList<Section>(objSubSectionMap.values());
   }

   /**
    * Besides emptying the inputs, this re-enables both buttons, recomputes the section status and
    * removes invalid markers.
    */
   @Override
   public void clearComponents() throws Exception {
      ((ValueSetDataProvider) cbxType.getDataProvider()).clearSelection();
      txtDescription.setText("");
      htmlValidation.setHTML("");
      strEditId = "";

      btnClear.setEnabled(true);
      btnAdd.setEnabled(true);

      changeSectionStatus();
      clearStyles();
   }

   @Override
   public void reset() throws Exception {
      if (objSection.getSubSectionList() != null) {
         objSection.getSubSectionList().clear();
      }
      tblOverview.clearTable();
      this.objSubSectionMap.clear();
      this.clearComponents();
   }

   /**
    * Edit clears the form first so leftover input, styles and strEditId from a previous edit do
    * not mix with the row being loaded; any action other than remove or edit throws.
    */
   public void onClick(SpiritTooltipPushButton objPushButton) throws Exception {
      String strButtonAction = objPushButton.getAction();

      if (strButtonAction.equals("remove")) {
         this.removeEntry(objPushButton.getId());
      }
      else if (strButtonAction.equals("edit")) {
         this.clearComponents();
         editEntry(objPushButton.getId());
      }
      else {
         throw new Exception("Button action '" + strButtonAction + "' is not supported.");
      }
   }

   @Override
   public void onStatusContextSelect(String strItemValue) {
      // Any context menu selection only shows an error popup; nothing else happens.
      new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
   }

   @Override
   public boolean hasContent() {
      // Content is judged only by stored rows; text typed but not yet added does not count.
      if (objSubSectionMap.isEmpty()) {
         return false;
      }
      return true;
   }

   /**
    * On the first language load only the table and this section's labels are translated; the combo
    * box is relabelled only in onLanguageChange.
    */
   public void onLanguageInitialRecieve(final String strSelectedLanguage, final HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
      // dispatch
      tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
      changeLanguage(objLanguageProperties);
   }

   @Override
   public void onLanguageChange(final String strSelectedLanguage, final HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
      // dispatch
      tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
      changeLanguage(objLanguageProperties);
      // Runs after changeLanguage so the combo box receives the translated type label, including
      // the required flag.
      cbxType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblType.getText());
   }

   @Override
   protected void changeLanguage(LanguageProperties objLanguageProperties) {
      // The superclass handles its own texts first; then the labels and buttons built from keys in
      // init get their translations.
      super.changeLanguage(objLanguageProperties);

      lblType.setText(objLanguageProperties.getString(strLabelPrefix + "type") + strRequiredFlag);
      lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description") + strRequiredFlag);

      btnAdd.setText(objLanguageProperties.getString("button.add"));
      btnClear.setText(objLanguageProperties.getString("button.clear"));
   }
}
