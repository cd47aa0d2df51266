/*
 * One row of the treatment list: a checkbox, the type picture from PatientTreatmentImage, and a
 * two-row grid with the translated type, the creation date and the translated status as a link
 * label. Entries whose status is "invalidated" hide their checkbox, so the user cannot check them.
 * PatientTreatmentList reads and clears the selection through the checkbox, and reads the wrapped
 * TreatmentData for sorting and invalidation.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.treatment;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.navigation.SpiritListEntryData;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class PatientTreatmentListEntry extends Grid
{
  /**
   * Created with LTR and not changed in this class, so setListEntrySelectionVisible takes its LTR
   * branches here.
   */
  private SpiritLayoutMirror mirror = null;
  private TreatmentData treatmentData = null;
  private CheckBox listEntryCheckbox = null;
  private PatientTreatmentImage treatmentImage = null;
  private TreatmentDataEntry rowData = null;
  
  /**
   * Two rows: the first holds the type and date, the second the status.
   */
  class TreatmentDataEntry extends SpiritListEntryData
  {
    public TreatmentDataEntry()
    {
      super(2, 1);
    }
  }
  
  /**
   * The checkbox must exist before createDataGrid runs, because that call may hide the checkbox.
   * The width of the first cell is then read back from the checkbox's visibility: 20 if shown, 1
   * if hidden.
   */
  public PatientTreatmentListEntry(TreatmentData treatmentData, LanguageProperties language)
  {
    super(1, 3);
    setCellPadding(0);
    setCellSpacing(0);
    setWidth("100%");
    this.mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
   
    this.treatmentData = treatmentData;
    
    this.listEntryCheckbox = new CheckBox();
    this.treatmentImage = new PatientTreatmentImage(treatmentData);
    this.rowData = createDataGrid(treatmentData, language);
 
    this.setWidget(0, 0, listEntryCheckbox);
    this.setWidget(0, 1, treatmentImage);
    this.setWidget(0, 2, rowData);
    
    this.getCellFormatter().setWidth(0, 0, isListEntrySelectionVisible() ? "20" : "1");
    this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
    this.getCellFormatter().setWidth(0, 1, "40");
    this.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
    this.setHeight("40");
  }
  
  private TreatmentDataEntry createDataGrid(TreatmentData treatmentData, LanguageProperties language)
  {
    TreatmentDataEntry dataGrid = new TreatmentDataEntry();
    
    Grid from = new Grid(1, 2);
    from.setCellPadding(0);
    from.setCellSpacing(0);
    from.setWidth("100%");
    from.setWidget(0, 0, createLabel(treatmentData.getType(), false, language));
    // The date label gets a null language, so the formatted date is shown as it is and not looked
    // up as a key.
    from.setWidget(0, 1, createLabel(EhrDateTimeFormater.formatDate(EhrDateTimeFormater.convertUTCtoClientTime(treatmentData.getCreationDate())), false, null));
    from.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
    
    dataGrid.setWidget(0, 0, from);
    dataGrid.setWidget(1, 0, createLabel(treatmentData.getStatus(), true, language));
    
    // Case-insensitive, so "Invalidated" also hides the checkbox. A null status throws here.
    if(treatmentData.getStatus().equalsIgnoreCase("invalidated"))
    {
      setListEntrySelectionVisible(false);
    }
    return dataGrid;
  }
  
  /**
   * With a language, the value is used as a key and replaced by its translation. With null, the
   * value is shown as it is.
   */
  private Label createLabel(String labelValue, boolean isLinkLabel, LanguageProperties language)
  {
    if(language != null)
    {
      labelValue = language.getString(labelValue);
    }
    Label label = null;
    if(isLinkLabel)
    {
      label= new SpiritLinkLabel(labelValue);
    }
    else
    {
      label = new Label(labelValue);
      label.setStyleName("label_normal");
    }
    return label;
  }
  
  public TreatmentData getTreatmentData()
  {
    return treatmentData;
  }

  /**
   * The row's own selected state is always set to false, whatever value the checkbox gets.
   */
  public void setListEntrySelected(boolean is_selected)
  {
    listEntryCheckbox.setValue(is_selected);
    rowData.setSelected(false);
  }
  
  public boolean isListEntrySelected()
  {
    // Only the checkbox value counts, so a hidden checkbox reads as unselected unless its value
    // was set in code.
    return listEntryCheckbox.getValue();
  }

  public boolean isListEntrySelectionVisible()
  {
    return listEntryCheckbox.isVisible();
  }

  /**
   * The checkbox cell is column 0 in LTR and column 2 otherwise. Showing the checkbox styles that
   * cell and gives it a width of 20; hiding it sets the width to 1.
   */
  public void setListEntrySelectionVisible(boolean is_list_entry_checkbox_visible)
  {
   if(is_list_entry_checkbox_visible)
    {
      this.listEntryCheckbox.setVisible(true);
      if(mirror.getDirection().equals(HasDirection.Direction.LTR))
      {
        this.getCellFormatter().setStyleName(0, 0, "title_bg_4 bg_title");
        this.getCellFormatter().setWidth(0, 0, "20");
      }
      else
      {
        this.getCellFormatter().setStyleName(0, 2, "title_bg_4 bg_title");
        this.getCellFormatter().setWidth(0, 2, "20");
      } 
    }
    else
    {
      this.listEntryCheckbox.setVisible(false);
      if(mirror.getDirection().equals(HasDirection.Direction.LTR))
      {
        this.getCellFormatter().removeStyleName(0, 0, "title_bg_4 bg_title");
        this.getCellFormatter().setWidth(0, 0, "1");
      }
      else
      {
        this.getCellFormatter().setStyleName(0, 2, "title_bg_4 bg_title");
        this.getCellFormatter().setWidth(0, 2, "1");
      } 
    }
  }
}
