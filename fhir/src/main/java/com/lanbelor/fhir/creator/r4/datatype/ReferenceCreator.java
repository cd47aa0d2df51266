package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.instance.model.api.IAnyResource;
import org.hl7.fhir.r4.model.Reference;

/**
 * Creates R4 References.
 */
public class ReferenceCreator
{
	/**
	 * A reference to this URL or relative reference ("Type/id").
	 */
	public static Reference createReference(String reference)
	{
		return new Reference(reference);
	}

	/**
	 * A reference to a resource as "Type/id" (the resource's id part).
	 */
	public static Reference createReference(IAnyResource resource)
	{
		return new Reference(resource.fhirType() + "/" + resource.getIdElement().getIdPart());
	}

	/**
	 * A reference to a resource ("Type/id") with this display.
	 */
	public static Reference createReference(IAnyResource resource, String display)
	{
		Reference r = createReference(resource);
		r.setDisplay(display);
		return r;
	}
}
