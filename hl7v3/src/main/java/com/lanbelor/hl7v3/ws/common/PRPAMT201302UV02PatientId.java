package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlType;

/**
 * An identifier of a revised patient (PRPA_MT201302UV02.Patient.id).
 */
@XmlType(name = "PRPA_MT201302UV02.Patient.id")
public class PRPAMT201302UV02PatientId extends II {
}
