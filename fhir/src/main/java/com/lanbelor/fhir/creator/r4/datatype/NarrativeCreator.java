package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Narrative;

/**
 * Creates R4 Narratives.
 */
public class NarrativeCreator
{
	/**
	 * A generated narrative of an XHTML div given as string; text without a div is put into one
	 * (escaped).
	 */
	public static Narrative createNarrativeDivAsString(String div)
	{
		Narrative n = new Narrative();
		n.setStatus(Narrative.NarrativeStatus.GENERATED);
		String d = div != null ? div.trim() : "";
		if (!d.startsWith("<div")) {
			d = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + d.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</div>";
		}
		n.setDivAsString(d);
		return n;
	}
}
