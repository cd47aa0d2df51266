/*
 * Reads and rewrites fields of one XDS document's metadata: it groups the reference-id list by
 * type code, appends a repository id to the unique id, and picks the single patient id whose root
 * lies in a given set of domains.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.common.xds.XDSMetadataPatientCreator;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static utility methods for reading and updating XDS document metadata.
 */
public class XdsDocumentUtils
{
	/**
	 * Returns an empty map when the list is missing or empty. For example, "A^^^^C" splits into
	 * five parts, so A joins the set for whatever type code RefIdListTypeCode.forCode("C") yields.
	 * "A^^^^" splits into one part, because split drops trailing empty strings, so it is skipped.
	 * Null entries and unknown codes are skipped too. Repeated ids under one type code collapse
	 * into one set entry.
	 */
	public static Map<RefIdListTypeCode, Set<String>> getRefIdListMap (XdsDoc doc) throws SException
	{
		Map<RefIdListTypeCode, Set<String>> ret = new HashMap<>();
		
		XdsValueStringList refIdList = XdsDoc.T_RefIdList.read(doc, false);
		
		if (refIdList == null || refIdList.value() == null || refIdList.value().size() <= 0)
		{
			return ret;
		}
		
		// Entries are "^"-separated; the id is the first component, the type code the fifth
		ret = refIdList.value()
					   .stream()
					   .filter(x -> x != null)
					   .map(x -> x.split("\\^"))
					   .filter(x -> x.length > 4)
					   .filter(x -> RefIdListTypeCode.forCode(x[4]) != null)
					   .collect(Collectors.groupingBy(x -> RefIdListTypeCode.forCode(x[4]),
					   								  Collectors.mapping(x -> x[0], Collectors.toSet())));		
		
		return ret;
	}
	
	public static void appendRepositoryUniqueId (XdsDoc doc, String repositoryUniqueId) throws Exception
	{
		if (doc == null || repositoryUniqueId == null)
		{
			return;
		}
		
		XdsValueString uniqueIdValue = XdsDoc.T_UniqueID.getXValue(doc);
		
		if (!uniqueIdValue.value().contains("@"))
		{
			String notificationValue = uniqueIdValue.value() + "@" + repositoryUniqueId; 
			uniqueIdValue.setValue(notificationValue);
		}
	}
	
	/**
	 * The patient is built from the document metadata. Only ids whose root is in sourceDomains are
	 * kept, and exactly one must remain, so zero or several matches both throw an Exception.
	 */
	public static II extractSourcePatientID (XdsDoc doc, Set<String> sourceDomains, STL stl) throws Exception
	{
		Patient patient = XDSMetadataPatientCreator.createPatient(doc, stl);
		
		stl.info("Extracting Source Id");

		List<II> sourceIds = patient.getId().stream()
								  		  .filter(x -> x != null && x.getRoot() != null && sourceDomains.contains(x.getRoot()))
								  		  .collect(Collectors.toList());
		
		if (sourceIds == null || sourceIds.size() == 0)
		{
			throw new Exception("No Patient Source Id found!");
		}
		
		if (sourceIds.size() > 1)
		{
			throw new Exception("More than ONE Patient Source Id found!");
		}
		
		return sourceIds.get(0);
	}
}
