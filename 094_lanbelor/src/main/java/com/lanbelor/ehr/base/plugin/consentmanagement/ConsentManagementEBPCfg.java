/*
 * Describes the consent management plugin's settings in the code system and copies them into plain
 * fields. Loading the class registers it with COBClassModel under "ConsentManagementEBP" and runs
 * the init() of each nested configuration type. Static descriptors then name each attribute, its
 * lookup filter, resolver and context class. afterInitCS calls the base setup, reads each
 * descriptor with this instance, unwraps CodeItem results to their string values and gives three
 * event-code strings built-in fallbacks. The getters and the two setters only expose these fields,
 * so they report the declared defaults until afterInitCS has run.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentHpdQueryCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentMngEvds;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.DocumentCommunityMove;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.OddQuery;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;

import java.util.List;

/**
 * This class represent the configuration for the consent management plugin.
 * 
 */
public class ConsentManagementEBPCfg extends EhrConfigBaseCS
{
	/**
	 * Fixed serialization version for instances of this configuration class.
	 */
	private static final long serialVersionUID = -2479744969718285395L;

	/**
	 * The body is empty; calling it forces the JVM to initialize this class, which runs the static
	 * block and then the static field initializers in source order.
	 * ConsentManagementEBPCreator.initCOB calls it before adding its own class definitions.
	 */
	public static void init()
	{
	}

	/*
	 *      *******************************
	 *      ********  Static data  ********
	 *      *******************************
	 */

	static
	{
		// Because this block comes before the descriptor fields in the source, the registration
		// and the nested init() calls happen before any COBCfg or AttrCfgBool below is
		// constructed.
		COBClassModel.instance().addClassDef("ConsentManagementEBP", ConsentManagementEBPCfg.class, "TODO: Add description");

		/**
		 * init of classes which built aggregated classes
		 */
		ConsentSubmit.init();
		XacmlSubmit.init();
		ConsentHpdQueryCfg.init();
		OddQuery.init();
		DocumentCommunityMove.init();
		ConsentMngEvds.init();
	}


