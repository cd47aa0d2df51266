/*
 * Groups a patient with its local id and, once XdsPidDetector.findXdsPID has run, the id used for
 * submission. The constructor sets only patient and local id; xdsId stays null until setXdsID is
 * called.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientHolder
{
  private EhrPatientClientDto patient = null;
  
  /**
   * Set by findXdsPID; under behaviour 0 it is the same value as localId.
   */
  private Hl7PatId xdsId = null;
  private Hl7PatId localId = null;
  
  public PatientHolder(EhrPatientClientDto patient, Hl7PatId localId)
  {
      this.setPatient(patient);
      this.setLocalID(localId);
  }
  
  public void setPatient(EhrPatientClientDto patient)
  {
    this.patient = patient;
  }
  
  public EhrPatientClientDto getPatient()
  {
    return patient;
  }
  
  public void setLocalID(Hl7PatId localId)
  {
    this.localId = localId;
  }
  
  public Hl7PatId getLocalID()
  {
    return localId;
  }
  
  public void setXdsID(Hl7PatId xdsId)
  {
    this.xdsId = xdsId;
  }
  
  public Hl7PatId getXdsID()
  {
    return xdsId;
  }
}
