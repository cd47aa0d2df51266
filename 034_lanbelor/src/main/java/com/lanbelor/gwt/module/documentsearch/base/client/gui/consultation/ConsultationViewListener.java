/*
 * Callbacks for the consultation view's window state and submission; ConsultationRequest calls
 * onConsultationClose from cancel.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface ConsultationViewListener 
{
   public void onConsultationMaximize();
   public void onConsultationMinimize();
   public void onConsultationClose();
   public void onConsultationSubmit(EhrPatientClientDto selectedPatient);
}