	/**
	 * Boolean descriptor resolved from this object only (COB_ONLY); afterInitCS casts and unboxes
	 * its value into useMock, so the read must not yield null.
	 */
	private final static AttrCfgBool useMockCfg = new AttrCfgBool("useMock", ConsentManagementEBPCfg.class			// codesystem part
																																																									, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																																									, false
																																																									, false
																																																									, "If the functionality should be mocked" // description
																																															);
	/**
	 * Read into useHpd by afterInitCS; the HPD query settings themselves come from the separate
	 * hpdQueryCfg descriptor.
	 */
	private final static AttrCfgBool useHpdCfg = new AttrCfgBool("useHpd", ConsentManagementEBPCfg.class			// codesystem part
																																																									, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																																									, false
																																																									, false
																																																									, "If HPD queries should be used" // description
																																															);
	/**
	 * Unlike the indexed lookups further down, this one selects the child object by its class,
	 * ConsentHpdQueryCfg, rather than by an index key, and it is marked not mandatory.
	 */
	private final static COBCfg<ConsentHpdQueryCfg> hpdQueryCfg = new COBCfg<>(new COBIteratorFilterClass(ConsentHpdQueryCfg.class), ConsentManagementEBPCfg.class				// codesystem part
																						, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																						, ConsentHpdQueryCfg.class										// contextClass
																						, null										// pathExpression
																						, false									// isMandatory
																						, "HpdQueryCfg"							// description
																				);
	/**
	 * The only descriptor here that resolves with COB_AND_PARENTS instead of COB_ONLY, and the
	 * only one passing true for isMandatory; like hpdQueryCfg it selects by class rather than by
	 * index key.
	 */
	private final static COBCfg<EhrDomains> ehrDomainsCfg = new COBCfg<>(new COBIteratorFilterClass(EhrDomains.class), ConsentManagementEBPCfg.class				// codesystem part
																						, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS
																						, EhrDomains.class										// contextClass
																						, null										// pathExpression
																						, true									// isMandatory
																						, "EhrDomains"							// description
																				);
	/**
	 * Looks up the child indexed under "domain" as a Domain; setDomain can replace what
	 * afterInitCS stores from it.
	 */
	private final static COBCfg<Domain> domainCfg = new COBCfg<>(new COBIteratorFilterIndexed("domain"), ConsentManagementEBPCfg.class				// codesystem part
																						, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																						, Domain.class										// contextClass
																						, null										// pathExpression
																						, false									// isMandatory
																						, "Domain to use"							// description
																				);
	/**
	 * The generic type is CodeItem while the context class is CI; afterInitCS keeps only the
	 * item's getValue() string, not the item itself.
	 */
	private final static COBCfg<CodeItem >  domainKvnrCfg = new COBCfg<>(new COBIteratorFilterIndexed("domainKvnr"), ConsentManagementEBPCfg.class				// codesystem part
																								, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																								, CI.class										// contextClass
																								, null										// pathExpression
																								, false									// isMandatory
																								, "The KVNR-Domain"							// description
																						);
	/**
	 * Same CodeItem-to-string pattern as domainKvnrCfg, under the index key "pdqConsumerNameMpi".
	 */
	private final static COBCfg<CodeItem>  pdqConsumerNameMpiCfg = new COBCfg<>(new COBIteratorFilterIndexed("pdqConsumerNameMpi"), ConsentManagementEBPCfg.class				// codesystem part
																															, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																															, CI.class										// contextClass
																															, null										// pathExpression
																															, false									// isMandatory
																															,	"The PdqConsumer to use for the MPI-PDQ"							// description
																													);
	/**
	 * Counterpart of pdqConsumerNameMpiCfg under the key "pdqConsumerNameIls"; the two names are
	 * read independently, so either may be set without the other.
	 */
	private final static COBCfg<CodeItem>  pdqConsumerNameIlsCfg = new COBCfg<>(new COBIteratorFilterIndexed("pdqConsumerNameIls"), ConsentManagementEBPCfg.class				// codesystem part
																															, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																															, CI.class										// contextClass
																															, null										// pathExpression
																															, false									// isMandatory
																															,	"The PdqConsumer to use for the ILS-PDQ"							// description
																													);
	/**
	 * Also unwrapped to a string in afterInitCS; xdsConsumerName stays null on the first run if
	 * the lookup returns no item.
	 */
	private final static COBCfg<CodeItem>  xdsConsumerNameCfg = new COBCfg<>(new COBIteratorFilterIndexed("xdsConsumerName"), ConsentManagementEBPCfg.class				// codesystem part
																															, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																															, CI.class										// contextClass
																															, null										// pathExpression
																															, false									// isMandatory
																															,	"The XdsConsumer to use for XACML and BPPCs query"							// description
																													);
	/**
	 * Boolean read into isPatient and exposed through isPatient().
	 */
	private final static AttrCfgBool isPatientCfg = new AttrCfgBool("isPatient", ConsentManagementEBPCfg.class			// codesystem part
																										, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																										, false
																										, false
																										, "If it should act as the patient is using it" // description
																								);
	/**
	 * The only AttrCfgBool here whose third argument is true, matching the field initializer
	 * useBirthdate = true; every other flag passes false in that position.
	 */
	private final static AttrCfgBool useBirthdateCfg = new AttrCfgBool("useBirthdate", ConsentManagementEBPCfg.class			// codesystem part
																										, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																										, true
																										, false
																										, "If the pdq should use the birthdate of the patient" // description
																								);
	/**
	 * String-list attribute with a null default value; afterInitCS casts the result to
	 * List<String> without a check, so the configured entries must be strings.
	 */
	private final static AttrCfgStrList rolesPatientCfg = new AttrCfgStrList("rolesPatient", ConsentManagementEBPCfg.class			// codesystem part
																																, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																, null									// defValue
																																, false									// isMandatory
																																, "The user roles, which should be recognized as patient" // description
																													);
	/**
	 * Read the same way as rolesPatientCfg into rolesHealthCareProvider; the two role lists are
	 * separate attributes and are never merged.
	 */
	private final static AttrCfgStrList rolesHealthCareProviderCfg = new AttrCfgStrList("rolesHealthCareProvider", ConsentManagementEBPCfg.class			// codesystem part
																																, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																, null									// defValue
																																, false									// isMandatory
																																, "The user roles, which should be recognized as healthcare provider" // description
																													);
	/**
	 * First of three event-code lookups that, unlike the other CodeItem attributes, fall back to a
	 * fixed URN string in afterInitCS when no item is returned.
	 */
	private final static COBCfg<CodeItem> eventCodeCustomUseCaseIndicatorSchemaCfg = new COBCfg<>(new COBIteratorFilterIndexed("eventCodeCustomUseCaseIndicatorSchema"), ConsentManagementEBPCfg.class			// codesystem part
																																											, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																											, CI.class									// contextClass
																																											, null									// pathEpression
																																											, false									// isMandatory
																																											, "To identify the "			// description
																																									);
	/**
	 * Second event-code lookup, with its own fallback URN in afterInitCS.
	 */
	private final static COBCfg<CodeItem> eventCodeCustomUseCaseIndicatorCodeCfg = new COBCfg<>(new COBIteratorFilterIndexed("eventCodeCustomUseCaseIndicatorCode"), ConsentManagementEBPCfg.class			// codesystem part
																																											, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																											, CI.class									// contextClass
																																											, null									// pathEpression
																																											, false									// isMandatory
																																											, "To identify the "			// description
																																									);
	/**
	 * Third event-code lookup, also replaced by a fixed URN when no item is returned.
	 */
	private final static COBCfg<CodeItem> eventCodeCustomUseCaseIdSchemaCfg = new COBCfg<>(new COBIteratorFilterIndexed("eventCodeCustomUseCaseIdSchema"), ConsentManagementEBPCfg.class			// codesystem part
																																											, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																																											, CI.class									// contextClass
																																											, null									// pathEpression
																																											, false									// isMandatory
																																											, "To identify the "			// description
																																									);
	/**
	 * Indexed under "ConsentSubmit" and stored as the ConsentSubmit object itself, without
	 * unwrapping.
	 */
	private final static COBCfg<ConsentSubmit> consentSubmitCfg = new COBCfg<>(new COBIteratorFilterIndexed("ConsentSubmit"),  ConsentManagementEBPCfg.class					// codesystem part
																										, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																										, ConsentSubmit.class											// contextClass
																										, null										// pathEpression
																										, false									// isMandatory
																										, "The configuration required to submit a BPPC"	// description
																								);
	/**
	 * Indexed under "XacmlSubmit" and stored as the XacmlSubmit object itself.
	 */
	private final static COBCfg<XacmlSubmit> xacmlSubmitCfg = new COBCfg<>(new COBIteratorFilterIndexed("XacmlSubmit"),  ConsentManagementEBPCfg.class					// codesystem part
																									, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																									, XacmlSubmit.class											// contextClass
																									, null										// pathEpression
																									, false									// isMandatory
																									, "The configuration required to submit a XACML"	// description
																							);
	/**
	 * Boolean read into returnUnknownHealthCareProvider; the field initializer and this
	 * descriptor's third argument are both false.
	 */
	private final static AttrCfgBool returnUnknownHealthCareProviderCfg = new AttrCfgBool("returnUnknownHealthCareProvider", ConsentManagementEBPCfg.class			// codesystem part
																										, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																										, false
																										, false
																										, "If the pdq should use the birthdate of the patient" // description
																								);
	/**
	 * Indexed under "OddQuery"; the resulting object is kept whole in oddQuery.
	 */
	private final static COBCfg<OddQuery>  oddQueryCfg = new COBCfg<>(new COBIteratorFilterIndexed("OddQuery"),  ConsentManagementEBPCfg.class					// codesystem part
																									, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																									, OddQuery.class											// contextClass
																									, null										// pathEpression
																									, false										// isMandatory
																									, "The configuration required to query the ODD"	// description
																							);
	/**
	 * Indexed under "DocumentCommunityMove"; its value lands in the field communityMove.
	 */
	private final static COBCfg<DocumentCommunityMove> documentCommunityMoveCfg = new COBCfg<>(new COBIteratorFilterIndexed("DocumentCommunityMove"),  ConsentManagementEBPCfg.class					// codesystem part
																														, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																														, DocumentCommunityMove.class											// contextClass
																														, null										// pathEpression
																														, false									// isMandatory
																														, ""	// description
																												);
	/**
	 * Indexed under "ConsentMngEvds"; its value lands in the field evds and is exposed by
	 * getEvds().
	 */
	private final static COBCfg<ConsentMngEvds> evdsCfg = new COBCfg<>(new COBIteratorFilterIndexed("ConsentMngEvds"),  ConsentManagementEBPCfg.class					// codesystem part
																														, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
																														, ConsentMngEvds.class											// contextClass
																														, null										// pathEpression
																														, false									// isMandatory
																														, "The config for submitting an EVDS"	// description
																												);

