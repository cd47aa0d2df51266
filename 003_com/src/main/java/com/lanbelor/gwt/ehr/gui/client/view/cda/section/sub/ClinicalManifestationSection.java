/*
 * Builds an editable list of allergy reactions, each holding a problem concept, a manifested
 * reaction value and a free-text description. A form on the left and an overview table on the
 * right share one map that ties each table row id to its Reaction. The Add button reads the form
 * through getEntry, checks it with validateEntry, then has addEntry either append a row or replace
 * the row named by strEditId. The table's edit and remove buttons call back into onClick, which
 * loads a row into the form or deletes it. Language callbacks retranslate the labels, buttons,
 * table and comboboxes.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Reaction;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritInputPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClinicalManifestationSection extends SubSectionBase
  implements SpiritPushListener
{
  /**
   * Keys are the row ids returned by tblOverview.addEntry, so every table row has exactly one
   * Reaction here; HashMap order means getClinicalManifestationList need not follow the table's
   * row order.
   */
  private HashMap<String, Reaction> objClinicalManifestionMap = new HashMap();

  /**
   * Used both as the initial label text and as the lookup key that changeLanguage later swaps for
   * translated text.
   */
  private static String strLabelPrefix = "section.allergies.";
  /**
   * Marks the reaction field as required; validateEntry is what enforces it.
   */
  private static String strRequiredFlag = " *";
  /**
   * Empty means the next Add creates a new entry; otherwise it holds the row id being edited, set
   * by editEntry and cleared by clearComponents or by removing that row.
   */
  private String strEditId = "";

  private SpiritEntryTable tblOverview = null;
  private SpiritInputPanel pnlInputPanel = null;
  private Label lblProblem = null;
  private SValueSetComboConceptDescriptor cbxProblem = null;
  private Label lblReaction = null;
  private SValueSetComboValue cbxReaction = null;
  private Label lblDescription = null;
  private TextArea txtDescription = null;

  private HTML htmlValidation = null;
  private Button btnAdd = null;
  private Button btnClear = null;

  public ClinicalManifestationSection()
    throws Exception
  {
    super("section.allergies.clinical.manifestation");

    init();
  }

  /**
   * setData must follow init because it writes into tblOverview, which init creates.
   */
  public ClinicalManifestationSection(ArrayList<Reaction> objClinicalManifestationList)
    throws Exception
  {
    super("section.allergies.clinical.manifestation");

    init();

    setData(objClinicalManifestationList);
  }

  private void init()
    throws Exception
  {
    // Passing this as the listener is what routes the table's edit and remove buttons to onClick.
    this.tblOverview = new SpiritEntryTable(this, getTableHeader());

    this.pnlInputPanel = new SpiritInputPanel();

    this.lblProblem = new Label(strLabelPrefix + "problem");
    this.cbxProblem = FormsComboBoxUtilities.createProblemCombobox(false);

    this.lblReaction = new Label(strLabelPrefix + "manifested.reaction" + strRequiredFlag);
    this.cbxReaction = FormsComboBoxUtilities.createManifestedReactionCombobox(true);

    this.lblDescription = new Label(strLabelPrefix + "description");
    this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");

    this.htmlValidation = new HTML();
    this.htmlValidation.setStyleName("section-Validation");
    this.btnAdd = ComponentUtilities.createButton("button.add");
    this.btnAdd.addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        try
        {
          // Both buttons stay disabled during processing; each failure path re-enables them, and
          // on success clearComponents does.
          ClinicalManifestationSection.this.btnClear.setEnabled(false);
          ClinicalManifestationSection.this.btnAdd.setEnabled(false);

          Object objReaction = ClinicalManifestationSection.this.getEntry();

          if (ClinicalManifestationSection.this.validateEntry(objReaction))
          {
            boolean bolIsUpdate = false;

            // A non-empty edit id turns this Add into an in-place update of that row.
            if ((ClinicalManifestationSection.this.strEditId != null) && (!ClinicalManifestationSection.this.strEditId.equals(""))) {
              bolIsUpdate = true;
            }

            ClinicalManifestationSection.this.addEntry(objReaction, bolIsUpdate);
            // Also resets strEditId, so the following Add creates a new entry again.
            ClinicalManifestationSection.this.clearComponents();
          }
          else {
            ClinicalManifestationSection.this.btnClear.setEnabled(true);
            ClinicalManifestationSection.this.btnAdd.setEnabled(true);
          }
        }
        catch (Exception e) {
          e.printStackTrace();

          new SpiritMessagePopup(true).showError("Error adding entry for component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));

          ClinicalManifestationSection.this.btnClear.setEnabled(true);
          ClinicalManifestationSection.this.btnAdd.setEnabled(true);
        }
      }
    });
    this.btnClear = ComponentUtilities.createButton("button.clear");
    this.btnClear.addClickHandler(new ClickHandler()
    {
      public void onClick(ClickEvent event)
      {
        try
        {
          ClinicalManifestationSection.this.clearComponents();
        }
        catch (Exception e) {
          e.printStackTrace();

          new SpiritMessagePopup(true).showError("Error clearing component '" + getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
        }
      }
    });
    FlowPanel pnlButtonPanel = new FlowPanel();
    pnlButtonPanel.setStyleName("buttonPanel-right");
    pnlButtonPanel.add(this.btnAdd);
    pnlButtonPanel.add(this.btnClear);

    // Input panel floats left at 52% and the table floats right at 48%, placing them side by side.
    this.pnlInputPanel.getElement().getStyle().setFloat(Style.Float.LEFT);
    this.pnlInputPanel.setWidth("52%");
    add(this.pnlInputPanel);

    this.tblOverview.getElement().getStyle().setFloat(Style.Float.RIGHT);
    this.tblOverview.setWidth("48%");
    add(this.tblOverview);

    this.pnlInputPanel.add(this.lblProblem, this.cbxProblem);
    this.pnlInputPanel.add(this.lblReaction, this.cbxReaction);
    this.pnlInputPanel.add(this.lblDescription, this.txtDescription);
    // The validation message shares the last form row with the Add and Clear buttons.
    this.pnlInputPanel.add(this.htmlValidation, pnlButtonPanel);
  }

  /**
   * Appends without clearing existing rows, and keeps each Reaction's existing id; unlike addEntry
   * it assigns no new UUID.
   */
  public void setData(ArrayList<Reaction> objClinicalManifestationList)
    throws Exception
  {
    for (Reaction objReaction : objClinicalManifestationList) {
      String strID = this.tblOverview.addEntry(getTableEntry(objReaction));
      this.objClinicalManifestionMap.put(strID, objReaction);
    }
  }

  private List<String> getTableHeader()
    throws Exception
  {
    List objHeaderList = new ArrayList();

    objHeaderList.add(strLabelPrefix + "problem");
    objHeaderList.add(strLabelPrefix + "clinical.manifestation");
    objHeaderList.add(strLabelPrefix + "description");

    return objHeaderList;
  }

  /**
   * Produces the three cells in the same order as getTableHeader; a null reaction yields an empty
   * list.
   */
  private List<String> getTableEntry(Reaction objReaction)
    throws Exception
  {
    List objValueList = new ArrayList();

    if (objReaction != null) {
      objValueList.add(objReaction.getProblem() != null ? objReaction.getProblem().getDisplay() : "");
      // Shows the display text only when both the reaction and its inner value are non-null,
      // otherwise an empty cell.
      objValueList.add(objReaction.getReaction() != null ? objReaction.getReaction().getValue() != null ? objReaction.getReaction().getValue().getDisplay() : "" : "");

      // The description goes in unchanged, so a null description is passed to the table as null.
      objValueList.add(objReaction.getDescription());
    }

    return objValueList;
  }

  public List<Reaction> getClinicalManifestationList()
    throws Exception
  {
    // Returns a new list, so callers adding or removing items do not change the section's map.
    return new ArrayList(this.objClinicalManifestionMap.values());
  }

  /**
   * Builds a fresh Reaction on each call with no id; addEntry decides whether it gets a new UUID
   * or the edited entry's id.
   */
  protected Object getEntry()
    throws Exception
  {
    Reaction objReaction = new Reaction();

    objReaction.setDescription(this.txtDescription.getText());
    objReaction.setProblem((ConceptDescriptor)this.cbxProblem.selectedCustom());
    objReaction.setReaction((Value)this.cbxReaction.selectedCustom());

    return objReaction;
  }

  protected boolean validateEntry(Object object)
    throws Exception
  {
    boolean bolIsValid = true;
    String strValidationResult = "";
    // Anything that is not a Reaction, including null, is treated as having no reaction.
    Value objReaction = (object != null) && ((object instanceof Reaction)) ? ((Reaction)object).getReaction() : null;

    // For example, if nothing is picked in the reaction combobox the value is null or has no
    // value, so the message is shown and false is returned.
    if ((objReaction == null) || (!objReaction.hasValue()))
    {
      strValidationResult = strValidationResult + "&nbsp;&nbsp;&nbsp;* no manifested reaction <br/>";
      bolIsValid = false;
    }

    // Always overwrites the message area, so a passing entry clears any earlier message.
    this.htmlValidation.setHTML(strValidationResult);

    return bolIsValid;
  }

  protected void addEntry(Object object, boolean bolIsUpdate)
    throws Exception
  {
    if ((object != null) && ((object instanceof Reaction)))
    {
      Reaction objReaction = (Reaction)object;

      if (bolIsUpdate) {
        // Copying the stored entry's id keeps the Reaction's identity across edits; if no entry is
        // stored under strEditId the replacement keeps no id.
        Reaction objPrevious = (Reaction)this.objClinicalManifestionMap.get(this.strEditId);
        if (objPrevious != null) objReaction.setId(objPrevious.getId());
        this.tblOverview.updateEntry(this.strEditId, getTableEntry(objReaction));

        // Reuses the same key, so the table row and map stay paired after the update.
        this.objClinicalManifestionMap.put(this.strEditId, objReaction);
      } else {
        // New entries get an identifier built from randomUUID() before being shown.
        objReaction.setId(new Identifier(randomUUID()));

        String strId = this.tblOverview.addEntry(getTableEntry(objReaction));

        this.objClinicalManifestionMap.put(strId, objReaction);
      }
    }
    else
      throw new Exception("Error when try to add reaction.");
  }

  protected boolean editEntry(String strId)
    throws Exception
  {
    // Returns false for an unknown id, leaving the form as onClick cleared it and strEditId empty.
    Reaction objReaction = (Reaction)this.objClinicalManifestionMap.get(strId);

    if (objReaction != null) {
      this.cbxProblem.setSelectedCustom(objReaction.getProblem());
      this.cbxReaction.setSelectedCustom(objReaction.getReaction());

      this.txtDescription.setText(objReaction.getDescription());
      this.strEditId = strId;

      return true;
    }

    return false;
  }

  protected boolean removeEntry(String strId)
    throws Exception
  {
    // The map is changed only after the table confirms removal; an id the table rejects raises an
    // exception instead.
    boolean bolRemoved = this.tblOverview.removeEntry(strId);

    if (bolRemoved) {
      this.objClinicalManifestionMap.remove(strId);
      // Dropping the edit id stops a later Add from trying to update a row that no longer exists.
      if (strId.equals(this.strEditId)) this.strEditId = "";
      return bolRemoved;
    }

    throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
  }

  public boolean hasContent()
  {
    // Counts only stored entries; anything typed into the form but not added does not count.
    if (!this.objClinicalManifestionMap.isEmpty()) {
      return true;
    }

    return false;
  }

  /**
   * Clears combobox selections through their data providers, then empties the text and validation
   * message and leaves the form in create mode with both buttons enabled.
   */
  public void clearComponents()
    throws Exception
  {
    ((ValueSetDataProvider)(Object)this.cbxProblem.getDataProvider()).clearSelection();
    ((ValueSetDataProvider)(Object)this.cbxReaction.getDataProvider()).clearSelection();

    this.txtDescription.setText("");

    this.htmlValidation.setHTML("");
    this.strEditId = "";

    this.btnClear.setEnabled(true);
    this.btnAdd.setEnabled(true);
  }

  /**
   * Empties the table and map together so they stay paired, then resets the form.
   */
  public void reset()
    throws Exception
  {
    this.tblOverview.clearTable();
    this.objClinicalManifestionMap.clear();

    clearComponents();
  }

  public void onClick(SpiritTooltipPushButton objPushButton)
    throws Exception
  {
    // Only "remove" and "edit" are handled; any other action string raises an exception.
    String strButtonAction = objPushButton.getAction();

    if (strButtonAction.equals("remove")) {
      removeEntry(objPushButton.getId());
    } else if (strButtonAction.equals("edit")) {
      // Clearing first resets the validation message and buttons; editEntry then refills the
      // fields and sets strEditId.
      clearComponents();
      editEntry(objPushButton.getId());
    } else {
      throw new Exception("Button action '" + strButtonAction + "' is not supported.");
    }
  }

  /**
   * The reaction label gets the required marker appended again after translation, since the
   * translated text replaces the whole label.
   */
  protected void changeLanguage(LanguageProperties objLanguageProperties)
  {
    super.changeLanguage(objLanguageProperties);

    this.lblProblem.setText(objLanguageProperties.getString(strLabelPrefix + "problem"));
    this.lblReaction.setText(objLanguageProperties.getString(strLabelPrefix + "manifested.reaction") + strRequiredFlag);
    this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));

    this.btnAdd.setText(objLanguageProperties.getString("button.add"));
    this.btnClear.setText(objLanguageProperties.getString("button.clear"));
  }

  /**
   * On the first language delivery only the table and labels are updated; the comboboxes are
   * retranslated only in onLanguageChange.
   */
  public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
  {
    this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
    changeLanguage(objLanguageProperties);
  }

  public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
  {
    this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
    changeLanguage(objLanguageProperties);

    // The comboboxes receive the label text, so changeLanguage must run first for them to get the
    // translated label.
    this.cbxProblem.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblProblem.getText());
    this.cbxReaction.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), this.lblReaction.getText());
  }
}
