/*
 * Builds one parenthesised, comma-separated list of quoted ebXML UUIDs, taken from the resources
 * of a given type, with each embedded single quote doubled. For example, UUIDs a and b'c give the
 * single element ('a','b''c'). It returns null when no resource of that type is present.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.Iterator;
import java.util.List;

public class QueryParamCreater {
	
	public QueryParamCreater() {
		super();
	}

	
	
	public String[] createEbxmlUUIDQueryParam(ResourceType resourcetype,List<BaseFHIRResource<?>> resultL,STL log) throws Exception {
		StringBuffer tmpS = new StringBuffer();
		Iterator<BaseFHIRResource<?>> AssocsIterator = resultL.iterator(); 
		while (AssocsIterator.hasNext()) {
			BaseFHIRResource<?> baseFHIRResource = (BaseFHIRResource<?>) AssocsIterator.next();
			if (baseFHIRResource.getResourceType() != resourcetype)
				continue;
			String ebxmlUID = baseFHIRResource.getEbxmlUUID();
			tmpS.append("'"+_quoteLiteral(ebxmlUID)+"',");
		}
		
		System.out.println("tmpS:"+tmpS);
		
		// Returning null here, rather than "()", lets callers tell that nothing matched.
		if (tmpS.length() == 0) return null;
		String tmp[]  = new String[1];
		// Drops the trailing comma that the loop appends after every entry.
		tmp[0] = "(" + tmpS.substring(0, tmpS.length() - 1) + ")";
		return tmp;
	}

	private static String _quoteLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

}
