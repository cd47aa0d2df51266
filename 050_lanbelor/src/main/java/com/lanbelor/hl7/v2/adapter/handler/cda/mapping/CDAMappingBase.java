/*
 * Turns a parsed HL7 v2 message into the header-level values of a CDA document: document id,
 * effective time, locale, encoding, custodian organisation, authoring device, order references,
 * encompassing encounter and service event. The full constructors run doBaseMapping over MSH,
 * which fills the shared fields and the custodian OID, and then setPersonMapping, which needs that
 * OID. The later map* methods read those fields and store their results in the same object. Code
 * lookups use two configuration trees: objContentMap for plain key/value settings and
 * objCdaL1Mappings for named translation lists, with CdaUtilities value-set lookups as fallback.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.model.primitive.CommonTS;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.HealthcareFacility;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.Location;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.constant.EnumClassCode;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.constant.EnumTypeCode;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.translation.Translation;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Each instance holds the state of one message: the constructor reads MSH once, and later map*
 * calls overwrite objDocumentationOf and objEncompassingEncounter or append to
 * objInFulfillmentOfList.
 */
public class CDAMappingBase 
{
	//  Members
	protected CDAPersonMappingBase objPersonMapping;
	protected STL log;
	protected Message objHL7Msg;
	protected SegmentFinder objFinder;
	/**
	 * Custodian OID; after doBaseMapping it equals objCustodian.getOid(), and createIdentifier
	 * uses it as the last root fallback for order numbers.
	 */
	protected String strSendingFacilityOID;
	/**
	 * Key/value settings read through resolveCodeItem; doBaseMapping and setPersonMapping
	 * dereference it, so it must be non-null when they run.
	 */
	protected CodeObject objContentMap;
	/**
	 * Tree of named translation lists searched by resolveFromCdaL1Mapping; null turns that
	 * translation off and raw values are kept.
	 */
	protected CodeObject objCdaL1Mappings;
	/**
	 * Root OID given to ORC-2 and ORC-4 order numbers that carry no universal ID; null when
	 * neither a facility-specific nor a generic setting exists.
	 */
	protected String strDefaultPlacerOrderRootOID;
	/**
	 * Root OID given to ORC-3 order numbers without a universal ID, resolved the same way as the
	 * placer root.
	 */
	protected String strDefaultFillerOrderRootOID;
	/**
	 * Character set from MSH-18, else the configured encoding, else UTF-8; only doBaseMapping sets
	 * it.
	 */
	protected String strEncoding;
	protected String strCountryCode;
	/**
	 * Document id: the root is the document OID and the extension is the unique id chosen in
	 * doBaseMapping.
	 */
	protected Identifier objId;
	protected Date datEffectiveTime; //-- MSH-7
	protected String strLocale;
	protected String strLanguageCode;
	protected Device objAuthorDevice; //sending application = MSH-3
	protected IOrganization objCustodian; //sending facility = MSH-4
	/**
	 * Order references, one entry per ORC passed to mapORC2InFulfillmentOf that yields at least
	 * one order id.
	 */
	protected ArrayList<InFulfillmentOf> objInFulfillmentOfList;
	protected EncompassingEncounter objEncompassingEncounter;
	protected DocumentationOf objDocumentationOf;
	
	/**
	 * Trigger event taken from MSH-9 component 2, which performTriggerValidation classifies
	 * against configured lists.
	 */
	protected String strTrigger;

	//  Constructors
	public CDAMappingBase(STL log, Message objHL7Msg, CodeObject objContentMap, CodeObject objCdaL1Mappings) throws Exception
	{
		// Resets every field to a known default before any mapping runs, so values left unresolved
		// by doBaseMapping are null or empty rather than stale.
		this.log = log;
		this.objHL7Msg = objHL7Msg;
		objFinder = new SegmentFinder(objHL7Msg);
		strDefaultPlacerOrderRootOID = null;
		strDefaultFillerOrderRootOID = null;
		strSendingFacilityOID = null;
		this.objContentMap = objContentMap;
		this.objCdaL1Mappings = objCdaL1Mappings;
		strCountryCode = "";
		objId = null;
		datEffectiveTime = null;
		strLocale = "";
		strLanguageCode = "";
		objAuthorDevice = null; //-- MSH-3
		objCustodian = null; //-- MSH-4
		objInFulfillmentOfList = new ArrayList<>();
		objEncompassingEncounter = null;
		objDocumentationOf = null;
		strTrigger = "";
		// doBaseMapping fills strSendingFacilityOID from the custodian, and setPersonMapping on
		// the next line hands that OID to the person mapping, so the two calls cannot swap places.
		doBaseMapping();
		setPersonMapping();
	}

	public CDAMappingBase(STL log, Message objHL7Msg, CodeObject objContentMap) throws Exception
	{
		// Same as the four-argument constructor but without CdaL1 mappings, so
		// resolveFromCdaL1Mapping returns null and codes are looked up only through value sets or
		// taken raw.
		this.log = log;
		this.objHL7Msg = objHL7Msg;
		objFinder = new SegmentFinder(objHL7Msg);
		strDefaultPlacerOrderRootOID = null;
		strDefaultFillerOrderRootOID = null;
		strSendingFacilityOID = null;
		this.objContentMap = objContentMap;
		this.objCdaL1Mappings = null;
		strCountryCode = "";
		objId = null;
		datEffectiveTime = null;
		strLocale = "";
		strLanguageCode = "";
		objAuthorDevice = null; //-- MSH-3
		objCustodian = null; //-- MSH-4
		objInFulfillmentOfList = new ArrayList<>();
		objEncompassingEncounter = null;
		objDocumentationOf = null;
		strTrigger = "";
		doBaseMapping();
		setPersonMapping();
	}

	/**
	 * Reads nothing from the message: no MSH mapping runs, and objPersonMapping and objContentMap
	 * stay null, so mapDocumentationOf, mapPV12EncompassingEncounter and the getters built on
	 * resolveCodeItem need those set first.
	 */
	public CDAMappingBase(STL log, Message objHL7Msg)
	{
		this.log = log;
		this.objHL7Msg = objHL7Msg;
		this.objFinder = new SegmentFinder(objHL7Msg);
		strDefaultPlacerOrderRootOID = null;
		strDefaultFillerOrderRootOID = null;
		strSendingFacilityOID = null;
		objContentMap = null;
		this.objCdaL1Mappings = null;
		strCountryCode = "";
		objId = null;
		datEffectiveTime = null;
		strLocale = "";
		strLanguageCode = "";
		objAuthorDevice = null; //-- MSH-3
		objCustodian = null; //-- MSH-4
		objInFulfillmentOfList = new ArrayList<>();
		objEncompassingEncounter = null;
		objDocumentationOf = null;
		strTrigger = "";
	}
	
