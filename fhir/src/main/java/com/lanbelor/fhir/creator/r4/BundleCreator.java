package com.lanbelor.fhir.creator.r4;

import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Resource;

/**
 * Creates R4 Bundles.
 */
public class BundleCreator
{
	/**
	 * A collection bundle of the resources.
	 */
	public static Bundle bundleCreator(List<IBaseResource> resources)
	{
		Bundle b = new Bundle();
		b.setType(Bundle.BundleType.COLLECTION);
		for (IBaseResource r : resources)
			b.addEntry().setResource((Resource) r);
		return b;
	}

	/**
	 * A transaction bundle storing each resource with this HTTP method (PUT: at "Type/id", POST: at
	 * "Type"); the full URL of an entry is the resource's "Type/id".
	 */
	public static Bundle transactionBundleByResourceCreator(List<IBaseResource> resources, String method)
	{
		Bundle b = new Bundle();
		b.setType(Bundle.BundleType.TRANSACTION);
		Bundle.HTTPVerb verb = Bundle.HTTPVerb.fromCode(method);
		for (IBaseResource r : resources)
		{
			Resource res = (Resource) r;
			String type = res.fhirType();
			String id = res.getIdElement().getIdPart();
			Bundle.BundleEntryComponent e = b.addEntry();
			e.setResource(res);
			if (id != null) e.setFullUrl(type + "/" + id);
			e.getRequest().setMethod(verb).setUrl(verb == Bundle.HTTPVerb.POST || id == null ? type : type + "/" + id);
		}
		return b;
	}

	/**
	 * A transaction bundle of requests (for example DELETE) on the referenced resources, the
	 * reference being the request URL; with unversioned a version in the reference
	 * ("Type/id/_history/v") is dropped, so the request acts on the resource itself.
	 */
	public static Bundle transactionBundleByReferenceCreator(List<IBaseReference> references, String method, boolean unversioned)
	{
		Bundle b = new Bundle();
		b.setType(Bundle.BundleType.TRANSACTION);
		Bundle.HTTPVerb verb = Bundle.HTTPVerb.fromCode(method);
		for (IBaseReference ref : references)
		{
			String url = ((Reference) ref).getReference();
			if (unversioned && url != null && url.contains("/_history/")) url = url.substring(0, url.indexOf("/_history/"));
			b.addEntry().getRequest().setMethod(verb).setUrl(url);
		}
		return b;
	}
}
