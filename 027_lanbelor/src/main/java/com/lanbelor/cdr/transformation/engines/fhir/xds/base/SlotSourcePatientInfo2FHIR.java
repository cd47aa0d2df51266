/*
 * Builds a FHIR Patient from a source patient ID and a list of slot strings, each an HL7 PID field
 * behind a prefix such as "PID-5|". The source ID becomes the first identifier. Each string is
 * then matched against the five prefixes, and the rest of it is parsed by the shared HL7Types
 * readers into identifiers, a name, a birth date, a gender or an address. Strings with no known
 * prefix are ignored.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.CXReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.HL7Types;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XADReader;
import com.lanbelor.cdr.transformation.engines.fhir.hl7.types.XPNReader;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.StringType;

public class SlotSourcePatientInfo2FHIR {
	
	private final static HL7Types hl7types = new HL7Types();
	private final static String prefix3 = new String("PID-3|");
	private final static String prefix5 = new String("PID-5|");
	private final static String prefix7 = new String("PID-7|");
	private final static String prefix8 = new String("PID-8|");
	private final static String prefix11 = new String("PID-11|");

	public Patient parse(XdsAndFhirResourceFactory fac,List<String> stringL, String sourcePatID) throws Exception {
		Patient pat = new Patient();
		pat.setId(BaseResource2JSONObject.createID(pat.getResourceType(),sourcePatID,-1));
		String value = null;
		// Keys are an identifier's ID joined to its assigning-authority OID. Only the source
		// patient ID is stored here; PID-3 entries are checked against it but are not added.
		HashMap<String, String> map = new HashMap<String, String>();
		
		// Adding Source Patient ID:
		if (sourcePatID != null){
			CXReader cx = hl7types.getAsCX(sourcePatID);
			Identifier ident = pat.addIdentifier();
			ident.setValue(cx.getID());
			ident.setSystem(cx.getAssigningAuthorityOID());
			ident.setUse(Identifier.IdentifierUse.USUAL);
			map.put(cx.getID()+cx.getAssigningAuthorityOID(), "");
		}
		
		for (String string : stringL) {
			CXReader cx = null;
			
			if (string==null)
				continue;
			
			// Add Patient Internal Identifiers
			if (string.startsWith(prefix3)){
				value = string.substring(prefix3.length());
				cx = hl7types.getAsCX(value);
				// A PID-3 entry whose ID and OID equal those of the source patient ID gives the
				// same key, so it is skipped rather than added twice.
				if (map.containsKey(cx.getID()+cx.getAssigningAuthorityOID()))
					continue;
				Identifier ident = pat.addIdentifier();
				ident.setValue(cx.getID());
				ident.setSystem(cx.getAssigningAuthorityOID());
				ident.setUse(Identifier.IdentifierUse.USUAL);
				continue;
			}
			
			// Patient name
			if (string.startsWith(prefix5)){
				value = string.substring(prefix5.length());
				XPNReader xpn = hl7types.getAsXPN(value);
				// Each PID-5 slot adds a further name, so repeated name slots give several
				// HumanName entries.
				HumanName newType = pat.addName().setFamily(xpn.getFamilyName());
				newType.addGiven(xpn.getGivenName());
				newType.addSuffix(xpn.getSuffix());
				newType.addPrefix(xpn.getPrefix());
				continue;
			}

			
			// Birth date
			if (string.startsWith(prefix7)){
				value = string.substring(prefix7.length());
				// A later PID-7 slot overwrites the birth date set by an earlier one.
				pat.setBirthDate(DateTimeUtil.createDate(value));
				continue;
			}
			
			if (string.startsWith(prefix8)){
				value = string.substring(prefix8.length());
				// Only "M" or "F", in either case, map to a definite gender. Anything else,
				// including an empty remainder, gives UNKNOWN, and a later PID-8 overwrites an
				// earlier one.
				if ("M".equalsIgnoreCase(value))
					pat.setGender(Enumerations.AdministrativeGender.MALE);
				else if ("F".equalsIgnoreCase(value))
					pat.setGender(Enumerations.AdministrativeGender.FEMALE);
				else
					pat.setGender(Enumerations.AdministrativeGender.UNKNOWN);
				continue;
			}
			
			// Patient address
			if (string.startsWith(prefix11)){
				value = string.substring(prefix11.length());
				XADReader xad = hl7types.getAsXAD(value);
				// Every PID-11 slot writes into the same first address. Postal code, city and
				// country are overwritten by later slots, while street names pile up as extra
				// lines.
				pat.getAddressFirstRep().setPostalCode(xad.getZipOrPostalCode());
				pat.getAddressFirstRep().setCity(xad.getCity());
				pat.getAddressFirstRep().setCountry(xad.getCountry());
				pat.getAddressFirstRep().getLine().add(new StringType(xad.getStreetName()));
				continue;
			}
			
		}
		
		return pat;
	}

}