	/**
	 * Takes the header values ready-made instead of reading MSH; doBaseMapping is skipped, so
	 * strTrigger and strEncoding keep Java's default null and both order root OIDs stay null,
	 * which makes createIdentifier fall back to the given strSendingFacilityOID.
	 */
	public CDAMappingBase(STL log, Message objHL7Msg, CodeObject objContentMap, CodeObject objCdaL1Mappings, String strSendingFacilityOID, String strCountryCode, Identifier objId, Date datEffectiveTime, String strLocale, Device objAuthorDevice, IOrganization objCustodian, ArrayList<InFulfillmentOf> objInFulfillmentOfList, EncompassingEncounter objEncompassingEncounter) throws Exception {
		this.log = log;
		this.objHL7Msg = objHL7Msg;
		this.objFinder = new SegmentFinder(objHL7Msg);
		strDefaultPlacerOrderRootOID = null;
		strDefaultFillerOrderRootOID = null;
		this.strSendingFacilityOID = strSendingFacilityOID;
		this.objContentMap = objContentMap;
		this.objCdaL1Mappings = objCdaL1Mappings;
		this.strCountryCode = strCountryCode;
		this.objId = objId;
		this.datEffectiveTime = datEffectiveTime;
		this.strLocale = strLocale;
		// The language is derived from the given locale here, whereas doBaseMapping reads it from
		// MSH-19 first.
		this.strLanguageCode = Translation.getLanguageFromLocale(strLocale);
		this.objAuthorDevice = objAuthorDevice;
		this.objCustodian = objCustodian;
		this.objInFulfillmentOfList = objInFulfillmentOfList;
		this.objEncompassingEncounter = objEncompassingEncounter;
		this.objDocumentationOf = null;
		setPersonMapping();
	}

	//  Methods
	public String resolveCodeItem(CodeObject map, String key, String defaultValue) throws CodeSystemException
	{
		// Returns the found item's display text, or defaultValue when the map has no item for the
		// key; the map itself must not be null.
		CodeItem item = map.getCI(key);
		log.trace("Using key='" + key + "' found CodeItem =" + ((item != null) ? item : " 'null', returning defaultValue='" + defaultValue + "'"));
		if (item != null)
		{
			
			return item.getDisplay();
		} 
		else
		{
			return defaultValue;
		}		
	}

	public String resolveCodeItem(CodeObject map, String key) throws CodeSystemException
	{
		// Strict lookup: unlike the three-argument form there is no defaultValue, and a missing
		// key is handled by getCINotNull.
		CodeItem item = map.getCINotNull(key);
		return item.getDisplay();
	}

	public boolean resolveCodeItem(CodeObject map, String key, boolean defaultValue) throws CodeSystemException
	{
		// Reads the setting as text; only the exact string "true" gives true, so "TRUE" or "yes"
		// give false, and defaultValue applies only when the key is missing.
		String value = resolveCodeItem(map, key, null);
		if (value != null)
		{ 
			return value.equals("true");
		} 
		else
		{
			return defaultValue;
		}
	}

	protected void doBaseMapping() throws Exception
	{
		// Settles the header values in a fixed order: trigger, time, MSH-3 to MSH-6 identifiers,
		// order root OIDs, document id, country, language and locale, encoding, custodian, then
		// author device. The custodian must come before the author device because a device built
		// from MSH-3 uses the custodian OID as its root.
		String cnstMethod = "doBaseMapping: ";
		Segment objMSH = (Segment)objHL7Msg.get("MSH");
		strTrigger = Terser.get(objMSH, 9, 0, 2, 1);
		log.debug(cnstMethod + "Trigger=" + strTrigger);
		
		// MSH-7 message time becomes the effective time; mapDocumentationOf later uses it in place
		// of a missing admit date.
		datEffectiveTime = mapTS2Date(Terser.get(objMSH, 7, 0, 1, 1));
		
		//MSH-4 Sending facility
		String strSendingFacility = mapHD2ID(objMSH, 4, 0);
		//MSH-3 Sending application
		String strSendingApplication = mapHD2ID(objMSH, 3, 0);
		//MSH-5 Receiving application
		String strReceivingApplication = mapHD2ID(objMSH, 5, 0);
		//MSH-6 Receiving facility
		String strReceivingFacility = mapHD2ID(objMSH, 6, 0);
		// Each HD field was read from component 2 and only when that is null from component 1, so
		// an empty component 2 still wins over a filled component 1.
		log.debug(cnstMethod + "SendingFacility=" + strSendingFacility + ", SendingApplication=" + strSendingApplication + ", ReceivingFacility=" + strReceivingFacility + ", ReceivingApplication=" + strReceivingApplication);
		
		// A facility-specific key, formed by putting the MSH-4 value in front of the generic key,
		// overrides the generic one; the inner call supplies the generic value, or null, as the
		// default. Example: facility "F1" and generic key K look up "F1"+K first, then K.
		if ((strSendingFacility != null) && (!strSendingFacility.equals("")))
		{
			strDefaultPlacerOrderRootOID = resolveCodeItem(objContentMap, strSendingFacility + ContentMapKeySet.PlacerOrderOID.getKey(), 
					resolveCodeItem(objContentMap, ContentMapKeySet.PlacerOrderOID.getKey(), null));
			strDefaultFillerOrderRootOID = resolveCodeItem(objContentMap, strSendingFacility + ContentMapKeySet.FillerOrderOID.getKey(), 
					resolveCodeItem(objContentMap, ContentMapKeySet.FillerOrderOID.getKey(), null));
		} 
		else
		{
			strDefaultPlacerOrderRootOID = resolveCodeItem(objContentMap, ContentMapKeySet.PlacerOrderOID.getKey(), null);
			strDefaultFillerOrderRootOID = resolveCodeItem(objContentMap, ContentMapKeySet.FillerOrderOID.getKey(), null);
		}
		
		//Use MSH-10 (message id) for unique document id?
		boolean bolUseMessageIDAsUniqueID = resolveCodeItem(objContentMap, ContentMapKeySet.UseMessageIDAsUniqueID.getKey(), false);
		// The default unique id is the current time in milliseconds; MSH-10 replaces it only when
		// UseMessageIDAsUniqueID is exactly "true" and MSH-10 is non-empty.
		String strDocumentUniqueID = System.currentTimeMillis() + "";
		if (bolUseMessageIDAsUniqueID) 
		{
			strDocumentUniqueID = Terser.get(objMSH, 10, 0, 1, 1);
			if ((strDocumentUniqueID == null) || (strDocumentUniqueID.equals("")))
			{
				strDocumentUniqueID = System.currentTimeMillis() + "";
			}
		}
		
		// The document OID has three levels: facility-specific key, generic key, then a freshly
		// generated OID. The generated OID is computed as an argument before the lookup, even when
		// the setting exists.
		String strDocumentOID = null;
		if ((strSendingFacility != null) && (!strSendingFacility.equals("")))
		{
			strDocumentOID = resolveCodeItem(objContentMap, strSendingFacility + ContentMapKeySet.Document.getKey(), null);
		}
		if (strDocumentOID == null || strDocumentOID.equals("")) 
		{
			strDocumentOID = resolveCodeItem(objContentMap, ContentMapKeySet.Document.getKey(), CdaUtilities.generateOID());
		}
		
		objId = new Identifier(strDocumentOID, strDocumentUniqueID);
		log.debug(cnstMethod + "DocumentID=" + objId);
		// MSH-17 country and MSH-19 language are used only as a pair: if either is blank, each
		// blank one comes from configuration, and a non-blank one keeps its raw MSH value without
		// Translation mapping.
		strCountryCode = Terser.get(objMSH, 17, 0, 1, 1);
		strLanguageCode = Terser.get(objMSH, 19, 0, 1, 1);
		if (strCountryCode == null ||  strCountryCode.trim().length() == 0 ||
			strLanguageCode == null || strLanguageCode.trim().length() == 0) 
		{
			//Get values from resource file
			if (strCountryCode == null ||  strCountryCode.trim().length() == 0) 
			{
				strCountryCode = resolveCodeItem(objContentMap, ContentMapKeySet.Country.getKey()).toUpperCase();
			}
			if (strLanguageCode == null || strLanguageCode.trim().length() == 0) 
			{
				// The language is derived from the configured locale, so strLocale is set only on
				// this path; when only the country was blank, strLocale keeps its prior value and
				// the check below fills it.
				strLocale = resolveCodeItem(objContentMap, ContentMapKeySet.Locale.getKey());
				strLanguageCode = Translation.getLanguageFromLocale(strLocale);
			}
			log.debug(cnstMethod + "CountryCode=" + strCountryCode + ", LanguageCode=" + strLanguageCode);
		} else 
		{
			log.debug(cnstMethod + "CountryCode=" + strCountryCode + ", LanguageCode=" + strLanguageCode);
			// Both values present: the country is normalised through Translation and upper-cased,
			// then combined with the language to build the locale.
			strCountryCode = Translation.mapCountry(strCountryCode).toUpperCase();
			strLocale = Translation.mapLocale(strCountryCode, strLanguageCode);
			log.debug(cnstMethod + "Locale (generated from MSH-17 and MSH-19)=" + strLocale);
		}
		// Final locale fallback. Example: MSH-17 empty and MSH-19 set gives the country from
		// configuration, no locale is built above, and the configured locale is taken here.
		if (strLocale == null || strLocale.trim().length() == 0) 
		{
			strLocale = resolveCodeItem(objContentMap, ContentMapKeySet.Locale.getKey());		
			log.debug(cnstMethod + "Locale (from configuration)=" + strLocale);
		}
		
		// MSH-18 character set, else the configured encoding, else "UTF-8".
		strEncoding = Terser.get(objMSH, 18, 0, 1, 1);
		if ((strEncoding == null) || (strEncoding.equals("")))
		{
			strEncoding = resolveCodeItem(objContentMap, ContentMapKeySet.Encoding.getKey(), "UTF-8");
		}
		log.debug("Encoding=" + strEncoding);
		
		// Custodian resolution: a known organisation for the MSH-4 value; else a new organisation
		// whose name and OID are both the raw MSH-4 value; else the organisation for the
		// configured facility OID, with an exception if none exists. objCustodian is therefore
		// non-null after this block.
		objCustodian = ContentMapper.getInstance().getOrganization(strSendingFacility);
		if (objCustodian == null) 
		{
			if (strSendingFacility != null && !strSendingFacility.equals("")) 
			{
				objCustodian = new SpiritOrganisationClientDto();
				objCustodian.setOrganisationName(strSendingFacility);
				objCustodian.setOid(strSendingFacility);
			} else 
			{
				String strFacilityOID = resolveCodeItem(objContentMap, ContentMapKeySet.Facility.getKey());
				objCustodian = ContentMapper.getInstance().getOrganization(strFacilityOID);
				if (objCustodian == null) 
				{
					throw new Exception("No entry found in contentMapping 'organisation' for OID '" + strFacilityOID + "'.");
				}
			}
		}
		log.addContent(STLLevel.DEBUG, new STLContentString(objCustodian.toString(), "Custodian"));
		// From here on strSendingFacilityOID is the custodian OID, replacing the constructor's
		// null; setPersonMapping and createIdentifier depend on it.
		strSendingFacilityOID = objCustodian.getOid();
		
		// Author device resolution mirrors the custodian: a known application for MSH-3, else a
		// device rooted at the custodian OID, else the application for the configured device id.
		// Unlike the custodian it may stay null, hence the guard before logging.
		objAuthorDevice = ContentMapper.getInstance().getApplication(strSendingApplication);
		if (objAuthorDevice == null) 
		{
			if (strSendingApplication != null && !strSendingApplication.equals("")) 
			{
				objAuthorDevice = new Device(new Identifier(strSendingFacilityOID, strSendingApplication), strSendingFacilityOID, strSendingApplication);
			} 
			else 
			{
				String strAuthoringDeviceID = resolveCodeItem(objContentMap, ContentMapKeySet.AuthoringDeviceId.getKey(), "");
				objAuthorDevice = ContentMapper.getInstance().getApplication(strAuthoringDeviceID);
			}
		}
		if (objAuthorDevice != null) 
		{
			log.addContent(STLLevel.DEBUG, new STLContentString(objAuthorDevice.toString(), "AuthorDevice"));
		}
	}
	