	/*
	 *      *******************************
	 *      ********  Attributes	********
	 *      *******************************
	 */
	protected boolean									useMock = false;
	/**
	 * The initial values of these fields are what the getters return before afterInitCS assigns
	 * them.
	 */
	protected boolean									useHpd = false;
	protected ConsentHpdQueryCfg			hpdQuery = null;
	protected boolean									isPatient = false;
	protected boolean									useBirthdate = true;

	protected List<String>								rolesPatient = null;
	protected List<String>								rolesHealthCareProvider = null;

	protected EhrDomains 							ehrDomains = null;
	protected Domain									domain = null;
	/**
	 * Holds only the string value of the configured code item, not the CodeItem.
	 */
	protected String									domainKvnr = null;

	protected String									pdqConsumerNameMpi = null;
	protected String									pdqConsumerNameIls = null;
	protected String									xdsConsumerName = null;

	/**
	 * After afterInitCS completes, each of these three is non-null, because each falls back to a
	 * built-in URN when no code item is found.
	 */
	protected String									eventCodeCustomUseCaseIndicatorSchema = null;
	protected String									eventCodeCustomUseCaseIndicatorCode = null;
	protected String									eventCodeCustomUseCaseIdSchema = null;

	protected ConsentSubmit 				consentSubmit = null;
	protected XacmlSubmit 				  xacmlSubmit = null;

