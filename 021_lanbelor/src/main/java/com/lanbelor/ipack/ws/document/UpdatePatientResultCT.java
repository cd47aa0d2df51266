package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds no fields. It exists so the patient schema has its own named result type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdatePatientResultCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class UpdatePatientResultCT extends AdapterResponseCT {

}
