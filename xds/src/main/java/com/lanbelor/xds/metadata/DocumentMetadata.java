/*
 * Holds the submission metadata of one document entry as plain mutable fields, all null until set
 * except the custom slot map. Times are stored only as strings: each has a String setter that
 * stores its argument as given, a Calendar setter that formats through DateFormater, and a
 * Calendar getter that parses back, giving null for an unset or unparsable value. The multi-valued
 * code lists start as null and the add methods create them on first use. Unique ids for new
 * entries come from a random UUID turned into a 2.25 OID, a helper FolderMetadata also calls.
 */
package com.lanbelor.xds.metadata;

import com.lanbelor.xds.util.DateFormater;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The metadata of one XDS document entry (ebRIM ExtrinsicObject) as a document source submits it:
 * its attributes, its classifications (codes and authors), its slots and its external identifiers
 * (uniqueId, patientId). Times are kept as XDS DTM strings in UTC ("yyyyMMddHHmmss").
 */
public class DocumentMetadata implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String							uuid						= null;
	private String							uniqueID					= null;
	private String							patientID					= null;
	private String							name						= null;
	private String							description					= null;
	private IHEClassification				classCode					= null;
	private IHEClassification				typeCode					= null;
	private IHEClassification				formatCode					= null;
	private IHEClassification				healthcareFacilityCode		= null;
	private IHEClassification				practiceSettingCode			= null;
	private List<IHEClassification>			confidentialityCode			= null;
	private List<IHEClassification>			eventCode					= null;
	private List<AuthorMetadata>			author						= null;
	private String							legalAuthenticator			= null;
	private String							creationTime				= null;
	private String							serviceStartTime			= null;
	private String							serviceStopTime				= null;
	private String							languageCode				= null;
	private MimeType						mimeType					= null;
	private String							sourceRecordTargetID		= null;
	private List<String>					sourceRecordTargetInfo		= null;
	private List<String>					referenceIdList				= null;
	private String							parentDocumentID			= null;
	private String							parentDocumentRelationship	= null;
	/**
	 * The only field that starts non-null, so slot lookups and additions work on a fresh object
	 * without any setter call; setCustomSlotMap replaces the map itself, so later additions go
	 * into the very map the caller passed.
	 */
	private HashMap<String, List<String>>	customSlotMap				= new HashMap<String, List<String>>();

	public DocumentMetadata()
	{
	}

	/**
	 * @return the entryUUID (the ExtrinsicObject's id)
	 */
	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * @return the XDSDocumentEntry.uniqueId
	 */
	public String getUniqueID()
	{
		return uniqueID;
	}

	public void setUniqueID(String uniqueID)
	{
		this.uniqueID = uniqueID;
	}

	/**
	 * @return the XDSDocumentEntry.patientId (CX)
	 */
	public String getPatientID()
	{
		return patientID;
	}

	public void setPatientID(String patientID)
	{
		this.patientID = patientID;
	}

	/**
	 * @return the title
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the comments
	 */
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public IHEClassification getClassCode()
	{
		return classCode;
	}

	public void setClassCode(IHEClassification classCode)
	{
		this.classCode = classCode;
	}

	public IHEClassification getTypeCode()
	{
		return typeCode;
	}

	public void setTypeCode(IHEClassification typeCode)
	{
		this.typeCode = typeCode;
	}

	public IHEClassification getFormatCode()
	{
		return formatCode;
	}

	public void setFormatCode(IHEClassification formatCode)
	{
		this.formatCode = formatCode;
	}

	public IHEClassification getHealthcareFacilityCode()
	{
		return healthcareFacilityCode;
	}

	public void setHealthcareFacilityCode(IHEClassification healthcareFacilityCode)
	{
		this.healthcareFacilityCode = healthcareFacilityCode;
	}

	public IHEClassification getPracticeSettingCode()
	{
		return practiceSettingCode;
	}

	public void setPracticeSettingCode(IHEClassification practiceSettingCode)
	{
		this.practiceSettingCode = practiceSettingCode;
	}

	public List<IHEClassification> getConfidentialityCode()
	{
		return confidentialityCode;
	}

	public void setConfidentialityCode(List<IHEClassification> confidentialityCode)
	{
		this.confidentialityCode = confidentialityCode;
	}

	public void addConfidentialityCode(IHEClassification code)
	{
		// Creates the list on first use, so a caller may add codes without ever calling
		// setConfidentialityCode; once a list has been set, additions go into that same list
		// object.
		if(confidentialityCode == null)
			confidentialityCode = new ArrayList<IHEClassification>();
		confidentialityCode.add(code);
	}

	public List<IHEClassification> getEventCode()
	{
		return eventCode;
	}

	public void setEventCode(List<IHEClassification> eventCode)
	{
		this.eventCode = eventCode;
	}

	public void addEventCode(IHEClassification code)
	{
		// Same lazy creation as for confidentiality codes; a null from getEventCode means no code
		// was ever added or set.
		if(eventCode == null)
			eventCode = new ArrayList<IHEClassification>();
		eventCode.add(code);
	}

	/**
	 * @return the classifications without those whose code (nodeRepresentation) came before in
	 *         the list; the first of each code is kept, in order
	 */
	public List<IHEClassification> removeDuplicateNodeRepresentations(List<IHEClassification> classifications)
	{
		// Neither reads nor changes this object's fields: it builds a new list and leaves the
		// argument as it is, and a null argument ends in a NullPointerException at the loop.
		List<IHEClassification> ret = new ArrayList<IHEClassification>();
		List<String> codes = new ArrayList<String>();
		// Codes are compared with equals through List.contains, so each step scans the codes kept
		// so far; for codes A, B, A, C the result holds the A, B and C entries in that order and
		// drops the second A even if its display name or scheme differs.
		for(IHEClassification classification : classifications)
		{
			// A null code is matched like any other value, so only the first classification
			// without a code is kept.
			if(codes.contains(classification.getNodeRepresentation()))
				continue;
			codes.add(classification.getNodeRepresentation());
			ret.add(classification);
		}
		return ret;
	}

	public List<AuthorMetadata> getAuthor()
	{
		return author;
	}

	public void setAuthor(List<AuthorMetadata> author)
	{
		this.author = author;
	}

	/**
	 * @return the legal authenticator (XCN)
	 */
	public String getLegalAuthenticator()
	{
		return legalAuthenticator;
	}

	public void setLegalAuthenticator(String legalAuthenticator)
	{
		this.legalAuthenticator = legalAuthenticator;
	}

	/**
	 * @return the creationTime as XDS DTM
	 */
	public String getCreationTime()
	{
		return creationTime;
	}

	/**
	 * @return the creationTime, null when unset or no DTM
	 */
	public Calendar getCreationTimeCalendar()
	{
		// Goes through toCalendar, so an unset time and a string DateFormater cannot parse both
		// give null; getCreationTime still returns the stored string unchanged.
		return toCalendar(creationTime);
	}

	public void setCreationTime(String creationTime)
	{
		this.creationTime = creationTime;
	}

	public void setCreationTime(Calendar creationTime)
	{
		// A null Calendar clears the stored time rather than throwing, because toDTM passes null
		// through.
		this.creationTime = toDTM(creationTime);
	}

	public String getServiceStartTime()
	{
		return serviceStartTime;
	}

	public Calendar getServiceStartTimeCalendar()
	{
		return toCalendar(serviceStartTime);
	}

	public void setServiceStartTime(String serviceStartTime)
	{
		this.serviceStartTime = serviceStartTime;
	}

	public void setServiceStartTime(Calendar serviceStartTime)
	{
		this.serviceStartTime = toDTM(serviceStartTime);
	}

	public String getServiceStopTime()
	{
		return serviceStopTime;
	}

	public Calendar getServiceStopTimeCalendar()
	{
		return toCalendar(serviceStopTime);
	}

	public void setServiceStopTime(String serviceStopTime)
	{
		this.serviceStopTime = serviceStopTime;
	}

	public void setServiceStopTime(Calendar serviceStopTime)
	{
		this.serviceStopTime = toDTM(serviceStopTime);
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	public MimeType getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(MimeType mimeType)
	{
		this.mimeType = mimeType;
	}

	/**
	 * @return the sourcePatientId (CX)
	 */
	public String getSourceRecordTargetID()
	{
		return sourceRecordTargetID;
	}

	public void setSourceRecordTargetID(String sourceRecordTargetID)
	{
		this.sourceRecordTargetID = sourceRecordTargetID;
	}

	/**
	 * @return the sourcePatientInfo values ("PID-3|...", "PID-5|...", ...)
	 */
	public List<String> getSourceRecordTargetInfo()
	{
		return sourceRecordTargetInfo;
	}

	public void setSourceRecordTargetInfo(List<String> sourceRecordTargetInfo)
	{
		this.sourceRecordTargetInfo = sourceRecordTargetInfo;
	}

	/**
	 * @return the referenceIdList values (CXi)
	 */
	public List<String> getReferenceIdList()
	{
		return referenceIdList;
	}

	public void setReferenceIdList(List<String> referenceIdList)
	{
		this.referenceIdList = referenceIdList;
	}

	/**
	 * @return the id of the document this one relates to (the association's target)
	 */
	public String getParentDocumentID()
	{
		return parentDocumentID;
	}

	public void setParentDocumentID(String parentDocumentID)
	{
		this.parentDocumentID = parentDocumentID;
	}

	/**
	 * @return the association type to the parent document (RPLC, APND, XFRM, XFRM_RPLC, signs)
	 */
	public String getParentDocumentRelationship()
	{
		return parentDocumentRelationship;
	}

	public void setParentDocumentRelationship(String parentDocumentRelationship)
	{
		this.parentDocumentRelationship = parentDocumentRelationship;
	}

	/**
	 * @return the slots that are no XDS standard slots, by name
	 */
	public HashMap<String, List<String>> getCustomSlotMap()
	{
		return customSlotMap;
	}

	public void setCustomSlotMap(HashMap<String, List<String>> customSlotMap)
	{
		this.customSlotMap = customSlotMap;
	}

	/**
	 * The first value of the custom slot, null without one.
	 */
	public String getCustomSlotSingleValue(String name)
	{
		// Reads through the getter, so it sees whatever map setCustomSlotMap stored; an unknown
		// name and a name with an empty list both yield null.
		List<String> values = getCustomSlotMap().get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Adds a value to the custom slot of this name.
	 */
	public void addCustomSlot(String name, String value)
	{
		if(customSlotMap == null)
			customSlotMap = new HashMap<String, List<String>>();
		// computeIfAbsent creates the list the first time a name is used; values are appended in
		// call order and repeats are kept, so adding x twice under one name gives [x, x].
		customSlotMap.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
	}

	/**
	 * @return a new uniqueId: the OID "2.25.&lt;n&gt;" of a random UUID (ISO/IEC 9834-8)
	 */
	public String createUniqueID()
	{
		return newUniqueID();
	}

	protected static String newUniqueID()
	{
		// The UUID's string form without hyphens is 32 hex digits, read as an unsigned 128-bit
		// number and written in decimal; hex digits all zero but a final ff would give 2.25.255.
		// Each call draws a fresh random UUID, so repeated calls give different ids.
		return "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
	}

	protected static String toDTM(Calendar calendar)
	{
		// Keeps null as null, which lets the Calendar setters clear a time.
		return calendar == null ? null : DateFormater.formatDate(calendar);
	}

	protected static Calendar toCalendar(String dtm)
	{
		if(dtm == null)
			return null;
		try
		{
			// A ParseException is caught and turned into null below, so through the Calendar
			// getters a malformed stored string looks the same as a missing one; only the String
			// getters show the difference.
			return DateFormater.parseDate(dtm);
		}
		catch(ParseException e)
		{
			return null;
		}
	}

	@Override
	public String toString()
	{
		// Lists print through their own toString and unset fields as null; description, the
		// facility and practice setting codes, event codes, the service times and the custom slots
		// are left out of the text.
		return getClass().getSimpleName() + " [uuid=" + uuid + ", uniqueID=" + uniqueID + ", patientID=" + patientID + ", name=" + name
				+ ", classCode=" + classCode + ", typeCode=" + typeCode + ", formatCode=" + formatCode + ", confidentialityCode="
				+ confidentialityCode + ", creationTime=" + creationTime + ", mimeType=" + mimeType + ", author=" + author + "]";
	}
}
