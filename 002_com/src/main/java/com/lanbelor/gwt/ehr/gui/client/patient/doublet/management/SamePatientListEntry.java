/*
 * A patient list entry type for same-patient results that passes its layout, patient, indices and
 * label creator to PatientListEntry and adds no behaviour of its own.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.management;

import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class SamePatientListEntry extends PatientListEntry
{
  public SamePatientListEntry(PatientListEntryLayout layout, EhrPatientClientDto patientDto, int listIndex, int tableRowIndex, PatientDataLabelCreator patientDataLabelCreator)
  {
    super(layout, patientDto, listIndex, tableRowIndex, patientDataLabelCreator);
  }
}
