/*
 * Map of resource wrappers keyed by ebXML UUID; add keeps the first resource seen for each UUID,
 * so addAll keeps the earliest one in list order.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource;

import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;

import java.util.HashMap;
import java.util.List;

public class MyFHIRContainer extends HashMap<String,BaseFHIRResource<?>>
{
	private static final long serialVersionUID = 1L;

	public void add(BaseFHIRResource<?> value)
	{
		if(this.containsKey(value.getEbxmlUUID()))return;
		super.put(value.getEbxmlUUID(), value);		
	}
	public void addAll(List<BaseFHIRResource<?>> list)
	{
		for(BaseFHIRResource<?> e:list)
		{
			add(e);
		}
	}
}
