/*
 * Holds the settings for an HPD query on a CI node. A static block registers the class with the
 * class model and builds one static descriptor per setting. afterInitCS then copies each
 * descriptor's value for this node into an instance field, and the getters return those fields.
 * Calling init() loads the class, so the registration runs. Until afterInitCS has run, the fields
 * keep their initializer values.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;

import java.util.List;

public class ConsentHpdQueryCfg
	extends CI
{

	/**
	 * Fixes the serialized-form identity; changing it makes instances serialized under the old
	 * value unreadable.
	 */
	private static final long serialVersionUID = -6988069678204633541L;

	/** The endpoint to use */
	@GwtIncompatible
	private static final COBCfg<WSE> endpointCfg;

	/** The encoding to use */
	@GwtIncompatible
	private static final AttrCfgStr encodingCfg;

	/** If pretty print should be used */
	private static final AttrCfgBool usePrettyPrintCfg;

	/** The value to use for the HPDQuery */
	@GwtIncompatible
	private static final AttrCfgStr organisationIdentifierSystemCfg;

	/** The value to use for the HPDQuery */
	@GwtIncompatible
	private static final AttrCfgStr organisationTypeSystemCfg;

	/** The value to use for the HPDQuery */
	@GwtIncompatible
	private static final AttrCfgStr useCaseIdentifierCodingSystemCfg;

	/** The value to use for the HPDQuery */
	@GwtIncompatible
	private static final AttrCfgStr useCaseIdentifierCodingCodeCfg;

	/** The value to use for the HPDQuery */
	@GwtIncompatible
	private static final AttrCfgStr useCaseIdentifierSystemCfg;

	/** If the query should filter for only productive */
	private static final AttrCfgBool isProductiveCfg;

	/** filterActive */
	private static final AttrCfgBool filterActiveCfg;

	/** filterGenParticipant */
	private static final AttrCfgBool filterGenParticipantCfg;

	/** returnAllHcpsForUseCases */
	@GwtIncompatible
	private static final AttrCfgStrList returnAllHcpsForUseCasesCfg;

	/**
	 * The body is empty, but calling any static method forces class initialization, so the static
	 * block below has run by the time this returns.
	 */
	public static void init()
	{
	}

	/**
	 * Runs once, when the class is first initialized. The descriptors are static and shared by
	 * every instance, and each instance passes itself to value(...) in afterInitCS to read its own
	 * setting.
	 */
	static
	{
		// Registers the class under the name "ConsentHpdQueryCfg", the same string that is given
		// as its description.
		COBClassModel.instance().addClassDef("ConsentHpdQueryCfg", ConsentHpdQueryCfg.class, "ConsentHpdQueryCfg");

		// Unlike the other settings, which are addressed by attribute-name strings such as
		// "encoding", the endpoint is selected with a class filter on WSE.
		endpointCfg = new COBCfg<WSE>(new COBIteratorFilterClass(WSE.class), ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "The endpoint to use");

		// Each AttrCfg descriptor below pairs an attribute name with this class, the COB_ONLY
		// resolver, a literal value, a boolean flag and a description; the literal here is "json".
		encodingCfg = new AttrCfgStr("encoding", ConsentHpdQueryCfg.class, COBCfgValueResolver.COB_ONLY, "json", false,
				"The encoding to use");

		usePrettyPrintCfg = new AttrCfgBool("usePrettyPrint", ConsentHpdQueryCfg.class, COBCfgValueResolver.COB_ONLY,
				false, false, "If pretty print should be used");

		organisationIdentifierSystemCfg = new AttrCfgStr("organisationIdentifierSystem", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, "urn:oid:1.2.276.0.76.3.1.254", false,
				"The value to use for the HPDQuery");

		organisationTypeSystemCfg = new AttrCfgStr("organisationTypeSystem", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, "urn:tiani-spirit:ObjectType:hpd:technicalRole", false,
				"The value to use for the HPDQuery");

		useCaseIdentifierCodingSystemCfg = new AttrCfgStr("useCaseIdentifierCodingSystem", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, "urn:oid:1.2.276.0.76.3.1.250.12.3.0.8.666", false,
				"The value to use for the HPDQuery");

		useCaseIdentifierCodingCodeCfg = new AttrCfgStr("useCaseIdentifierCodingCode", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, "urn:oid:1.2.276.0.76.3.1.250.12.3.8.9", false,
				"The value to use for the HPDQuery");

		useCaseIdentifierSystemCfg = new AttrCfgStr("useCaseIdentifierSystem", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, "urn:tiani-spirit:ObjectType:hpd:technicalRole:useCase", false,
				"The value to use for the HPDQuery");

		// isProductive, filterActive and filterGenParticipant are all built with the literal true,
		// while the matching fields start as false, true and true before afterInitCS.
		isProductiveCfg = new AttrCfgBool("isProductive", ConsentHpdQueryCfg.class, COBCfgValueResolver.COB_ONLY, true,
				false, "If the query should filter for only productive");

		filterActiveCfg = new AttrCfgBool("filterActive", ConsentHpdQueryCfg.class, COBCfgValueResolver.COB_ONLY, true,
				false, "filterActive");

		filterGenParticipantCfg = new AttrCfgBool("filterGenParticipant", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, true, false, "filterGenParticipant");

		// The list descriptor is given null as its literal value, and null is also the field's
		// initializer, so callers of getReturnAllHcpsForUseCases must handle null, at least before
		// afterInitCS.
		returnAllHcpsForUseCasesCfg = new AttrCfgStrList("returnAllHcpsForUseCases", ConsentHpdQueryCfg.class,
				COBCfgValueResolver.COB_ONLY, null, false, "returnAllHcpsForUseCases");
	}

	/**
	 * These fields are caches that afterInitCS fills; until then they hold these initializers, and
	 * the getters return them.
	 */
	protected WSE endpoint = null;
	protected String encoding = null;
	protected boolean usePrettyPrint = false;

	protected String organisationIdentifierSystem = null;
	protected String organisationTypeSystem = null;
	protected String useCaseIdentifierCodingSystem = null;
	protected String useCaseIdentifierCodingCode = null;
	protected String useCaseIdentifierSystem = null;

	protected boolean isProductive = false;
	protected boolean filterActive = true;
	protected boolean filterGenParticipant = true;

	protected List<String> returnAllHcpsForUseCases = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		// The superclass step runs first, so whatever it sets up on this node is in place before
		// the descriptors read values from it.
		super.afterInitCS();

		this.endpoint = (WSE) endpointCfg.value(this);
		this.encoding = (String) encodingCfg.value(this);
		// The cast to Boolean unboxes into a primitive field, so a null value from the descriptor
		// throws NullPointerException here; the same holds for the three flags below.
		this.usePrettyPrint = (Boolean) usePrettyPrintCfg.value(this);

		this.organisationIdentifierSystem = (String) organisationIdentifierSystemCfg.value(this);
		this.organisationTypeSystem = (String) organisationTypeSystemCfg.value(this);
		this.useCaseIdentifierCodingSystem = (String) useCaseIdentifierCodingSystemCfg.value(this);
		this.useCaseIdentifierCodingCode = (String) useCaseIdentifierCodingCodeCfg.value(this);
		this.useCaseIdentifierSystem = (String) useCaseIdentifierSystemCfg.value(this);

		this.isProductive = (Boolean) isProductiveCfg.value(this);
		this.filterActive = (Boolean) filterActiveCfg.value(this);
		this.filterGenParticipant = (Boolean) filterGenParticipantCfg.value(this);

		// Unchecked cast: the element type is not verified, so a non-String element would fail
		// only at the point where it is read.
		this.returnAllHcpsForUseCases = (List<String>) returnAllHcpsForUseCasesCfg.value(this);
	}

	/**
	 * Returns the endpoint cached by afterInitCS; it is null until then.
	 */
	public WSE getEndpoint()
	{
		return endpoint;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public boolean isUsePrettyPrint()
	{
		return usePrettyPrint;
	}

	public String getOrganisationIdentifierSystem()
	{
		return organisationIdentifierSystem;
	}

	public String getOrganisationTypeSystem()
	{
		return organisationTypeSystem;
	}

	public String getUseCaseIdentifierCodingSystem()
	{
		return useCaseIdentifierCodingSystem;
	}

	public String getUseCaseIdentifierCodingCode()
	{
		return useCaseIdentifierCodingCode;
	}

	public String getUseCaseIdentifierSystem()
	{
		return useCaseIdentifierSystem;
	}

	public boolean isProductive()
	{
		return isProductive;
	}

	public boolean isFilterActive()
	{
		return filterActive;
	}

	public boolean isFilterGenParticipant()
	{
		return filterGenParticipant;
	}

	/**
	 * Returns the cached list itself, not a copy, so callers share it with this node.
	 */
	public List<String> getReturnAllHcpsForUseCases()
	{
		return returnAllHcpsForUseCases;
	}
}