	protected boolean									returnUnknownHealthCareProvider = false;
	protected OddQuery								oddQuery = null;

	/**
	 * Named communityMove although its getter is getDocumentCommunityMove.
	 */
	protected DocumentCommunityMove		communityMove = null;

	protected ConsentMngEvds							evds = null;


	/*
	 *      *******************************
	 *      *********  Methods  *********
	 *      *******************************
	 */

	/**
	 * Getting derived configuration values
	 *
	 * @throws			CodeSystemException						if a configuration value cannot be read
	 */
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// Runs the inherited setup first, so the base class has finished before any attribute of
		// this class is read with this as the source.
		super.afterInitCS();

		// first get the Config values
		useMock = (Boolean)useMockCfg.value(this);
		// Each AttrCfgBool value is cast to Boolean and auto-unboxed; a null result would throw
		// NullPointerException and skip every later assignment in this method.
		useHpd = (Boolean)useHpdCfg.value(this);
		// hpdQuery is assigned whatever the lookup returns, whether or not useHpd is true.
		hpdQuery = hpdQueryCfg.value(this);
		ehrDomains = ehrDomainsCfg.value(this);
		domain = domainCfg.value(this);

		// If the lookup returns an item, domainKvnr becomes its getValue(); if it returns null,
		// the field keeps its previous value, which is null on the first call.
		CodeItem codeItemDomainKvnr = domainKvnrCfg.value(this);
		if(codeItemDomainKvnr != null)
		{
			domainKvnr = codeItemDomainKvnr.getValue();
		}
		CodeItem	codeItemPdqConsumerNameMpi = pdqConsumerNameMpiCfg.value(this);
		if(codeItemPdqConsumerNameMpi != null)
		{
			pdqConsumerNameMpi = codeItemPdqConsumerNameMpi.getValue();
		}
		CodeItem	codeItemPdqConsumerNameIls = pdqConsumerNameIlsCfg.value(this);
		if(codeItemPdqConsumerNameIls != null)
		{
			pdqConsumerNameIls = codeItemPdqConsumerNameIls.getValue();
		}
		CodeItem	codeItemXdsConsumerName = xdsConsumerNameCfg.value(this);
		if(codeItemXdsConsumerName != null)
		{
			xdsConsumerName = codeItemXdsConsumerName.getValue();
		}
		// Same unboxing requirement as the boolean reads above.
		isPatient = (Boolean)isPatientCfg.value(this);
		useBirthdate = (Boolean)useBirthdateCfg.value(this);

		// Unchecked cast; a list holding non-string entries would fail only later, where an
		// element is used as a String.
		rolesPatient = (List<String>)rolesPatientCfg.value(this);
		rolesHealthCareProvider = (List<String>)rolesHealthCareProviderCfg.value(this);