	protected int performTriggerValidation() throws Exception
	{
		// Classifies strTrigger against three configured lists, tested in the order replace,
		// addendum, insert, returning 0, 1 or 2 for the first list containing it, else -1. The
		// test is a substring check, so a list "R01,R03" matches trigger "R01", and so does any
		// longer code in a list that contains the trigger.
		String strReplaceTrigger =  resolveCodeItem(objContentMap, ContentMapKeySet.TRIGGERReplace.getKey(), null);
		String strAddendumTrigger =  resolveCodeItem(objContentMap, ContentMapKeySet.TRIGGERAddendum.getKey(), null);
		String strInsertTrigger =  resolveCodeItem(objContentMap, ContentMapKeySet.TRIGGERInsert.getKey(), null);
		
		if(strReplaceTrigger != null && !strReplaceTrigger.equals(""))
		{
			if(strReplaceTrigger.contains(strTrigger))
			{
				log.debug("performTriggerValidation: " + strTrigger + "=Replacement");
				return 0;
			}
		}
		
		if(strAddendumTrigger != null && !strAddendumTrigger.equals(""))
		{
			if(strAddendumTrigger.contains(strTrigger))
			{
				log.debug("performTriggerValidation: " + strTrigger + "=Addendum");
				return 1;
			}
		}
		
		if(strInsertTrigger != null && !strInsertTrigger.equals(""))
		{
			if(strInsertTrigger.contains(strTrigger))
			{
				log.debug("performTriggerValidation: " + strTrigger + "=Insert");
				return 2;
			}
		}
		
		// otherwise
		return -1;
	}
	
	protected void setPersonMapping() throws Exception
	{
		// Builds the person mapping with the custodian OID and the DefaultOrganization flag, which
		// is true when unset; strSendingFacilityOID must already be set by doBaseMapping or the
		// full constructor.
		objPersonMapping = new CDAPersonMappingBase(log, objHL7Msg, strSendingFacilityOID, resolveCodeItem(objContentMap, ContentMapKeySet.DefaultOrganization.getKey(), true));
	}

	//  Getter/Setters
	public String getSendingFacilityOID()
	{
		return strSendingFacilityOID;
	}
	public void setSendingFacilityOID(String strSendingFacilityOID)
	{
		this.strSendingFacilityOID = strSendingFacilityOID;
	}
	
	public String getCountryCode()
	{
		return strCountryCode;
	}
	public void setCountryCode(String strCountryCode)
	{
		this.strCountryCode = strCountryCode;
	}
	
	public Identifier getId()
	{
		return objId;
	}
	public void setId(Identifier objId)
	{
		this.objId = objId;
	}

	public Date getEffectiveTime()
	{
		return datEffectiveTime;
	}
	public void setEffectiveTime(Date datEffectiveTime)
	{
		this.datEffectiveTime = datEffectiveTime;
	}

	public String getLocale()
	{
		return strLocale;
	}
	public void setLocale(String strLocale)
	{
		this.strLocale = strLocale;
	}

	public String getLanguageCode()
	{
		// Read-only here: only the constructors and doBaseMapping set the language.
		return strLanguageCode;
	}

	public Device getAuthorDevice()
	{
		return objAuthorDevice;
	}
	public void setAuthorDevice(Device objAuthorDevice)
	{
		this.objAuthorDevice = objAuthorDevice;
	}

	public IOrganization getCustodian()
	{
		return objCustodian;
	}
	public void setCustodian(IOrganization objCustodian)
	{
		this.objCustodian = objCustodian;
	}

