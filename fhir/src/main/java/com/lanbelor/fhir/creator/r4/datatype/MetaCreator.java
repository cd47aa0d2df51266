package com.lanbelor.fhir.creator.r4.datatype;

import java.util.List;

import org.hl7.fhir.r4.model.Meta;

/**
 * Creates R4 Meta elements.
 */
public class MetaCreator
{
	/**
	 * A meta with these profiles, in order; null entries are skipped.
	 */
	public static Meta createMeta(List<String> profiles)
	{
		Meta meta = new Meta();
		if (profiles != null)
			for (String p : profiles)
				if (p != null) meta.addProfile(p);
		return meta;
	}
}
