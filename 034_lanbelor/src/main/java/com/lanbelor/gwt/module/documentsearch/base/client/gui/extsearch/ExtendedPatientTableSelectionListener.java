/*
 * Callback that receives the table, the source patient and the patient the user confirmed.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface ExtendedPatientTableSelectionListener
{
   void onSelection( ExtendedPatientTable extTable, EhrPatientClientDto sourcePatient, EhrPatientClientDto selectedPatient );
}
