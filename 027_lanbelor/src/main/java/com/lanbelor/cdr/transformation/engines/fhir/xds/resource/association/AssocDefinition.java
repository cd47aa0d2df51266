/*
 * Supplies the resource definition for associations, which have no resource name, UUID or LID
 * system, identifiers or slot-modify methods of their own. Query parameter names pass through
 * unchanged.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association;

import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFhirDefinition;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.dstu3.model.Identifier;

public abstract class AssocDefinition extends BaseFhirDefinition<MyAssoc>
{
	public static final String AssocIDSystem="urn:ihe:iti:xds:2017:associd";
	public static final String AssocIDFieldName="identifier.value";
	public static final String AssocIDSystemFieldName="identifier.type.coding.code";
	private static final ArrayList EmptyList=new ArrayList();
	
	@Override
	protected String _getResourceName()
	{
		return null;
	}
	@Override
	protected String _getElementNameByQueryParameterName(String qname)
	{
		return qname;
	}
	@Override
	protected String _getUUIDSystem()
	{
		return null;
	}
	@Override
	protected String _getLIDSystem()
	{
		return null;
	}
	/**
	 * Since the assoc does not have an identifier
	 * it will return an empty list
	 */
	@Override
	protected List<Identifier> _getIdentifier(MyAssoc src)
	{
		// Every call returns the same shared raw list instance.
		return EmptyList;
	}
	
	@Override
	public Method getModifyMethodForSlotName(String slotName) throws Exception
	{
		// With no method returned here, AssocResource._updateEbxmlSlot only updates the slot and
		// invokes nothing afterwards.
		return null;
	}
}
