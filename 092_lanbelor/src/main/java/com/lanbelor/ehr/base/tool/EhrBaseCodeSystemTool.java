package com.lanbelor.ehr.base.tool;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.common.interfaces.IEhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Access of the ehr base to the code systems: codes of the scheme sets (value sets), and the patient
 * identifier domains and communities of the application's configuration.
 */
public class EhrBaseCodeSystemTool implements IEhrBaseCodeSystemTool
{
	public EhrBaseCodeSystemTool()
	{
	}

	/**
	 * The code of a scheme set of a code system, in the language.
	 *
	 * @return the code, or null when the scheme set has no such code
	 * @throws CodeSystemException when the code system or its scheme set can't be read
	 */
	public static Code getCode(CodeSystemDef codeSystemDef, SchemeSetDefinition schemeSetDefinition, String lang, String code) throws CodeSystemException
	{
		SchemeSetAccess access = new SchemeSetAccess(codeSystemDef, lang);
		return ((SchemeSetSystem) access.cs()).schemeSetNN(schemeSetDefinition).getCode(code);
	}

	/**
	 * The configuration objects of this class anywhere in the application's configuration.
	 */
	private static <T> List<T> configured(Class<T> clazz) throws CodeSystemException
	{
		List<T> found = new ArrayList<T>();
		((COB) EhrApplication.getInstance().getEhrApplicationSusiCfg()).findObjects(new COBIteratorFilterClass(clazz), found, true);
		return found;
	}

	/**
	 * The patient identifier domain with this universal id (OID) in the application's configuration.
	 *
	 * @throws CodeSystemException when none is configured
	 */
	public static Domain getDomain(String domainUniversalID) throws CodeSystemException
	{
		for (Domain domain : configured(Domain.class))
			if (domain.domain() != null && domain.domain().equals(domainUniversalID))
				return domain;
		throw new CodeSystemException("no Domain '" + domainUniversalID + "' configured");
	}

	/**
	 * All patient identifier domains of the application's configuration, by their keys.
	 */
	public static Domains getDomains() throws CodeSystemException
	{
		Domains domains = new Domains();
		for (Domain domain : configured(Domain.class))
			domains.addDomain(domain);
		return domains;
	}

	/**
	 * The community with this home community id (with or without urn:oid:) in the application's
	 * configuration.
	 *
	 * @throws CodeSystemException when none is configured
	 */
	public static Community getCommunity(String homeCommunityID) throws CodeSystemException
	{
		String id = homeCommunityID != null ? homeCommunityID.replaceFirst("^urn:oid:", "") : null;
		for (Community community : configured(Community.class))
			if (community.communityID() != null && community.communityID().replaceFirst("^urn:oid:", "").equals(id))
				return community;
		throw new CodeSystemException("no Community '" + homeCommunityID + "' configured");
	}

	/**
	 * The own community (attribute local) in the application's configuration.
	 *
	 * @throws CodeSystemException when none is configured
	 */
	public static Community getLocalHomeCommunity() throws CodeSystemException
	{
		for (Community community : configured(Community.class))
			if (community.isLocal())
				return community;
		throw new CodeSystemException("no local Community configured");
	}

	/**
	 * The home community id of the own community.
	 *
	 * @throws CodeSystemException when none is configured
	 */
	public static String getLocalHomeCommunityId() throws CodeSystemException
	{
		return getLocalHomeCommunity().communityID();
	}

	/**
	 * The display text of the patient identifier domain with this universal id (OID), for the log:
	 * its display and id, or the id alone when it is not configured or has no display.
	 */
	public static String getDiplayStrgForDom(String domainUniversalID) throws CodeSystemException
	{
		for (Domain domain : configured(Domain.class))
			if (domain.domain() != null && domain.domain().equals(domainUniversalID) && domain.display() != null)
				return domain.display() + " (" + domainUniversalID + ")";
		return domainUniversalID;
	}

	/**
	 * The namespace (assigning authority name) of the domain with this universal id.
	 *
	 * @throws CodeSystemException when the domain is not configured
	 */
	public static String getNameSpaceForDom(String domainUniversalID) throws CodeSystemException
	{
		return getDomain(domainUniversalID).nameSpace();
	}

	/**
	 * The universal id type (e.g. ISO) of the domain with this universal id.
	 *
	 * @throws CodeSystemException when the domain is not configured
	 */
	public static String getDomTypeOfDomain(String domainUniversalID) throws CodeSystemException
	{
		return getDomain(domainUniversalID).domainType();
	}

	/**
	 * The prefix of the patient ids created in the domain with this universal id; null when none.
	 *
	 * @throws CodeSystemException when the domain is not configured
	 */
	public static String getPatientIdPrefix(String domainUniversalID) throws CodeSystemException
	{
		return getDomain(domainUniversalID).patientIDPrefix();
	}

	/**
	 * The universal id of the domain with this namespace.
	 *
	 * @throws CodeSystemException when no domain with it is configured
	 */
	public static String getDomIdForNameSpace(String nameSpace) throws CodeSystemException
	{
		for (Domain domain : configured(Domain.class))
			if (domain.nameSpace() != null && domain.nameSpace().equals(nameSpace))
				return domain.domain();
		throw new CodeSystemException("no Domain with namespace '" + nameSpace + "' configured");
	}

	@Override
	public String getPatientIdTypeOfDomain(String domainUniversalID) throws Exception
	{
		try {
			return getDomain(domainUniversalID).patientIDType();
		} catch (CodeSystemException e) {
			return null;
		}
	}

	@Override
	public String getDisplayForHomeCommunity(String homeCommunityID) throws Exception
	{
		try {
			return getCommunity(homeCommunityID).getAttrVal("display");
		} catch (CodeSystemException e) {
			return null;
		}
	}
}