	public ArrayList<InFulfillmentOf> getInFulfillmentOfList()
	{
		// Returns the live list, so changes made by the caller show in this object, and later
		// mapORC2InFulfillmentOf calls append to whatever list is held.
		return objInFulfillmentOfList;
	}
	public void setInFulfillmentOfList(ArrayList<InFulfillmentOf> objInFulfillmentOfList)
	{
		// Replaces the list that mapORC2InFulfillmentOf appends to.
		this.objInFulfillmentOfList = objInFulfillmentOfList;
	}

	public EncompassingEncounter getEncompassingEncounter()
	{
		return objEncompassingEncounter;
	}
	public void setEncompassingEncounter(EncompassingEncounter objEncompassingEncounter)
	{
		this.objEncompassingEncounter = objEncompassingEncounter;
	}
	
	public DocumentationOf getDocumentationOf()
	{
		return objDocumentationOf;
	}
	public void setDocumentationOf(DocumentationOf objDocumentationOf)
	{
		this.objDocumentationOf = objDocumentationOf;
	}
	
	public String getHomeCommunityId() throws CodeSystemException
	{
		// Strict lookup with no default value.
		return resolveCodeItem(objContentMap, ContentMapKeySet.HomeCommunityId.getKey());
	}
	
	public String getDocumentRelation() throws CodeSystemException
	{
		// Configured relation code, "RPLC" when nothing is configured.
		return resolveCodeItem(objContentMap, ContentMapKeySet.DocumentRelation.getKey(), "RPLC");
	}
	
	protected void mapORC2InFulfillmentOf(Segment objORC) throws Exception 
	{
		// Collects order ids in the order filler (ORC-3), placer (ORC-2), placer group (ORC-4);
		// ORC-3 uses the filler root OID and the other two the placer root OID. Each ORC adds at
		// most one InFulfillmentOf, and none when all three fields yield nothing.
		ArrayList<Identifier> objOrderIdList = new ArrayList<>();

		//ORC-3 filler order number Placed by order filler
		mapORC2OrderId(objORC, 3, strDefaultFillerOrderRootOID, objOrderIdList);
		
		//ORC-2 placer order number Placed by order placer
		mapORC2OrderId(objORC, 2, strDefaultPlacerOrderRootOID, objOrderIdList);
		
		//ORC-4 placer group number Placed by order group placer
		mapORC2OrderId(objORC, 4, strDefaultPlacerOrderRootOID, objOrderIdList);
		
		if (objOrderIdList.size() > 0) 
		{
			InFulfillmentOf objInFulfillmentOf = new InFulfillmentOf(objOrderIdList);
			objInFulfillmentOfList.add(objInFulfillmentOf);
		}
	}
	
	private void mapORC2OrderId(Segment objORC, int intField, String strDefaultRootId, ArrayList<Identifier> objOrderIdList) throws Exception 
	{
		// Adds the id only when mapEI produced one that has a value.
		Identifier objId = mapEI(objORC, intField, strDefaultRootId);
		if (objId != null) 
		{
			objOrderIdList.add(objId);
		}
	}

	//EI (Entity Identifier) Field = EI data type (used in ORC OBR);
	//Component = Item
	//ID = Entity Identifier
	//NA = Namespace ID
	//UID = Universal ID
	//UIDT = Universal ID Type
	protected Identifier mapEI(Segment objSegment, int intField, String strDefaultRootId) throws Exception
	{
		// getField returns the field's repetitions, so a non-empty array means the field is
		// present; only repetition 0 is read, component 1 as the extension and component 3
		// (universal ID) as the root.
		if ((objSegment.getField(intField) != null) && (objSegment.getField(intField).length > 0))
		{
			String strExtensionId = Terser.get(objSegment, intField, 0, 1, 1);
			String strRootId = Terser.get(objSegment, intField, 0, 3, 1);
			Identifier objId = createIdentifier(strRootId, strExtensionId, strDefaultRootId);
			// A null or valueless identifier, such as one with an empty component 1, becomes null
			// so callers skip it.
			if ((objId != null) && (objId.hasValue()))
			{
				return objId;
			}
		}
		return null;
	}

	protected Identifier createIdentifier(String strRootId, String strExtensionId, String strDefaultRootId) throws Exception 
	{
		// An extension is required; without one the result is null. Root choice is the given root,
		// else strDefaultRootId, else strSendingFacilityOID. Example: extension "123", empty root
		// and null default give Identifier(strSendingFacilityOID, "123") plus a warning.
		Identifier objOrderId = null;
		if ((strExtensionId != null) && (!strExtensionId.equals(""))) 
		{
			if ((strRootId != null) && (!strRootId.equals(""))) 
			{
				objOrderId = new Identifier(strRootId, strExtensionId);
			} 
			else 
			{
				if ((strDefaultRootId != null) && (!strDefaultRootId.equals("")))
				{
					log.trace("createIdentifier: No root id given for order number. Set default root OID '" + strDefaultRootId + "' instead.");
					objOrderId = new Identifier(strDefaultRootId, strExtensionId);
				} 
				else 
				{
					log.warn("createIdentifier: No root id given for order number. Set facility OID '" + strSendingFacilityOID + "' instead.");
					objOrderId = new Identifier(strSendingFacilityOID, strExtensionId);
				}
			}
		}
		return objOrderId;
	}

	public EnumStatusCode mapORC2StatusCode(Segment objORC) throws Exception 
	{
		// ORC-5 order status through CdaUtilities.getStatusCode, passing Completed as the default.
		return CdaUtilities.getStatusCode(Terser.get(objORC, 5, 0, 1, 1), EnumStatusCode.Completed);
	}

	public void mapDocumentationOf(Segment objPV1, Segment objPV2) throws Exception
	{
		// Admit and discharge times come from PV1-44 and PV1-45; PV2 is optional and supplies the
		// service event code from PV2-3 only when present.
		Date datAdmitDate = mapTS2Date(Terser.get(objPV1, 44, 0, 1, 1));
		Date datDischargeDate = mapTS2Date(Terser.get(objPV1, 45, 0, 1, 1));
		log.debug("mapDocumentationOf: AdmitDate=" + datAdmitDate + ", DischargeDate=" + datDischargeDate);
		
		ConceptDescriptor objServiceEventCode = null;
		if(objPV2 != null)
		{
			objServiceEventCode = mapCE(objPV2, 3);
		}
		log.debug("mapDocumentationOf: ServiceEvent=" + objServiceEventCode);
		
		// The discharge date may stay null; only the start date falls back, to the MSH-7 effective
		// time.
		if(datAdmitDate == null)
		{
			//Message Zeit verwenden.
			datAdmitDate = datEffectiveTime;
		}
		// Performers come from the person mapping, so objPersonMapping must be set; the new
		// DocumentationOf replaces any earlier one.
		ArrayList<MedicalPerson> objPerformerList = objPersonMapping.mapPV12Performer(objPV1);
		objDocumentationOf = new DocumentationOf(EnumClassCode.PatientCareProvision.toString(), datAdmitDate, datDischargeDate, objServiceEventCode, objPerformerList);
	}
	
