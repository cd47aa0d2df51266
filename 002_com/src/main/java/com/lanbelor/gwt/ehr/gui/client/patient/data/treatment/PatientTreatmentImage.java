/*
 * A one-cell grid that shows a treatment's kind only through a CSS style picked from its type
 * string, so the stylesheet supplies the picture.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.treatment;

import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;

public class PatientTreatmentImage extends Grid
{
  public PatientTreatmentImage(TreatmentData treatmentData)
  {
    super(1, 1);
    setCellPadding(0);
    setCellSpacing(0);
    createImage(treatmentData);
  }
  
  public void createImage(TreatmentData treatmentData)
  {
    // Exact, case-sensitive match. A type not listed here leaves no style set, and a null type
    // throws.
    if(treatmentData.getType().equals("urn:elga:trtypes:AmbulanterKontakt"))
    {
      setStyleName("treatmentOutpatient");
    }
    else if(treatmentData.getType().equals("urn:elga:trtypes:Aufnahme"))
    {
      setStyleName("treatmentAdmission");
    }
    else if(treatmentData.getType().equals("urn:elga:trtypes:Entlassung"))
    {
      setStyleName("treatmentDischarge");
    }
  }
}
