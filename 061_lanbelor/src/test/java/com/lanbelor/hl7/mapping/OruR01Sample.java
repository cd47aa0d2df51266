/*
 * Holds one fixed lab-result message in pipe-delimited form and a parser for it, shared by the
 * mapping tests. Those tests derive variants with String.replace on this text, and a replacement
 * whose target no longer matches leaves the message unchanged.
 */
package com.lanbelor.hl7.mapping;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.validation.impl.NoValidation;

/**
 * A small HL7 v2.5 ORU^R01 lab result (a lipid panel with one specimen), parsed with HAPI.
 */
public class OruR01Sample {

	/**
	 * Segments are joined by carriage returns, the segment separator. The padding pipes place the
	 * visit number in PV1-19: one pipe ends PV1-7 and eleven empty fields follow. The next 25
	 * pipes likewise place the admit time in PV1-44.
	 */
	public static final String ORU_R01 = String.join("\r",
			"MSH|^~\\&|LAB|HOSPITAL|EHR|CLINIC|20240315103000||ORU^R01^ORU_R01|MSG00001|P|2.5",
			"PID|1||123456^^^HOSP&1.2.3.4&ISO^MR||Doe^John^Q^Jr^Dr^PhD^L||19800101|M|||123 Main St^^Springfield^IL^62701^USA^H||^PRN^PH^^^555^1234567~^NET^Internet^john.doe@example.org|||M||ACC-9^^^&1.2.3.5",
			"PV1|1|I|WARD1^101^A^^^^BLDG1^2||||1234^Smith^Anna^^^Dr" + "|".repeat(12) + "V1001^^^&1.2.3.6" + "|".repeat(25) + "20240315070000",
			"ORC|RE|PLC-100^EHR^1.2.3.7|FIL-200^LAB^1.2.3.8||CM||||20240315090000|||5678^Brown^Bob",
			"OBR|1|PLC-100^EHR^1.2.3.7|FIL-200^LAB^1.2.3.8|24331-1^Lipid panel^LN|||20240315080000|||||||||5678^Brown^Bob||||||20240315103000|||F",
			"OBX|1|NM|2093-3^Cholesterol^LN||185|mg/dL^milligram per deciliter^UCUM|<200|N|||F|||20240315080000||9999^Lee^Kim",
			"NTE|1||Fasting sample",
			"OBX|2|ST|8251-1^Comment^LN||Hemolysed||||||F",
			"SPM|1|SPC-1&LAB&1.2.3.9||BLD^Blood^HL70487|||VENIP^Venipuncture^HL70488|LACF^Left antecubital fossa^HL70163||||2.5^mL|||||20240315080000|20240315083000",
			"");

	public static Message parse(String er7) throws HL7Exception {
		HapiContext context = new DefaultHapiContext();
		// Validation is switched off, so the sample and its edited variants parse even where a
		// field breaks the v2.5 rules.
		context.setValidationContext(new NoValidation());
		return context.getPipeParser().parse(er7);
	}
}