	public void mapPV12EncompassingEncounter(Segment objPV1) throws Exception
	{
		// Does nothing for a null PV1; otherwise builds a fresh encounter and stores it only if it
		// ends up with some value, so an empty PV1 leaves any earlier objEncompassingEncounter in
		// place.
		if (objPV1 != null) 
		{
			EncompassingEncounter objEncounter = new EncompassingEncounter();
			
			// Participants are appended in field order PV1-7, 8, 9, then 17, each tagged with its
			// role type code.
			objPersonMapping.mapPV12EncounterParticipant(objPV1, 7, objEncounter.getEncounterParticipantList(), EnumTypeCode.Attender.toString());
			objPersonMapping.mapPV12EncounterParticipant(objPV1, 8, objEncounter.getEncounterParticipantList(), EnumTypeCode.Referrer.toString());
			objPersonMapping.mapPV12EncounterParticipant(objPV1, 9, objEncounter.getEncounterParticipantList(), EnumTypeCode.Consultant.toString());
															
			// 17 Admitting doctor 
			objPersonMapping.mapPV12EncounterParticipant(objPV1, 17, objEncounter.getEncounterParticipantList(), EnumTypeCode.Admitter.toString());
			
			// The encounter code comes from PV1-2 patient class when present; only when that is
			// blank is PV1-10 hospital service used, and with both blank no code is set.
			String strPatientClass = Terser.get(objPV1, 2, 0, 1, 1);
			
			//Check if there is a specification of hospital service
			//-> ActCode = Hospital Service
			if ((strPatientClass == null) || (strPatientClass.equals("")))
			{
				String strHospitalService = Terser.get(objPV1, 10, 0, 1, 1);
				if ((strHospitalService != null) && (!strHospitalService.equals("")))
				{
					//Resolve HL7HospitalService from Mappings
					try {
						// The raw service is replaced by the display of a CdaL1 HL7HospitalService
						// entry when one resolves; with no CdaL1 mappings or no match the raw
						// value is kept, while a missing list or any other failure is rethrown as
						// an SException.
						CodeObject objHospitalService = resolveFromCdaL1Mapping(ContentMapKeySet.HL7HospitalService.getKey(), strHospitalService, log);
						if(objHospitalService != null)
						{
							strHospitalService = objHospitalService.getDisplay();
						}
						log.debug("mapPV12EncompassingEncounter: " + objHospitalService);
					} catch (Exception e) 
					{
						throw new SException(SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource, e.getMessage(), "CDAL1Mapping.mapPV12EncompassingEncounter", e);
					}
					
					//Get Hospital Service from HL7HospitalService CodeSystem
					objEncounter.setCode(CdaUtilities.createConceptDescriptor(SchemeSetDefinition.HL7HospitalService, strLanguageCode, strHospitalService ));
				}
			}
			//Else, map Patient Class
			//-> ActCode = Patient Class
			else
			{
				// Same translation for the patient class, through the HL7PatientClass list.
				try
				{
					//Resolve HL7PatientClass from Mappings
					CodeObject objPatientClass = resolveFromCdaL1Mapping(ContentMapKeySet.HL7PatientClass.getKey(), strPatientClass, log);
					if(objPatientClass != null)
					{
						strPatientClass = objPatientClass.getDisplay();
					}
					log.debug("mapPV12EncompassingEncounter: " + objPatientClass);
				} catch (Exception e) 
				{
					throw new SException(SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource, e.getMessage(), "CDAMappingBase.mapPV12EncompassingEncounter", e);
				}

				ConceptDescriptor objPatientClass = CdaUtilities.createConceptDescriptor(SchemeSetDefinition.HL7PatientClass, strLanguageCode, strPatientClass);
				
				// Falls back to the PatientClass value set when the HL7 lookup gives no descriptor
				// or one with an empty code, display or code system.
				if (objPatientClass == null ||
						( objPatientClass.getCode().equals("") ||
								  objPatientClass.getDisplay().equals("") ||
								  objPatientClass.getCodeSystem().equals("") )) 
				{
					objPatientClass = CdaUtilities.createConceptDescriptor(SchemeSetDefinition.PatientClass, strLanguageCode, strPatientClass);
				}
				objEncounter.setCode(objPatientClass);
			}

			//PV1-19 = Visit Number
			String strId = Terser.get(objPV1, 19, 0, 1, 1);
			// Visit number: component 1 is the id and component 4 subcomponent 2 the assigning
			// authority's universal ID. With both, the authority is the root and the id the
			// extension; with only one, that one goes into the single-argument Identifier; with
			// neither nothing is added. PV1-5 and PV1-50 follow the same rule, and ids are
			// appended in order 19, 5, 50.
			String strAssigningAuthority = Terser.get(objPV1, 19, 0, 4, 2);
			if (strAssigningAuthority != null && (!strAssigningAuthority.equals("")) && strId != null && (!strId.equals(""))) 
			{
				objEncounter.getEncounterIdList().add(new Identifier(strAssigningAuthority, strId));
			} 
			else 
			{
				if (strId != null && (!strId.equals(""))) 
				{
					objEncounter.getEncounterIdList().add(new Identifier(strId));
				} else 
				{
					if (strAssigningAuthority != null && (!strAssigningAuthority.equals(""))) 
					{
						objEncounter.getEncounterIdList().add(new Identifier(strAssigningAuthority));
					}
				}
			}
			
			//PV1-5 = Preadmit Number
			strId = Terser.get(objPV1, 5, 0, 1, 1);
			strAssigningAuthority = Terser.get(objPV1, 5, 0, 4, 2);
			if (strAssigningAuthority != null && (!strAssigningAuthority.equals("")) && strId != null && (!strId.equals(""))) 
			{
				objEncounter.getEncounterIdList().add(new Identifier(strAssigningAuthority, strId));
			} 
			else 
			{
				if (strId != null && (!strId.equals(""))) 
				{
					objEncounter.getEncounterIdList().add(new Identifier(strId));
				} 
				else 
				{
					if (strAssigningAuthority != null && (!strAssigningAuthority.equals(""))) 
					{
						objEncounter.getEncounterIdList().add(new Identifier(strAssigningAuthority));
					}
				}
			}
			
			//PV1-50 = Alternate Visit ID
			strId = Terser.get(objPV1, 50, 0, 1, 1);
			strAssigningAuthority = Terser.get(objPV1, 50, 0, 4, 2);
			if (strAssigningAuthority != null && (!strAssigningAuthority.equals("")) && strId != null && (!strId.equals(""))) 
			{
				objEncounter.getEncounterIdList().add(new Identifier(strAssigningAuthority, strId));
			} 
			else 
			{
				if (strId != null && (!strId.equals(""))) 
				{
					objEncounter.getEncounterIdList().add(new Identifier(strId));
				} 
				else 
				{
					if (strAssigningAuthority != null && (!strAssigningAuthority.equals(""))) 
					{
						objEncounter.getEncounterIdList().add(new Identifier(strAssigningAuthority));
					}
				}
			}

			// Either time may be null, since mapTS2Date returns null for an empty PV1-44 or
			// PV1-45.
			Date dateStart = mapTS2Date(Terser.get(objPV1, 44, 0, 1, 1)); // admit time
			objEncounter.setAdmitDateTime(dateStart);
			Date datDischarge = mapTS2Date(Terser.get(objPV1, 45, 0, 1, 1)); // discharge time
			objEncounter.setDischargeDateTime(datDischarge);

			//PV1-3 Assigned patient location
			//PV1-39 Servicing facility
			String strHealthcarFacilityId = Terser.get(objPV1, 39, 0, 1, 1);
			// PV1-3 component 1 is the point of care and component 9 the location description,
			// which takes precedence whenever it is non-empty.
			String strPointOfCare = Terser.get(objPV1, 3, 0, 1, 1);
			String strLocationDescription = Terser.get(objPV1, 3, 0, 9, 1);
			String strLocation = ((strLocationDescription != null) && (!strLocationDescription.equals(""))) ? strLocationDescription : strPointOfCare;
			ConceptDescriptor objLocationType = null;
			// Location type from PV1-3 component 6, replaced by a CdaL1
			// HL7HealthcareFacilityTypeCode display when one resolves.
			String strLocationType = Terser.get(objPV1, 3, 0, 6, 1);
			if ((strLocationType != null) && (!strLocationType.equals("")))
			{
				//Resolve HL7HealthcareFacilityTypeCode from Mappings
				try 
				{
					CodeObject objHealthcareFacilityTypeCode = resolveFromCdaL1Mapping(ContentMapKeySet.HL7HealthcareFacilityTypeCode.getKey(), strLocationType, log);
					if(objHealthcareFacilityTypeCode != null)
					{
						strLocationType = objHealthcareFacilityTypeCode.getDisplay();
					}
				} catch (Exception e) 
				{
					throw new SException(SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource, e.getMessage(), "CDAMappingBase.mapPV12EncompassingEncounter", e);
				}
				
				objLocationType = CdaUtilities.createConceptDescriptor(SchemeSetDefinition.HL7HealthcareFacilityTypeCode, strLanguageCode, strLocationType);
			}
			// With no type, or blanks from the HL7 lookup, the HealthcareFacilityTypeCode value
			// set is tried with the same raw or translated value, which may be null.
			if (objLocationType == null ||
					( objLocationType.getCode().equals("") ||
							  objLocationType.getDisplay().equals("") ||
							  objLocationType.getCodeSystem().equals("") )) 
			{
				objLocationType = CdaUtilities.createConceptDescriptor(SchemeSetDefinition.HealthcareFacilityTypeCode, strLanguageCode, strLocationType);
			}
			
			// A facility is attached only if PV1-39 or a location is present; the other part may
			// still be null or empty inside it.
			if (((strHealthcarFacilityId != null) && (!strHealthcarFacilityId.equals(""))) || ((strLocation != null) && (!strLocation.equals(""))))
			{
				HealthcareFacility objFacility = new HealthcareFacility();
				objFacility.setId(new Identifier(strHealthcarFacilityId));
				objFacility.setCode(objLocationType);
				objFacility.setLocation(new Location(strLocation));
				
				objEncounter.setHealthcareFacility(objFacility);
			}
			// hasValue decides whether anything mapped above counts; an encounter without value is
			// dropped.
			if (objEncounter.hasValue()) 
			{
				objEncompassingEncounter = objEncounter;
			}
		}
	}

