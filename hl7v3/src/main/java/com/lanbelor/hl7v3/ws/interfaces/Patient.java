package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;

/**
 * A patient of one of the HL7 v3 patient models (PRPA_MT2013xxUV02.Patient): what every model's
 * patient holds, so that extractors and mappers read any of them.
 */
public interface Patient {

	public List<II> getId();

	public CS getStatusCode();

	public IVLTS getEffectiveTime();

	public CE getVeryImportantPersonCode();

	public JAXBElement<? extends Person> getPatientPerson();
}
