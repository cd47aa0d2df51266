/*
 * A bordered panel that holds one PatientTreatmentList in a fixed 1024 by 400 cell. It passes
 * patient queries and language events on to that list. Before it passes on a language event, it
 * mirrors its own layout, but only when the direction differs from the one it has now.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.treatment;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientTreatmentView extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener
{
  private SpiritLayoutMirror mirror = null;
  private Grid gridTreatmentMain = null;
  private PatientTreatmentList gridTreatmentList = null;
  
  public PatientTreatmentView()
  {
    super("8", true);
    this.setStyleName("bg_patientsearch bg_ltr");
    this.mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
    
    gridTreatmentMain = new Grid(1,1);
    gridTreatmentMain.setCellSpacing(0);
    gridTreatmentMain.setCellPadding(0);
    // A fixed size, so the list's 1024-wide progress bar fits inside it.
    gridTreatmentMain.setSize("1024px", "400px");
    
    gridTreatmentList = new PatientTreatmentList();
    gridTreatmentMain.setWidget(0, 0, gridTreatmentList);
    gridTreatmentMain.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    
    setWidget(gridTreatmentMain);
  }
  
  public void queryTreatment(EhrPatientClientDto patient)
  {
    gridTreatmentList.queryTreatment(patient);
  }
  
  public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
  {
    mirror(direction);
    gridTreatmentList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
  }

  /**
   * Passes the event on as onLanguageChange, which the list handles the same way as its first
   * delivery.
   */
  public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
  {
    mirror(direction);
    gridTreatmentList.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
 }
  
  /**
   * The stored direction starts as LTR, so an LTR event does not mirror the layout. Mirroring runs
   * only when the direction changes, and each time it flips the panel in place.
   */
  private void mirror(HasDirection.Direction direction)
  {
    if(!mirror.getDirection().equals(direction))
    {
      mirror.setDirection(direction);
      mirror.mirror(this);
    }
  }

  public void onAuthorizationLoad(Authorization authorization) 
  {
  }
}