	public Value mapCE2Value(Segment objSegment, int intField) throws Exception
	{
		// Wraps a CE field as a value of type "CD", or returns null when the field maps to nothing
		// or to a descriptor without value.
		ConceptDescriptor objConceptDescriptor = mapCE(objSegment, intField);
		if ((objConceptDescriptor != null) && (objConceptDescriptor.hasValue()))
		{
			return new Value("CD", objConceptDescriptor);
		}
		return null;
	}
	
	public ConceptDescriptor mapCE(Segment objSegment, int intField, int intRep, int intComponent, String strCodeSystemNameSuffix) throws Exception
	{
		// Reads a CE embedded as component intComponent of a composite field, so code, display and
		// coding system are subcomponents 1 to 3 rather than components.
		String strCode = Terser.get(objSegment, intField, intRep, intComponent, 1);
		String strDisplay = Terser.get(objSegment, intField, intRep, intComponent, 2);
		String strCodeSystemName = Terser.get(objSegment, intField, intRep, intComponent, 3);
		return mapCE2ConceptDescriptor(strCode, strDisplay, strCodeSystemName, strCodeSystemNameSuffix);
	}

	public ConceptDescriptor mapCE(Segment objSegment, int intField, int intRep, int intComponent) throws Exception
	{
		// Same subcomponent reading as the suffix variant, but resolves through the three-argument
		// mapper, which consults CdaL1 mappings first.
		String strCode = Terser.get(objSegment, intField, intRep, intComponent, 1);
		String strDisplay = Terser.get(objSegment, intField, intRep, intComponent, 2);
		String strCodeSystemName = Terser.get(objSegment, intField, intRep, intComponent, 3);
		return mapCE2ConceptDescriptor(strCode, strDisplay, strCodeSystemName);
	}
	