		// Unlike the CodeItem reads above, a null item here does not leave the field unchanged:
		// the else branch writes a fixed URN. A configured item overrides it, and an absent one
		// restores the built-in string even on a repeated call.
		CodeItem	codeItemEventCodeCustomUseCaseIndicatorSchema = eventCodeCustomUseCaseIndicatorSchemaCfg.value(this);
		if(codeItemEventCodeCustomUseCaseIndicatorSchema != null)
		{
			eventCodeCustomUseCaseIndicatorSchema = codeItemEventCodeCustomUseCaseIndicatorSchema.getValue();
		}
		else
		{	// if not set use the default value
			eventCodeCustomUseCaseIndicatorSchema = "urn:oid:1.2.276.0.76.3.1.250.12.3.0.8";
		}
		CodeItem	codeItemEventCodeCustomUseCaseIndicatorCode = eventCodeCustomUseCaseIndicatorCodeCfg.value(this);
		if(codeItemEventCodeCustomUseCaseIndicatorCode != null)
		{
			eventCodeCustomUseCaseIndicatorCode = codeItemEventCodeCustomUseCaseIndicatorCode.getValue();
		}
		else
		{	// if not set use the default value
			eventCodeCustomUseCaseIndicatorCode = "urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.0.4";
		}
		CodeItem	codeItemEventCodeCustomUseCaseIdSchema = eventCodeCustomUseCaseIdSchemaCfg.value(this);
		if(codeItemEventCodeCustomUseCaseIdSchema != null)
		{
			eventCodeCustomUseCaseIdSchema = codeItemEventCodeCustomUseCaseIdSchema.getValue();
		}
		else
		{	// if not set use the default value
			eventCodeCustomUseCaseIdSchema = "urn:oid:1.2.276.0.76.3.1.250.12.3.0.9";
		}
		// The submit configurations are stored as returned, with no null check or defaulting.
		consentSubmit = consentSubmitCfg.value(this);
		xacmlSubmit = xacmlSubmitCfg.value(this);

		// Unboxed like the other flags, so this read must also yield a non-null Boolean.
		returnUnknownHealthCareProvider = (Boolean)returnUnknownHealthCareProviderCfg.value(this);

		oddQuery = oddQueryCfg.value(this);

		communityMove = documentCommunityMoveCfg.value(this);

		// Last assignment; an exception from any earlier read leaves this field at its previous
		// value.
		evds = evdsCfg.value(this);
	}

	//getter
	public boolean isUseMock()
	{
		// False until afterInitCS has read useMockCfg.
		return useMock;
	}

	public boolean isUseHpd()
	{
		return useHpd;
	}

	/**
	 * Returns the object stored by afterInitCS; null before that call.
	 */
	public ConsentHpdQueryCfg getHpdQuery(){return hpdQuery;}

	public EhrDomains getEhrDomains()
	{
		return ehrDomains;
	}
	/**
	 * Overwritten by the next afterInitCS call, which reassigns ehrDomains from ehrDomainsCfg
	 * unconditionally.
	 */
	public void setEhrDomains(EhrDomains ehrDomains)
	{
		this.ehrDomains = ehrDomains;
	}

	public Domain getDomain()
	{
		return domain;
	}
	/**
	 * Likewise replaced on the next afterInitCS call, which reassigns domain from domainCfg.
	 */
	public void setDomain(Domain domain)
	{
		this.domain = domain;
	}

	public String getDomainKvnr()
	{
		// Returns the string value, not the code item; null if no KVNR item has been found.
		return domainKvnr;
	}

	public String getPdqConsumerNameMpi()
	{
		return pdqConsumerNameMpi;
	}

	public String getPdqConsumerNameIls()
	{
		return pdqConsumerNameIls;
	}

	public String getXdsConsumerName()
	{
		return xdsConsumerName;
	}

	public boolean isPatient()
	{
		return isPatient;
	}

	public boolean isUseBirthdate()
	{
		return useBirthdate;
	}

	public List<String> getRolesPatient()
	{
		// Returns the list reference stored by afterInitCS; null before that call.
		return rolesPatient;
	}

	public List<String> getRolesHealthCareProvider()
	{
		return rolesHealthCareProvider;
	}

	public String getEventCodeCustomUseCaseIndicatorSchema()
	{
		// Non-null after afterInitCS, either the configured value or the built-in URN.
		return eventCodeCustomUseCaseIndicatorSchema;
	}
	public String getEventCodeCustomUseCaseIndicatorCode()
	{
		return eventCodeCustomUseCaseIndicatorCode;
	}

	public String getEventCodeCustomUseCaseIdSchema()
	{
		return eventCodeCustomUseCaseIdSchema;
	}

	public ConsentSubmit getConsentSubmit()
	{
		return consentSubmit;
	}

	public XacmlSubmit getXacmlSubmit()
	{
		return xacmlSubmit;
	}

	public boolean isReturnUnknownHealthCareProvider()
	{
		return returnUnknownHealthCareProvider;
	}

	public OddQuery getOddQuery() { return oddQuery; }

	/**
	 * Returns the value read from documentCommunityMoveCfg in afterInitCS.
	 */
	public DocumentCommunityMove getDocumentCommunityMove() {return communityMove;}

	/**
	 * Returns the value read from evdsCfg, the last one afterInitCS assigns.
	 */
	public ConsentMngEvds getEvds() {return evds;}
}
