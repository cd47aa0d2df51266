/*
 * Patient identifier built on II that adds an ID type and a domain universal ID type, and converts
 * to and from an HL7 string of the form extension^^^name&root&type^idType.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import com.lanbelor.hl7v3.ws.common.II;

import java.util.StringTokenizer;

public class PatientID extends II {

	private String idType;
	private String domainUniversalIdType;
	
	public PatientID() {
		
	}
	
	public PatientID(String extension, String root, String domainUniversalIdType, String assigningAuthorityName, String idType) {
		this.extension = extension;
		this.root = root;
		this.domainUniversalIdType = domainUniversalIdType;
		this.assigningAuthorityName = assigningAuthorityName;
		this.idType = idType;
	}
	
	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getDomainUniversalIdType() {
		return domainUniversalIdType;
	}

	public void setDomainUniversalIdType(String domainUniversalIdType) {
		this.domainUniversalIdType = domainUniversalIdType;
	}

	/**
	 * Example: extension 123, name HOSP, root 1.2.3, type ISO and idType PI give
	 * 123^^^HOSP&1.2.3&ISO^PI; null parts become empty, and a null idType drops the trailing ^.
	 */
	public String toHL7String() {
		return (getExtension()!=null?getExtension():"") + "^^^" + (getAssigningAuthorityName()!=null?getAssigningAuthorityName():"") + "&" + (getRoot()!=null?getRoot():"") + "&" + (getDomainUniversalIdType()!=null?getDomainUniversalIdType():"") + (getIdType()!=null?"^" + getIdType():"");
	}

	public PatientID fromHL7String(String HL7String) {

		// The tokenizer also returns the delimiters, so each ^ token advances the field counter
		// and an empty field yields no value token. Only field 1 and the &-separated subfields of
		// field 4 are read, so other fields, including the ID type in field 5, are skipped and
		// unset parts keep their previous values.
		StringTokenizer tkn = new StringTokenizer(HL7String, "^", true);
		int field = 1;
		while(tkn.hasMoreTokens()) {

			String fieldValue = tkn.nextToken();
			if(fieldValue.startsWith("^"))
			{
				field ++;
				continue;
			}
			if(field == 1 && !fieldValue.startsWith("^")) setExtension(fieldValue);
			else if(field == 4 && !fieldValue.startsWith("^")) {
				StringTokenizer tkn2 = new StringTokenizer(fieldValue, "&", true);
				int subfield = 1;
				while(tkn2.hasMoreTokens())
				{
					String subfieldValue = tkn2.nextToken();
					if(subfieldValue.startsWith("&"))
					{
						subfield ++;
						continue;
					}

					if(subfield == 1 && !subfieldValue.startsWith("&")) setAssigningAuthorityName(subfieldValue);
					else if(subfield == 2 && !subfieldValue.startsWith("&")) setRoot(subfieldValue);
					else if(subfield == 3 && !subfieldValue.startsWith("&")) setDomainUniversalIdType(subfieldValue);
				}
			}
		}

		return this;
	}
	
	/**
	 * An ID is valid when it has an extension plus at least a name or a root; the type fields are
	 * not checked.
	 */
	public boolean isValid()
	{
		if(getExtension() == null)
		{
			return false;
		}
		if(getAssigningAuthorityName() == null && getRoot() == null)
		{
			return false;
		}
		return true;
	}
}
