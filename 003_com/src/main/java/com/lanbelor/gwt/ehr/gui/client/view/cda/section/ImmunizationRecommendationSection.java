/*
 * Builds and runs the GWT form section for immunization recommendations in a CDA document, with an
 * overview table above input widgets. Each table row id returned by tblOverview is the key to the
 * ImmunizationRecommendation shown in that row in objImmunizationRecMap, and that map is the data
 * the section reports through getEntryList and hasContent. The Add button runs getEntry, then
 * validateEntry, then addEntry, which creates a new row or, when strEditId is set, overwrites the
 * row being edited. Table push buttons come back through onClick, which routes "edit" to editEntry
 * (setting strEditId) and "remove" to removeEntry. Picking a status context item replaces every
 * entry with one read-only "no immunization" entry, and the language callbacks swap translated
 * text into labels, table, dose item and combo boxes.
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
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.ImmunizationRecommendation;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.section.ImmunizationRecommendationsSection;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritNumericItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImmunizationRecommendationSection extends EntrySection<ImmunizationRecommendation> implements SpiritPushListener
{
  /**
   * Labels are first created with raw keys built from this prefix, for example
   * "section.immunizations.dateFrom", and changeLanguage later replaces that text with the
   * translation of the same key.
   */
  private static String strLabelPrefix  = "section.immunizations.";
  /**
   * Appended only to the immunization label, the one field validateEntry treats as required.
   */
  private static String strRequiredFlag = " *";
  
  /**
   * Keyed by the row id the table hands out, so a row's edit or remove button id finds its entry
   * here; insertion via addEntry or setSectionEntries keeps the two in step.
   */
  private HashMap<String, ImmunizationRecommendation> objImmunizationRecMap = new HashMap<String, ImmunizationRecommendation>();
  /**
   * Row id of the entry currently loaded into the form; an empty string means the next Add creates
   * a new row instead of overwriting one.
   */
  private String                                      strEditId             = "";
  
  private SpiritEntryTable                 tblOverview;

  private Label                            lblImmunization;
  private SValueSetComboConceptDescriptor    cbxImmunization;

  private Label                            lblRouteOfAdministration;
  private SValueSetComboConceptDescriptor    cbxRouteOfAdministration;

  private Label                            lblApproachSiteCode;
  private SValueSetComboConceptDescriptor    cbxApproachSiteCode;
  
  private Label                            lblDoseQuantity;
  private SpiritNumericItem                 itmDoseQuantity;
  
  private Label                            lblDescription;
  private TextArea                         txtDescription;
  
  private Label                            lblDateFrom;
  private DateBox                          datDateFrom;
  
  private Label                            lblDateTo;
  private DateBox                          datDateTo;
  
  private HTML                             htmlValidation;
  
  private Button                            btnAdd;
  private Button                            btnClear;

  public ImmunizationRecommendationSection(boolean bolRequiredSection) throws Exception
  {
    // Starts from an empty ImmunizationRecommendationsSection; the status scheme set passed
    // afterwards is the same CDA UnknownMedicationCode set that onStatusContextSelect resolves
    // codes from.
    super("section.immunizations.recommendation", bolRequiredSection, new ImmunizationRecommendationsSection());
    init();
    
    initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);
  }

  public ImmunizationRecommendationSection(boolean bolRequiredSection, ImmunizationRecommendationsSection objImmunizationsSection) throws Exception
  {
    super("section.immunizations.recommendation", bolRequiredSection, objImmunizationsSection);
    init();
    // Runs after init because filling the rows needs tblOverview, which init creates.
    setSectionEntries(objImmunizationsSection.getEntryList());
    
    initSectionStatus(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode);
  }
  
  private void init() throws Exception
  {
    // The section itself is passed as the table's listener; its edit and remove buttons reach
    // onClick(SpiritTooltipPushButton) with an action string and the row id.
    tblOverview = new SpiritEntryTable(this, getTableHeader());
        
    lblImmunization = new Label(strLabelPrefix + "immunization" + strRequiredFlag);
    cbxImmunization = FormsComboBoxUtilities.createImmunizationCombobox(false);

    lblRouteOfAdministration = new Label(strLabelPrefix + "routeOfAdministration");
    cbxRouteOfAdministration = FormsComboBoxUtilities.createRouteOfAdministrationCombobox(false);
    
    lblApproachSiteCode = new Label(strLabelPrefix + "approachSite");
    cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);
    
    lblDoseQuantity = new Label(strLabelPrefix + "doseQuantity");
    itmDoseQuantity = new SpiritNumericItem(strLabelPrefix + "doseQuantity", false, SchemeSetDefinition.DoseQuantityUnits);
    
    lblDescription = new Label(strLabelPrefix + "description");
    txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
    
    lblDateFrom = new Label(strLabelPrefix + "dateFrom");
    datDateFrom = new DateBox();
    // Both date boxes take the mapper's date-time format; validateEntry later checks their typed
    // text through the same mapper.
    getDateTimeMapper().setDateTimeFormat(datDateFrom);
    
    lblDateTo = new Label(strLabelPrefix + "dateTo");
    datDateTo = new DateBox();
    getDateTimeMapper().setDateTimeFormat(datDateTo);
    
    htmlValidation = new HTML();
    htmlValidation.setStyleName("section-Validation");
    
    btnAdd = ComponentUtilities.createButton("button.add");
    // Both buttons are disabled while an Add is processed so a second click cannot add the entry
    // twice; they come back on through clearComponents after success, or directly after invalid
    // input or an exception.
    btnAdd.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent objEvent)
      {
        try
        {
          btnClear.setEnabled(false);
          btnAdd.setEnabled(false);
          
          ImmunizationRecommendation objImmunizations = getEntry();
          
          if (validateEntry(objImmunizations))
          {
            // A non-empty strEditId means the form was filled by editEntry, so the existing row is
            // overwritten rather than a new one appended.
            boolean bolIsUpdate = false;
            if (strEditId != null && !strEditId.equals(""))
            {
              bolIsUpdate = true;
            }
            
            // Entries added from the form always get an editable row; only onStatusContextSelect
            // adds read-only ones.
            addEntry(objImmunizations, bolIsUpdate, true);
            clearComponents();
          }
          else
          {
            btnClear.setEnabled(true);
            btnAdd.setEnabled(true);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
          btnClear.setEnabled(true);
          btnAdd.setEnabled(true);
        }
      }
    });
    
    btnClear = ComponentUtilities.createButton("button.clear");
    btnClear.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent objEvent)
      {
        try
        {
          clearComponents();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
        }
      }
    });
    
    FlowPanel pnlButtonPanel = new FlowPanel();
    pnlButtonPanel.setStyleName("buttonPanel-right");
    pnlButtonPanel.add(btnAdd);
    pnlButtonPanel.add(btnClear);

    // The table spans the center, then fields follow in left/right pairs: immunization with route,
    // approach site with dose, date from with date to, description alone, and last the validation
    // message beside the buttons.
    pnlSection.addCenter(tblOverview);
    
    pnlSection.addLeft(lblImmunization, cbxImmunization);
    pnlSection.addRight(lblRouteOfAdministration, cbxRouteOfAdministration);
    
    pnlSection.addLeft(lblApproachSiteCode, cbxApproachSiteCode);
    pnlSection.addRight(lblDoseQuantity, itmDoseQuantity); 
    
    pnlSection.addLeft(lblDateFrom, datDateFrom);
    pnlSection.addRight(lblDateTo, datDateTo);
    
    pnlSection.addLeft(lblDescription, txtDescription);
    
    pnlSection.addLeft(htmlValidation);
    pnlSection.addRight(pnlButtonPanel);
  }
  
  /**
   * The order here must match the value order built in getTableEntry: eight columns, with the
   * brand name second, directly after the immunization.
   */
  private List<String> getTableHeader() throws Exception
  {
    List<String> objHeaderList = new ArrayList<String>();
    
    objHeaderList.add(strLabelPrefix + "immunization");
    objHeaderList.add(strLabelPrefix + "brandname");
    objHeaderList.add(strLabelPrefix + "routeOfAdministration");
    objHeaderList.add(strLabelPrefix + "approachSite");
    objHeaderList.add(strLabelPrefix + "doseQuantity");
    objHeaderList.add(strLabelPrefix + "description");
    objHeaderList.add(strLabelPrefix + "dateFrom");
    objHeaderList.add(strLabelPrefix + "dateTo");
    
    return objHeaderList;
  }
  /**
   * Returns eight display strings in header order, or an empty list for a null entry. The first
   * two columns show the medication display and brand name when a medication with a value exists;
   * otherwise they show the no-immunization code's display and a blank; otherwise two blanks.
   */
  private List<String> getTableEntry(ImmunizationRecommendation objImmunization) throws Exception
  {
    List<String> objValueList = new ArrayList<String>();
    
    if (objImmunization != null)
    {
      if (objImmunization.getImmunization() != null && objImmunization.getImmunization().getMedication() != null &&
          objImmunization.getImmunization().getMedication().hasValue())
      {
        objValueList.add(objImmunization.getImmunization().getMedication().getDisplay());
        objValueList.add(objImmunization.getImmunization().getMedicationName());
      }
      else if (objImmunization.getNoImmunization() != null && objImmunization.getNoImmunization().hasValue())
      {
        objValueList.add(objImmunization.getNoImmunization().getDisplay());
        objValueList.add("");
      }
      else
      {
        objValueList.add("");
        objValueList.add("");
      }
      
      objValueList.add(objImmunization.getRouteOfAdministration() != null ? objImmunization.getRouteOfAdministration().getDisplay() : "");
      objValueList.add(objImmunization.getApproachSiteCode() != null ? objImmunization.getApproachSiteCode().getDisplay() : "");
      // The dose column joins the value display, a space and the unit display, so a value shown as
      // 0.5 with unit ml gives "0.5 ml".
      objValueList.add(objImmunization.getDoseQuantity() != null ? objImmunization.getDoseQuantity().getValue().getDisplay() + " " + objImmunization.getDoseQuantity().getUnit().getDisplay() : "");

      objValueList.add(objImmunization.getDescription() != null ? objImmunization.getDescription() : "");
      objValueList.add(getDateTimeMapper().formatDate(objImmunization.getEffectiveTime()));
      objValueList.add(getDateTimeMapper().formatDate(objImmunization.getEndTime()));
    }
    
    return objValueList;
  }

  @Override
  public void setSectionEntries(List<ImmunizationRecommendation> objImmunizationList) throws Exception
  {
    // A null or empty list adds nothing and leaves the section status unchanged; entries keep the
    // ids they arrive with, unlike addEntry, which assigns a fresh one.
    if ((objImmunizationList != null) && (!objImmunizationList.isEmpty()))
    {
      for (ImmunizationRecommendation objImmunization : objImmunizationList)
      {
        // Entries that carry a no-immunization code get read-only rows, matching how
        // onStatusContextSelect adds them.
        boolean bolIsEditable = isEditableEntry(objImmunization);
        
        String  strId = tblOverview.addEntry(getTableEntry(objImmunization), bolIsEditable);
        objImmunizationRecMap.put(strId, objImmunization);
      }
      
      // The status is recomputed once after all rows are in, not per entry.
      changeSectionStatus();
    }
  }
  
  private boolean isEditableEntry(ImmunizationRecommendation objImmunization) throws Exception
  {
    // Only an entry whose no-immunization code has a value is read-only; a null entry or an
    // ordinary recommendation counts as editable.
    if (objImmunization != null && objImmunization.getNoImmunization() != null && objImmunization.getNoImmunization().hasValue())
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  @Override
  protected ImmunizationRecommendation getEntry() throws Exception
  {
    // A new object is built from the current widget state on each call, so nothing is shared with
    // entries already stored in the map.
    ImmunizationRecommendation objImmunizations = new ImmunizationRecommendation();
    
    ConceptDescriptor          objMedicalProduct          = (ConceptDescriptor) cbxImmunization.selectedCustom();
    // The brand name is the "preferedDisplay" attribute of the Code selected in the immunization
    // combo's data provider, or null when there is no provider or no selection.
    String                     strBrandname               = (cbxImmunization.getDataProvider() != null && ((ValueSetDataProvider) cbxImmunization.getDataProvider()).selected() != null)   ? ((Code)((ValueSetDataProvider) cbxImmunization.getDataProvider()).selected()).getAttrVal("preferedDisplay") : null;
    
    ConceptDescriptor          objRouteOfAdministration   = (ConceptDescriptor) cbxRouteOfAdministration.selectedCustom();
    ConceptDescriptor          objApproachSiteCode        = (ConceptDescriptor) cbxApproachSiteCode.selectedCustom();
    
    Value                      objDoseQuantity            = itmDoseQuantity.getValue();
    String                     strDescription             = txtDescription.getText();
    
    Date                       objDateFrom                = datDateFrom.getValue();
    Date                       objDateTo                  = datDateTo.getValue();
    
    // A Product is always created, even with nothing selected, which is why validateEntry tests
    // hasValue and not just null.
    objImmunizations.setImmunization(new Product(objMedicalProduct, strBrandname));
    objImmunizations.setRouteOfAdministration(objRouteOfAdministration);
    objImmunizations.setApproachSiteCode(objApproachSiteCode);
    objImmunizations.setDoseQuantity(objDoseQuantity);
    objImmunizations.setDescription(strDescription);
    
    objImmunizations.setEffectiveTime(objDateFrom);
    objImmunizations.setEndTime(objDateTo);
    
    return objImmunizations;
  }  
  
  @Override
  public boolean validateEntry(ImmunizationRecommendation objImmunization) throws Exception
  {
    boolean bolIsValid           = true;
    String  strValidationResult  = "";
    
    // A missing immunization only marks its label with the invalid style; no message line is added
    // for it.
    if (objImmunization.getImmunization() == null || !objImmunization.getImmunization().hasValue())
    {
      lblImmunization.addStyleName("header6_invalid");
      bolIsValid = false;
    }
    else
    {
      lblImmunization.removeStyleName("header6_invalid");
    }
     
    boolean bolIsValidDateFrom = true;
    
    // The raw text box text is checked, not the parsed Date, because DateBox.getValue returns null
    // for text it cannot parse, which would otherwise pass as an empty date.
    if (!getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(), false))
    {
      lblDateFrom.addStyleName("header6_invalid");
      strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
      bolIsValid = false;
      bolIsValidDateFrom = false;
    }
    else
    {
      lblDateFrom.removeStyleName("header6_invalid");
    }
    
    boolean bolIsValidtDateTo = true;
    
    if (!getDateTimeMapper().validateDate(datDateTo.getTextBox().getText(), false))
    {
      lblDateTo.addStyleName("header6_invalid");
      strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
      bolIsValid = false;
      bolIsValidtDateTo = false;
    }
    else
    {
      lblDateTo.removeStyleName("header6_invalid");
    }
    
    // The range uses the parsed dates. On success a label is only cleared if its own format check
    // passed, so a date whose text was invalid keeps its mark even when the range is fine.
    if (!getDateTimeMapper().validateDateRange(objImmunization.getEffectiveTime(), objImmunization.getEndTime()))
    {
      lblDateFrom.addStyleName("header6_invalid");
      lblDateTo.addStyleName("header6_invalid");
      strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
      bolIsValid = false;
    }
    else
    {
      if (bolIsValidDateFrom) lblDateFrom.removeStyleName("header6_invalid");
      if (bolIsValidtDateTo)  lblDateTo.removeStyleName("header6_invalid");
    }
    
    // The dose item judges its own input; like the immunization, a failure here adds no message
    // text.
    if (!itmDoseQuantity.isValid())
    {
      lblDoseQuantity.addStyleName("header6_invalid");
      bolIsValid = false;
    }
    else
    {
      lblDoseQuantity.removeStyleName("header6_invalid");
    }
    
    // The message is replaced on every call, so an empty result wipes messages from an earlier
    // failed attempt.
    htmlValidation.setHTML(strValidationResult);
    return bolIsValid;
  }

  /**
   * Removes each of the four invalid marks validateEntry can set.
   */
  private void clearStyles() throws Exception
  {
    lblImmunization.removeStyleName("header6_invalid");
    
    lblDateFrom.removeStyleName("header6_invalid");
    lblDateTo.removeStyleName("header6_invalid");
    
    lblDoseQuantity.removeStyleName("header6_invalid");
  }

  @Override
  protected void addEntry(ImmunizationRecommendation objImmunization, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
  {
    if (bolIsUpdate)
    {
      // An update keeps the same row id and identifier and overwrites the map value under it.
      ImmunizationRecommendation objOldImmunization = objImmunizationRecMap.get(strEditId);
      // The entry from getEntry has no id yet, so the stored entry's identifier is carried over;
      // if nothing is stored under strEditId the id stays unset.
      if (objOldImmunization != null) objImmunization.setId(objOldImmunization.getId());
      tblOverview.updateEntry(strEditId, getTableEntry(objImmunization));
      objImmunizationRecMap.put(strEditId, objImmunization);
    }
    else
    {
      // New entries get a random UUID identifier.
      objImmunization.setId(new Identifier(randomUUID()));
      
      // The table decides the row id, and that id becomes the map key used later by edit and
      // remove.
      String strId = tblOverview.addEntry(getTableEntry(objImmunization), bolIsEditable);
      objImmunizationRecMap.put(strId, objImmunization);
    }
  }
  
  @Override
  protected boolean editEntry(String strId) throws Exception
  {
    // An unknown id returns false and leaves the form and strEditId unchanged; strEditId is only
    // set once the fields are filled.
    ImmunizationRecommendation objImmunizations = objImmunizationRecMap.get(strId);
    
    if (objImmunizations != null)
    {
      cbxImmunization.setSelectedCustom(objImmunizations.getImmunization() != null ? objImmunizations.getImmunization().getMedication() : null);
      cbxRouteOfAdministration.setSelectedCustom(objImmunizations.getRouteOfAdministration() != null ? objImmunizations.getRouteOfAdministration() : null);
      cbxApproachSiteCode.setSelectedCustom(objImmunizations.getApproachSiteCode() != null ? objImmunizations.getApproachSiteCode() : null);
      
      // The dose, description and dates are written back as stored, so a later Add rebuilds the
      // entry from them plus any changes.
      itmDoseQuantity.setValue(objImmunizations.getDoseQuantity());
      
      txtDescription.setText(objImmunizations.getDescription());
      
      datDateFrom.setValue(objImmunizations.getEffectiveTime());
      datDateTo.setValue(objImmunizations.getEndTime());
      
      strEditId = strId;
      
      return true;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  protected boolean removeEntry(String strId) throws Exception
  {
    // The table is changed first and the map only if that succeeded; otherwise an exception is
    // thrown and the map keeps the entry.
    boolean bolRemoved = tblOverview.removeEntry(strId);
    
    if (bolRemoved)
    {
      objImmunizationRecMap.remove(strId);
      // Removing the row that is being edited ends edit mode, so the next Add creates a new row
      // instead of updating a row that no longer exists.
      if (strId.equals(strEditId)) strEditId = "";
      changeSectionStatus();
      
      return bolRemoved;
    }
    else
    {
      throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
    }
  }

  @Override
  protected List<Entry> getEntryList() throws Exception
  {
    // Entries come out in HashMap iteration order, which need not match the order of the table
    // rows.
    return new ArrayList<Entry>(objImmunizationRecMap.values());
  }
  
  @Override
  public void clearComponents() throws Exception
  {
    ((ValueSetDataProvider) cbxImmunization.getDataProvider()).clearSelection();
    ((ValueSetDataProvider) cbxRouteOfAdministration.getDataProvider()).clearSelection();
    ((ValueSetDataProvider) cbxApproachSiteCode.getDataProvider()).clearSelection();
    
    // Resets the dose item and empties the text area so no value from a previous entry is carried
    // into the next one.
    itmDoseQuantity.reset();
    txtDescription.setText("");
    
    datDateFrom.setValue(null);
    datDateTo.setValue(null);
    
    htmlValidation.setHTML("");
    
    // Leaving edit mode here makes a following Add create a new row.
    strEditId = "";
    
    // Re-enables the buttons the Add handler disabled before a successful add.
    btnClear.setEnabled(true);
    btnAdd.setEnabled(true);
    
    // The status is recomputed before the invalid label styles are removed.
    changeSectionStatus();
    clearStyles();
  }
  
  @Override
  public void reset() throws Exception
  {
    // Clears the section object's own entry list as well as the table, the map and the form, so no
    // old entry remains in any of them.
    if (objSection.getEntryList() != null) objSection.getEntryList().clear();
    
    tblOverview.clearTable();
    objImmunizationRecMap.clear();
    clearComponents();
  }
  
  public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
  {
    // Only "remove" and "edit" are handled; any other action string throws.
    String strButtonAction = objPushButton.getAction();

    if (strButtonAction.equals("remove"))
    {
      removeEntry(objPushButton.getId());
    }
    else if (strButtonAction.equals("edit"))
    {
      // The form is cleared before loading so that strEditId is reset and fields are emptied even
      // if editEntry finds no entry for the id.
      clearComponents();
      editEntry(objPushButton.getId());
    }
    else
    {
      throw new Exception("Button action '" + strButtonAction + "' is not supported.");
    } 
  }
  
  @Override
  public void onStatusContextSelect(String strItemValue)
  {
    // A null selection is ignored.
    if (strItemValue != null)
    {
      try
      {
        ImmunizationRecommendation objMedication = new ImmunizationRecommendation();
        
        // Looks up the selected value in the CDA UnknownMedicationCode scheme set and converts
        // that code into the ConceptDescriptor stored as the no-immunization marker.
        objMedication.setNoImmunization((ConceptDescriptor) FormsMapper.codeConceptDescriptorConverter.toCustom(VSAccessClient.intance().geSchemeSetNN(CSDefinition.CDA, SchemeSetDefinition.UnknownMedicationCode).getCodeNN(strItemValue)));

        // All existing entries are removed first, so the marker is the only entry; it then gets a
        // fresh UUID and a read-only row because update and editable are both false.
        reset();
        addEntry(objMedication, false, false);

        changeSectionStatus();
      }
      catch (Throwable e)
      {
        // Throwable is caught so a failed lookup or conversion shows an error popup instead of
        // escaping from the callback.
        e.printStackTrace();
        new SpiritMessagePopup(true).showError("Error when try to set unknown entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
      }
    }
  }
  
  @Override
  public boolean hasContent()
  {
    // Any stored entry counts as content, including a lone no-immunization marker.
    if (!objImmunizationRecMap.isEmpty()) return true;
    
    return false;
  }

  public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
  {
    // The initial language call updates the dose item, the table and the labels; unlike
    // onLanguageChange it does not pass new text to the combo boxes.
    itmDoseQuantity.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
    tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
    
    changeLanguage(objLanguageProperties);
  }
  
  @Override
  public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
  {
    itmDoseQuantity.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
    tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
    
    changeLanguage(objLanguageProperties);
    
    // The combos are updated after changeLanguage because they read the label text, which by then
    // holds the new translation (for the immunization combo, including the required flag).
    cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblApproachSiteCode.getText());
    
    cbxImmunization.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblImmunization.getText());
    cbxRouteOfAdministration.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblRouteOfAdministration.getText());
  }
  
  @Override
  protected void changeLanguage(LanguageProperties objLanguageProperties)
  {
    super.changeLanguage(objLanguageProperties);

    // The required flag is appended again after translation, since the translated text replaces
    // the whole label.
    lblImmunization.setText(objLanguageProperties.getString(strLabelPrefix + "immunization") + strRequiredFlag);
    lblRouteOfAdministration.setText(objLanguageProperties.getString(strLabelPrefix + "routeOfAdministration"));
    
    lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSite"));
    
    lblDoseQuantity.setText(objLanguageProperties.getString(strLabelPrefix + "doseQuantity"));
    
    lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
    
    lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
    lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));

    btnAdd.setText(objLanguageProperties.getString("button.add"));
    btnClear.setText(objLanguageProperties.getString("button.clear"));
  }
}