	//CE (Coded Element) Field = CE data type (common);	Component = Item
	//CD = Code
	//DN = Display Name
	//CS = Code System
	//CSN = Code System Name
	//CSV = Coding System Version
	//AL = Alternate Display Name
	//AS = Alternate Coding System
	//ASV = Alternate Coding System Version
	public ConceptDescriptor mapCE2ConceptDescriptor(String strCode, String strDisplay, String strCodeSystemName) throws Exception
	{
		// Returns null only when code, display and coding system are all blank; otherwise a
		// descriptor is returned or an exception thrown.
		if ((strCode != null && (!strCode.equals(""))) ||
				(strDisplay != null && (!strDisplay.equals(""))) ||
				(strCodeSystemName != null && (!strCodeSystemName.equals(""))))
		{
			// A missing display repeats the code, e.g. code "A1" with no display gives display
			// "A1".
			if (((strDisplay == null) || (strDisplay.equals(""))) &&
					((strCode != null) && (!strCode.equals("")))) 
			{
				strDisplay = strCode;
			}

			
			try 
			{
				// First choice is the CdaL1 HL7CodeSystem list, whose entry supplies the
				// codeSystem attribute and, when set, a codeSystemName replacing the raw name. A
				// null result, including when no CdaL1 mappings exist, falls through; an
				// exception, such as the list being absent, is rethrown as SException and ends the
				// method.
				CodeObject objCodeSystem = resolveFromCdaL1Mapping(ContentMapKeySet.HL7CodeSystem.getKey(), strCodeSystemName, log);
				if(objCodeSystem != null)
				{
					return new ConceptDescriptor(strCode, strDisplay, 
										    objCodeSystem.getAttrVal("codeSystem", ""),
										    objCodeSystem.getAttrVal("codeSystemName", strCodeSystemName));
				}
			} catch (Exception e) 
			{
				throw new SException(SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource, e.getMessage(), "CDAMappingBase.mapCE", e);
			}
			
			// Second choice is the HL7CodeSystem value set keyed by the raw name, which also
			// supplies a FHIR system; failing that, the raw name is kept with an empty code
			// system.
			if ((strCodeSystemName != null) && (!strCodeSystemName.equals(""))) 
			{
				Code objCodeSystem = CdaUtilities.getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode, strCodeSystemName);
				if (objCodeSystem != null)
				{
					ConceptDescriptor objConceptDescriptor = new ConceptDescriptor();
					objConceptDescriptor.setCode(strCode);
					objConceptDescriptor.setDisplay(strDisplay);
					objConceptDescriptor.setCodeSystem(objCodeSystem.getAttrVal("codeSystem", ""));
					objConceptDescriptor.setCodeSystemName(objCodeSystem.getAttrVal("codeSystemName", strCodeSystemName));
					objConceptDescriptor.setFHIRSystem(objCodeSystem.getAttrVal("fhirSystem", ""));
					return objConceptDescriptor;
				}
			}
			return new ConceptDescriptor(strCode, strDisplay, "", strCodeSystemName);
		}
		return null;
	}
	
	public ConceptDescriptor mapCE2ConceptDescriptor(String strCode, String strDisplay, String strCodeSystemName, String strCodeSystemNameSuffix) throws Exception
	{
		// Same blank check and display rule as the three-argument form, but CdaL1 mappings are not
		// consulted; only the HL7CodeSystem value set is searched.
		if ((strCode != null && (!strCode.equals(""))) ||
				(strDisplay != null && (!strDisplay.equals(""))) ||
				(strCodeSystemName != null && (!strCodeSystemName.equals(""))))
		{
			if (((strDisplay == null) || (strDisplay.equals(""))) &&
					((strCode != null) && (!strCode.equals("")))) 
			{
				strDisplay = strCode;
			}

			// Lookup order with a name: the name, then name plus suffix, then the suffix alone;
			// without a name, only the suffix. Example: name "X" and suffix "Y" try "X", "XY",
			// "Y". Each match builds the descriptor the same way, and codeSystemName still
			// defaults to the raw name, which is null when a blank name was matched through the
			// suffix.
			if ((strCodeSystemName != null) && (!strCodeSystemName.equals(""))) 
			{
				Code objCodeSystem = CdaUtilities.getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode, strCodeSystemName);
				log.trace("mapCE: Searched code '" + strCodeSystemName + "' in valueSet 'HL7CodeSystem'. Result=" + ((objCodeSystem != null) ? "not null" : "null"));

				if (objCodeSystem != null)
				{
					ConceptDescriptor objConceptDescriptor = new ConceptDescriptor();
					objConceptDescriptor.setCode(strCode);
					objConceptDescriptor.setDisplay(strDisplay);
					objConceptDescriptor.setCodeSystem(objCodeSystem.getAttrVal("codeSystem", ""));
					objConceptDescriptor.setCodeSystemName(objCodeSystem.getAttrVal("codeSystemName", strCodeSystemName));
					objConceptDescriptor.setFHIRSystem(objCodeSystem.getAttrVal("fhirSystem", ""));
					return objConceptDescriptor;
				}
				//Handle Identifier Type (not within SchemeSet CodeSystem...)
				else if ((strCodeSystemNameSuffix != null) && (!strCodeSystemNameSuffix.equals("")))
				{
					objCodeSystem = CdaUtilities.getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode, strCodeSystemName + strCodeSystemNameSuffix);
					log.trace("mapCE: Searched code '" + strCodeSystemName + strCodeSystemNameSuffix + "' in valueSet 'HL7CodeSystem'. Result=" + ((objCodeSystem != null) ? "not null" : "null"));

					if (objCodeSystem != null)
					{
						ConceptDescriptor objConceptDescriptor = new ConceptDescriptor();
						objConceptDescriptor.setCode(strCode);
						objConceptDescriptor.setDisplay(strDisplay);
						objConceptDescriptor.setCodeSystem(objCodeSystem.getAttrVal("codeSystem", ""));
						objConceptDescriptor.setCodeSystemName(objCodeSystem.getAttrVal("codeSystemName", strCodeSystemName));
						objConceptDescriptor.setFHIRSystem(objCodeSystem.getAttrVal("fhirSystem", ""));
						return objConceptDescriptor;
					}
					else
					{
						objCodeSystem = CdaUtilities.getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode, strCodeSystemNameSuffix);
						log.trace("mapCE: Searched code '" + strCodeSystemNameSuffix + "' in valueSet 'HL7CodeSystem'. Result=" + ((objCodeSystem != null) ? "not null" : "null"));

						if (objCodeSystem != null)
						{
							ConceptDescriptor objConceptDescriptor = new ConceptDescriptor();
							objConceptDescriptor.setCode(strCode);
							objConceptDescriptor.setDisplay(strDisplay);
							objConceptDescriptor.setCodeSystem(objCodeSystem.getAttrVal("codeSystem", ""));
							objConceptDescriptor.setCodeSystemName(objCodeSystem.getAttrVal("codeSystemName", strCodeSystemName));
							objConceptDescriptor.setFHIRSystem(objCodeSystem.getAttrVal("fhirSystem", ""));
							return objConceptDescriptor;
						}
					}
				}
			}
			//Check suffix
			else if ((strCodeSystemNameSuffix != null) && (!strCodeSystemNameSuffix.equals("")))
			{
				Code objCodeSystem = CdaUtilities.getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode, strCodeSystemNameSuffix);
				log.trace("mapCE: Searched code '" + strCodeSystemNameSuffix + "' in valueSet 'HL7CodeSystem'. Result=" + ((objCodeSystem != null) ? "not null" : "null"));

				if (objCodeSystem != null)
				{
					ConceptDescriptor objConceptDescriptor = new ConceptDescriptor();
					objConceptDescriptor.setCode(strCode);
					objConceptDescriptor.setDisplay(strDisplay);
					objConceptDescriptor.setCodeSystem(objCodeSystem.getAttrVal("codeSystem", ""));
					objConceptDescriptor.setCodeSystemName(objCodeSystem.getAttrVal("codeSystemName", strCodeSystemName));
					objConceptDescriptor.setFHIRSystem(objCodeSystem.getAttrVal("fhirSystem", ""));
					return objConceptDescriptor;
				}
			}
			// Nothing found: the raw code system name with an empty code system OID.
			return new ConceptDescriptor(strCode, strDisplay, "", strCodeSystemName);
		}
		return null;
	}
	
	public ConceptDescriptor mapCE(Segment objSegment, int intField, int intRep) throws Exception
	{
		// Plain CE field: code, display and coding system are components 1 to 3 of repetition
		// intRep.
		String strCode = Terser.get(objSegment, intField, intRep, 1, 1);
		String strDisplay = Terser.get(objSegment, intField, intRep, 2, 1);
		String strCodeSystemName = Terser.get(objSegment, intField, intRep, 3, 1);
		return mapCE2ConceptDescriptor(strCode, strDisplay, strCodeSystemName);
	}
	
	public ConceptDescriptor mapCE(Segment objSegment, int intField, int intRep, String strCodeSystemNameSuffix) throws Exception
	{
		String strCode = Terser.get(objSegment, intField, intRep, 1, 1);
		String strDisplay = Terser.get(objSegment, intField, intRep, 2, 1);
		String strCodeSystemName = Terser.get(objSegment, intField, intRep, 3, 1);
		return mapCE2ConceptDescriptor(strCode, strDisplay, strCodeSystemName, strCodeSystemNameSuffix);
	}

	public ConceptDescriptor mapCE(Segment objSegment, int intField) throws Exception
	{
		// First repetition only.
		return mapCE(objSegment, intField, 0);
	}

	public Date mapTS2Date(String strDate) throws DataTypeException
	{
		// Null or empty timestamps map to null; anything else is parsed by HAPI's CommonTS, which
		// throws DataTypeException on malformed input.
		if ((strDate == null) || (strDate.length() == 0)) 
		{
			return null;
		}
		CommonTS objTS = new CommonTS(strDate);
		
		// Calendar months are zero-based, hence getMonth()-1; seconds are whole, so any fractional
		// second in the timestamp is dropped.
		GregorianCalendar objCal = new GregorianCalendar(objTS.getYear(), objTS.getMonth()-1, objTS.getDay(), objTS.getHour(), objTS.getMinute(), objTS.getSecond());
		TimeZone objTimezone = getTimeZone(strDate, objTS);
		objCal.setTimeZone(objTimezone);
		
		return objCal.getTime();
	}
	
	public String mapTS2String(String strDate) throws Exception
	{
		if ((strDate == null) || (strDate.length() == 0)) 
		{
			return null;
		}
		CommonTS objTS = new CommonTS(strDate);
		
		GregorianCalendar objCal = new GregorianCalendar(objTS.getYear(), objTS.getMonth()-1, objTS.getDay(), objTS.getHour(), objTS.getMinute(), objTS.getSecond());
		TimeZone objTimezone = getTimeZone(strDate, objTS);
		objCal.setTimeZone(objTimezone);
		
		// Same conversion as mapTS2Date, then formatted as yyyyMMddHHmmss followed by a numeric
		// zone offset.
		return DateTimeUtilities.getDate(objCal.getTime(), "yyyyMMddHHmmssZ");
	}

	/**
	 * The local zone when the timestamp carries no offset, else a fixed zone for its +/-HHMM offset.
	 */
	private static TimeZone getTimeZone(String strDate, CommonTS objTS)
	{
		// A '-' anywhere in the string is also treated as an offset marker.
		if ((strDate.indexOf('+') < 0) && (strDate.indexOf('-') < 0))
		{
			return TimeZone.getDefault();
		}
		int intOffset = objTS.getGMTOffset();
		// Converts the HHMM offset to milliseconds. Example: +0530 gives 530, so 5*60+30 = 330
		// minutes, 19,800,000 ms; -0130 gives -130, where Java's truncating division and remainder
		// yield -1 and -30, so -90 minutes, -5,400,000 ms.
		int intOffsetMillis = ((intOffset / 100) * 60 + (intOffset % 100)) * 60000;
		return new SimpleTimeZone(intOffsetMillis, "GMT");
	}

	public static Identifier mapHD2Identifier(Segment objSeg, int intField, int intRep, int intComp) throws Exception
	{
		// Reads an HD nested as component intComp: subcomponent 2 (universal ID) becomes the root
		// and subcomponent 1 the extension. Only a null subcomponent 2 switches to the
		// single-value form built from subcomponent 1, which is null when that is empty too; an
		// empty subcomponent 2 still takes the two-part path.
		String strRoot = Terser.get(objSeg, intField, intRep, intComp, 2);
		if (strRoot == null)
		{
			strRoot = Terser.get(objSeg, intField, intRep, intComp, 1);
			if ((strRoot != null) && (!strRoot.equals("")))
			{
				return new Identifier(strRoot);
			}
			else
			{
				return null;
			}
		}
		String strExtension = Terser.get(objSeg, intField, intRep, intComp, 1);
		return new Identifier(strRoot, strExtension);
	}

	public static String mapHD2ID(Segment objSeg, int intField, int intRep, int intComp) throws Exception
	{
		// Prefers subcomponent 2 and falls back to subcomponent 1 only on null, so the result may
		// still be empty or null.
		String strId = Terser.get(objSeg, intField, intRep, intComp, 2);
		if (strId == null)
		{
			strId = Terser.get(objSeg, intField, intRep, intComp, 1);
		}
		return strId;
	}
	
	public static String mapHD2ID(Segment objSeg, int intField, int intRep) throws Exception
	{
		// Top-level HD: component 2 (universal ID) if non-null, else component 1 (namespace ID);
		// doBaseMapping reads MSH-3 to MSH-6 this way.
		String strId = Terser.get(objSeg, intField, intRep, 2, 1);
		if (strId == null)
		{
			strId = Terser.get(objSeg, intField, intRep, 1, 1);
		}
		return strId;
	}
	
	public ArrayList<Group> iterateGroup(Group objMsg, String strSearchGroup) throws Exception
	{
		String cnstMethod = "iterateGroup: ";
		// Scans only the direct children of objMsg, every repetition of each, and returns the
		// groups whose name equals strSearchGroup; nested groups are not searched, segments are
		// only logged, and the list is empty when nothing matches.
		ArrayList<Group> objGroupList = new ArrayList<>();
		// get the child names..
		String[] strChildNameArray = objMsg.getNames();
		
		for (int i = 0; i < strChildNameArray.length; i++) 
		{
			Structure[] objRepArray = objMsg.getAll(strChildNameArray[i]);
			for (int j = 0; j < objRepArray.length; j++) 
			{
				log.trace(cnstMethod + "Child: " + strChildNameArray[i] + " Rep: " + j);
				if (objRepArray[j] instanceof Group) 
				{
					String strGroupName = ((Group) objRepArray[j]).getName();
					log.trace(cnstMethod + "--- Group found: " + strGroupName);
					if(strGroupName.equals(strSearchGroup))
					{
						objGroupList.add((Group)objRepArray[j]);
					}
				} 
				else if (objRepArray[j] instanceof Segment) 
				{
					log.trace(cnstMethod + "--- Segment found: " + ((Segment) objRepArray[j]).getName());
				}
			}
		}
		return objGroupList;
	}
	
	public void iterateGroup(ArrayList<Segment> objSegmentList, Group objMsg, String strSearchSegment, boolean bolDeepSearch) throws Exception
	{
		// get the child names..
		String[] strChildNameArray = objMsg.getNames();
		
		// Appends matching segments to the caller's list in structure order instead of returning a
		// new one. Child groups are entered depth-first only when bolDeepSearch is true, so with
		// false only segments directly under objMsg are found.
		for (int i = 0; i < strChildNameArray.length; i++) 
		{
			Structure[] objRepArray = objMsg.getAll(strChildNameArray[i]);
			for (int j = 0; j < objRepArray.length; j++) 
			{
				if (objRepArray[j] instanceof Segment) 
				{
					Segment objSegment = ((Segment) objRepArray[j]);
					log.trace(objMsg.getName() + "= --- Segment found: " + objSegment.getName());
					if(objSegment.getName().equals(strSearchSegment))
					{
						objSegmentList.add(objSegment);
					}
				} 
				else if (objRepArray[j] instanceof Group) 
				{
					Group objGroup = (Group)objRepArray[j];
					log.trace(objMsg.getName() + "= --- Group found: " + objGroup.getName());
					
					if(bolDeepSearch)
					{
						iterateGroup(objSegmentList, objGroup, strSearchSegment, bolDeepSearch);
					}
				}
			}
		}
	}
	
	protected CodeObject resolveFromCdaL1Mapping(String objMapName, String objValToResolve, STL log) throws Exception
	{
		// Returns null when no CdaL1 mappings were given, which callers treat as keeping the raw
		// value.
		if(objCdaL1Mappings == null)
		{
			// no CdaL1Mappings defined, return null
			return null;
		}
		
		// Mappings that are present but empty, or a named list that is missing or empty, throw;
		// only a present, non-empty list is searched.
		if(objCdaL1Mappings.getChilds() != null &&
		   objCdaL1Mappings.getChilds().size() != 0)
		{
			//Map with given name
			CodeObject objCodeList = objCdaL1Mappings.getCI(objMapName);
	
			//check if resolved Object is null or empty
			if(objCodeList != null && 
			   objCodeList.getChilds() != null &&
			   objCodeList.getChilds().size() != 0)
			{
				// Stays null when no entry matches, which callers also treat as keeping the raw
				// value.
				CodeObject objResolvedValue = null;
				
				//check if regexpKey should be used on mapping
				if(objCodeList.getAttrValBool("regexKey", false))
				{
					//take the first entry whose key, used as regex, matches the given value
					Iterator iterator = objCodeList.getChilds().iterator();
					// With regexKey the keys are Java regular expressions tried in list order, and
					// String.matches needs the whole value to match: key "A.*" matches "ABC" but
					// not "XABC". The first match wins.
					while(iterator.hasNext())
					{
						CodeObject co = (CodeObject) iterator.next();
						if(objValToResolve.matches(co.getKey()))
						{
							objResolvedValue = co;
							break;
						}
					}
				}
				else
				{
					// Without regexKey, an exact key lookup.
					objResolvedValue = objCodeList.getCI(objValToResolve);
				}
				
				// Logs through the log passed as a parameter, which shadows the field of the same
				// name.
				log.debug("Resolved value from CdaL1 Mapping : " + objResolvedValue);
				return objResolvedValue;
			}
			else
			{
				throw new Exception("List for required Map ='" + objMapName + "' not available in CdaL1 Mappings!");
			}
		}
		else
		{
			throw new Exception("Required CdaL1 Mappings null!");
		}
	}
}
