package com.lanbelor.mdr.common.xds;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.message.ADT_A01;
import ca.uhn.hl7v2.model.v25.segment.PID;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractMapper;
import com.lanbelor.hl7v3.mapping.MappingException;
import com.lanbelor.hl7v3.mapping.v2v3.segments.PIDConverter;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.susi.hl7.v2.util.V2TerserUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

/**
 * Builds an HL7 v3 patient from XDS source patient metadata by filling a v2 PID segment and
 * converting it.
 */
public class XDSMetadataPatientCreator
{

	public static PRPAMT201301UV02Patient createPatient (XdsDoc doc, STL stl) throws Exception
	{
		stl.info(CommandUtils.currentTime () + ": Extracting Patient Info/Ids from the XDS Metadata");
		// First read the patient info slot and extract the attributes from this slot into a key/values structure.
		@SuppressWarnings("unchecked")
		List<String> patientInfo = (List <String>) XdsDoc.T_SourcePatientInfo.getXValue(doc).value();
		Hashtable<Integer, String> patientAttributes = XDSMetadataPatientCreator.extractKeyValuePairs(patientInfo);
		
		// After extracting the attributes from the patient info slot, read the cx id.  This id is the same as 
		// PID-3 in terms of content.  In case, the PID-3 is not available in the patient info slot, we will
		// use this id.  However, if we already have a PID-3 (extracted earlier from the patient info slot) inside
		// the list of attributes, we will add this cx id to it; duplicate ids are removed later.
		String patientId = (String) XdsDoc.T_SourcePatientId.getXValue(doc).value();
		
		if (patientId != null)
		{
			// "~" is the repetition separator set in MSH-2, so the cx id becomes one more PID-3
			// repetition, e.g. "a" and "b" give "a~b".
			if (patientAttributes.containsKey(3))
				patientAttributes.put(3, patientAttributes.get(3) + "~" + patientId);
			else
				patientAttributes.put(3, patientId);
		}
		
		stl.info(CommandUtils.currentTime () + ": The following Attributes were extracted: " + patientAttributes);
		stl.info(CommandUtils.currentTime () + ": Creating a v3 Patient out of the attributes!");
		
		PRPAMT201301UV02Patient patient = XDSMetadataPatientCreator.createPatient(patientAttributes);
		stl.info(CommandUtils.currentTime () + ": Removing Id Duplicates!");
		
		// Duplicates arise when the cx id is already among the PID-3 ids in the patient info slot.
		List<II> patientIDs = XDSMetadataPatientCreator.removeDuplicates (patient.getId());
		patient.getId().clear();
		patient.getId().addAll(patientIDs);
		
		return patient;
	}

	/**
	 *
	 * Keys are PID field numbers and values are the contents of these fields.
	 *
	 * */
	private static PRPAMT201301UV02Patient createPatient(Hashtable<Integer, String> patientAttributes) throws HL7Exception, MappingException
	{
		PRPAMT201301UV02Patient ret = null;

		if (patientAttributes != null)
		{
			RecordAddedPatientCreator patientCreator = new RecordAddedPatientCreator();
			ADT_A01 feed = new ADT_A01();

			// MSH-1 and MSH-2 set the separators the attribute values are written in, such as the
			// "~" joining PID-3 repetitions.
			Terser.set(feed.getMSH(), 1, 0, 1, 1, "|");
			Terser.set(feed.getMSH(), 2, 0, 1, 1, "^~\\&");

			PID pid = feed.getPID();

			// Hashtable order is unspecified. Each field is set on its own, so order does not
			// matter.
			for (Integer index : patientAttributes.keySet())
				V2TerserUtil.setField(pid, index, patientAttributes.get(index));

			PIDConverter.convertPID(pid, patientCreator, AbstractMapper.getDefaultMapperConfiguration());
			ret = (PRPAMT201301UV02Patient) patientCreator.getPatient();
		}

		return ret;
	}

	/**
	 * Each entry is a four-character prefix, a field number, "|" and the value, e.g.
	 * "PID-5|Doe^John" gives 5 -> "Doe^John". Null entries are skipped. A later entry for the same
	 * number is added as another repetition ("~"). An entry with no "|" or a non-numeric key throws.
	 */
	private static Hashtable<Integer, String> extractKeyValuePairs(List<String> patientInfo)
	{
		Hashtable<Integer, String> ret = new Hashtable<Integer, String>();

		if (patientInfo != null)
		{
			for (String string : patientInfo)
			{
				if (string != null)
				{
					String keyValue = string.substring(4);
					String key = keyValue.substring(0,keyValue.indexOf("|"));
					String value = keyValue.substring(keyValue.indexOf("|")+1, keyValue.length());
					Integer field = Integer.parseInt(key);
					ret.put(field, ret.containsKey(field) ? (ret.get(field) + "~" + value) : value);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Keeps the first occurrence of each id in its original order and drops nulls. Returns null
	 * for null input.
	 */
	private static <T extends II> List<II> removeDuplicates (List<T> ids)
	{
		List<II> ret = null;
		
		if (ids != null)
		{
			ret = new ArrayList <II> ();
			
			for (II id : ids)
			{
				if (id != null && !ret.stream().filter (x -> XDSMetadataPatientCreator.equals (x, id)).findAny().isPresent())
					ret.add (id);
			}
		}
		
		return ret;
	}
	
	/**
	 * Ids are equal when they have the same class, root and extension; other II fields are
	 * ignored. obj1 is never null here because removeDuplicates adds only non-null ids.
	 */
	private static boolean equals(II obj1, II obj2)
	{
        if (obj1 == obj2)
        	return true;
        
        if (obj2 == null)
        	return false;
        
        if (obj1.getClass () != obj2.getClass ())
        	return false;

        return (Objects.equals(obj1.getExtension(), obj2.getExtension()) && Objects.equals(obj1.getRoot(), obj2.getRoot()));
	}

}
