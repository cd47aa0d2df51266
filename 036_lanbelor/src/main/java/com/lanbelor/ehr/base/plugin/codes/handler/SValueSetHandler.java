/*
 * Answers code lookups by building detached copies of scheme sets from the code system access
 * layer. Three entry points wrap the work. getSchemeSet and its unvalidated twin
 * getSchemeSetIntern return whole scheme sets for a list of definitions or keys. getCodeSet
 * returns one filtered, size-capped scheme set with a truncation flag. All of them funnel into
 * getOneSchemeSet, which resolves the language, prefers an organisation specific scheme set, picks
 * an iterator filter and copies the matching codes with their value sets and code systems, while
 * facility mapping takes a separate path through the general code system.
 */
package com.lanbelor.ehr.base.plugin.codes.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttributesIndexOf;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexOf;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCfg;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.CodeSystemImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.impl.ValueSetImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public getter returns an exec wrapper built once as a field of this handler instance,
 * constructed with this handler and an operation name.
 */
public class SValueSetHandler extends EhrBasePluginHandler<CodeServiceEBPCfg> {
	public static final String HANDLER_NAME = "SValueSetHandler";

	@Override
	protected String getHandlerName(){
		return HANDLER_NAME;
	}
	
	private final static String				getSchemeSet				= "getSchemeSet";
	/**
	 * Both exec variants, with and without connection context, delegate to _getSchemeSet and
	 * rewrap a CodeSystemException in a plain Exception, so callers only see Exception.
	 */
	private final SHandlerExecRspRq<SchemeSetRsp, SchemeSetRq>	_getSchemeSet	= new SHandlerExecRspRq<SchemeSetRsp, SchemeSetRq>(this,
																								getSchemeSet) {
		@Override
		protected SchemeSetRsp exec(SchemeSetRq rq, STLSoap t) throws Exception {
			try {
				return _getSchemeSet(rq, null, t);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}

		@Override
		protected SchemeSetRsp exec(SchemeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			try {
				return _getSchemeSet(rq, connectionContext, t);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}
	};

	public SHandlerExecRspRq<SchemeSetRsp, SchemeSetRq> getSchemeSet() {
		return _getSchemeSet;
	}

	private final static String			getCodeSet				= "getCodeSet";
	/**
	 * Same wrapping as for getSchemeSet, but for the filtered, size-limited code lookup.
	 */
	private final SHandlerExecRspRq<CodeSetRsp, CodeSetRq>	_getCodeSet	= new SHandlerExecRspRq<CodeSetRsp, CodeSetRq>(this,
																						getCodeSet) {
		@Override
		protected CodeSetRsp exec(CodeSetRq rq, STLSoap t) throws Exception {
			try {
				return _getCodeSet(rq, null, t);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}

		@Override
		protected CodeSetRsp exec(CodeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			try {
				return _getCodeSet(rq, connectionContext, t);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}
	};

	public SHandlerExecRspRq<CodeSetRsp, CodeSetRq> getCodeSet() {
		return _getCodeSet;
	}

	/**
	 * Typed scheme set definitions are processed first, then string keys, each looked up without
	 * regex, keys or result limit, and appended in that order. The response code system is
	 * overwritten on each lookup, so it ends up as the one from the last scheme set processed. If
	 * both lists are null the response is empty, and the truncation flag is not used here.
	 */
	private SchemeSetRsp _getSchemeSet(SchemeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws Exception, CodeSystemException {
		SchemeSetRsp rsp = new SchemeSetRsp();
		if (rq.getSchemeSet() != null)
			for (SchemeSetDefinition s : rq.getSchemeSet()) {
				// With Integer.MAX_VALUE as limit, the copy loop's cnt >= maxResults check cannot
				// stop early, so every matching code is copied.
				OneSchemeSetRsp oneSS = getOneSchemeSet(rq.getCSDefinition(), s, null, Integer.MAX_VALUE, t,
						rq.getFilter(), null, rq.getLang(), rq.getOrganizationID(), rq.getRequiredAttribute());
				rsp.getSchemeSet().add(oneSS.ss);
				rsp.setCodeSystem(oneSS.codeSystem);
			}
		if (rq.getSchemeSetKeys() != null)
			for (String schemeSetKey : rq.getSchemeSetKeys()) {
				OneSchemeSetRsp oneSS = getOneSchemeSet(rq.getCSDefinition(), schemeSetKey, null, Integer.MAX_VALUE, t,
						rq.getFilter(), null, rq.getLang(), rq.getOrganizationID(), rq.getRequiredAttribute());
				rsp.getSchemeSet().add(oneSS.ss);
				rsp.setCodeSystem(oneSS.codeSystem);
			}
		return rsp;
	}

	/**
	 * Only the first entry of the request's scheme set array is used; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private CodeSetRsp _getCodeSet(CodeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws Exception, CodeSystemException {
		OneSchemeSetRsp oneSS = getOneSchemeSet(rq.getCSDefinition(), rq.getSchemeSet()[0], rq.getRegex(),
				rq.getMaxResults(), t, rq.getAttributeFilter(), rq.getKeys(), rq.getLang(), rq.getOrganizationID(),
				rq.getRequiredAttribute());
		return new CodeSetRsp(oneSS.ss, oneSS.isTruncated);
	}

	/**
	 * Converts the definition to its key with toString and delegates to the string-keyed overload.
	 */
	private OneSchemeSetRsp getOneSchemeSet(CSDefinition csDef, SchemeSetDefinition ss, String regex, int maxResults,
			STLSoap t, Map<String, String> attributeFilter, String[] keys, String lang, String organizationID,
			String requiredAttribute)
			throws Exception, com.lanbelor.codesystem.exception.CodeSystemException {
		return getOneSchemeSet(csDef, ss.toString(), regex, maxResults, t, attributeFilter, keys, lang, organizationID,
				requiredAttribute);
	}

	/**
	 * Returns a detached copy of one scheme set, its declared code system if any, and whether the
	 * copy was cut short by maxResults.
	 */
	private OneSchemeSetRsp getOneSchemeSet(CSDefinition csDef, String schemSetKey, String regex, int maxResults,
			STLSoap t, Map<String, String> attributeFilter, String[] keys, String lang, String organizationID,
			String requiredAttribute)
			throws Exception, com.lanbelor.codesystem.exception.CodeSystemException {
		long stop = System.currentTimeMillis();
		// Without an explicit language, the session user's locale language is used, and any
		// failure there, including a null user, falls back to "EN". The value is then upper-cased,
		// so "de" becomes "DE".
		if (lang == null)
			try {
				lang = getSession().getUsr().getLocale().getLanguage();
			} catch (Exception e1) {
				System.err.println("Error getting lang for session :" + e1.getMessage());
				lang = "EN";
			}
		lang = lang.toUpperCase();
		t.debug("getOneSchemeSet '" + csDef + "/" + schemSetKey + "', regex:" + regex + ", lang: " + lang
				+ ", sessionID is :" + getSession().getClass().getName() + " '" + getSession().getSessionId()
				+ "', regex '" + regex + "', attributeFilter :" + attributeFilter);
		// Facility mapping ignores the requested code system and language and reads the
		// FacilityGDAIMapping scheme set of the general code system. Regex, keys, attribute filter
		// and maxResults are not applied, and this branch returns an empty CodeSystemImpl with the
		// flag false.
		if (csDef.equals(CSDefinition.FacilityMapping)) {
			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
			SchemeSet facilityMapping = ((SchemeSetSystem) schemeSetAccess.cs())
					.schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
			SchemeSetImpl facilityClone = new SchemeSetImpl();
			List<CodeObject> codeObjectList = facilityMapping.getChilds();
			if (codeObjectList == null)
				throw new Exception("Facility mapping is empty!");
			String loginOrganisationID = null;
			// the mapping's keys are plain OIDs, the log-in organisation's OID may come as URN (urn:oid:...)
			if (getSession().getUsr() != null && getSession().getUsr().getLoginOrganisationOID() != null)
				loginOrganisationID = getSession().getUsr().getLoginOrganisationOID().replace("urn:oid:", "");
			for (CodeObject codeObject : codeObjectList) {
				// An empty key returns every mapping entry unfiltered, including the log-in
				// organisation's own.
				if (schemSetKey.isEmpty()) {
					facilityClone.addChild(codeObject);
					continue;
				}
				// The log-in organisation's own entry is left out. An entry is kept only if it has
				// a child item under the requested key and, when requiredAttribute is given, a
				// non-empty value for that attribute on the entry itself. With no log-in
				// organisation, loginOrganisationID is null and no entry is excluded.
				if (!codeObject.getKey().equals(loginOrganisationID)) {
					CodeItem requiredChild = codeObject.getCI(schemSetKey);
					if (requiredChild != null)
						if (requiredAttribute == null || (codeObject.getAttrVal(requiredAttribute) != null
								&& !codeObject.getAttrVal(requiredAttribute).isEmpty()))
							facilityClone.addChild(codeObject);
				}
			}
			return new OneSchemeSetRsp(facilityClone, new CodeSystemImpl(), false);
		}
		// The code system is chosen by matching the CSDefinition enum name to a CodeSystemDef
		// constant; valueOf throws IllegalArgumentException if none has that name.
		SchemeSetAccess access = new SchemeSetAccess(CodeSystemDef.valueOf(csDef.name()), lang);
		SchemeSet schemeSet = ((SchemeSetSystem) access.cs()).schemeSetNN(schemSetKey);
		// prefer an organisation specific scheme set, keep the general one if there is none
		if (organizationID != null)
			try {
				// For key ClassCodes and organisation 1.2.3 the lookup key is ClassCodes.1.2.3. If
				// that lookup throws, schemeSet keeps the general scheme set and nothing is
				// logged.
				schemeSet = ((SchemeSetSystem) access.cs()).schemeSetNN(schemSetKey + "." + organizationID);
				t.info("getOneSchemeSet " + schemSetKey + " organisation related " + organizationID);
			} catch (Exception e) {

			}
		else if (getSession().getUsr() != null) {
			// Without a request organisation, the session's log-in organisation OID is tried the
			// same way, appended as the session returns it.
			String loginOrganisationID = getSession().getUsr().getLoginOrganisationOID();
			if (loginOrganisationID != null)
				try {
					schemeSet = ((SchemeSetSystem) access.cs()).schemeSetNN(schemSetKey + "." + loginOrganisationID);
					t.info("getOneSchemeSet " + schemSetKey + " organisation related " + loginOrganisationID);
				} catch (Exception e) {
					
				}
		}

		// A null or blank codeSystem attribute leaves codeSystem null in the result.
		String codeSystemKey = schemeSet.getAttrVal("codeSystem");

		CodeSystem codeSystem = null;
		if ((codeSystemKey != null) && (codeSystemKey.trim().length() != 0))
			codeSystem = ((SchemeSetSystem) access.cs()).codeSystem(codeSystemKey);
		IteratorCOB<Code> it = null;
		// A regex counts as absent when null, blank or "*". With neither regex nor attribute
		// filter, all codes are iterated; regex alone uses the index-of filter; both are combined
		// in a filter group; attribute filter alone uses the attribute filter. Keys reach a filter
		// only together with a regex, so keys alone do not narrow the result.
		if ((regex == null || regex.trim().length() == 0 || regex.equals("*"))
				&& (attributeFilter == null || attributeFilter.size() <= 0)) {
			System.out.println("SValueSetHandler.getOneSchemeSet use COBIteratorFilterAllChilds");
			it = schemeSet.iteratorCodes();
		} else if (attributeFilter == null || attributeFilter.size() == 0) {
			t.trace("SValueSetHandler.getOneSchemeSet use COBIteratorFilterIndexOf using regex :" + regex
					+ ", searchKeys :" + COB.array2Str(keys, ", "));
			it = schemeSet.iteratorCodesFilter(new COBIteratorFilterIndexOf(regex, keys));
		} else if (regex != null && regex.trim().length() != 0 && !regex.equals("*")) {
			t.trace("SValueSetHandler.getOneSchemeSet use COBIteratorFilterIndexOf with regex :" + regex
					+ ", and COBIteratorFilterAttributesIndexOf with attributeFilter :" + attributeFilter);
			it = schemeSet.iteratorCodesFilter(new COBIteratorFilterGroup(new COBIteratorFilter[] {
					new COBIteratorFilterAttributesIndexOf(attributeFilter), new COBIteratorFilterIndexOf(regex, keys) }));
		} else {
			t.trace("SValueSetHandler.getOneSchemeSet use COBIteratorFilterAttributesIndexOf using attributeFilter :"
							+ attributeFilter);
			it = schemeSet.iteratorCodesFilter(new COBIteratorFilterAttributesIndexOf(attributeFilter));
		}
		// The copy keeps the source scheme set's attributes and receives codes re-created from the
		// source codes and re-parented to it.
		SchemeSetImpl newSS = new SchemeSetImpl();
		newSS.setAttributes(schemeSet.getAttributes());
		// Keyed by value set key and code system key, so codes sharing a value set, and value sets
		// sharing a code system, each point to a single copy; code systems are copied with
		// cloneWhitoutIndex.
		HashMap<String, ValueSetImpl> valueSets = new HashMap<String, ValueSetImpl>();
		HashMap<String, CodeSystemImpl> codeSys = new HashMap<String, CodeSystemImpl>();
		int cnt = 0;
		for (Code c : it) {
			// skip codes that lack the required attribute
			if (requiredAttribute != null)
				if (c.getAttrVal(requiredAttribute) == null || c.getAttrVal(requiredAttribute).isEmpty()) {
					continue;
				}
			// cnt counts only codes that passed the required attribute check and drives both the
			// limit and the log line.
			cnt++;
			CodeImpl newC = (CodeImpl) ((CodeImpl) c).reCreate();
			newC.setParent(newSS);
			ValueSet valueSet = c.valueSet();
			if (valueSet != null) {
				ValueSetImpl impl = valueSets.get(valueSet.getKey());
				if (impl == null) {
					impl = new ValueSetImpl();
					impl.setAttributes(c.valueSet().getAttributes());
					// A code system copy is looked up only when a new value set copy is built,
					// using the code system of the code that first brought that value set.
					CodeSystemImpl csNew = codeSys.get(c.codeSystem().getKey());
					if (csNew == null) {
						csNew = ((CodeSystemImpl) c.codeSystem()).cloneWhitoutIndex();
						codeSys.put(c.codeSystem().getKey(), csNew);
					}
					impl.setCodeSystem(csNew);
					valueSets.put(c.valueSet().getKey(), impl);
				}
				newC.setRefParent(impl);
			}
			try {
				newSS.addChild(newC);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
			// The limit is checked after adding, so maxResults 3 over five matching codes copies
			// three and breaks. With maxResults 0 or less, the first code is still copied before
			// the break.
			if (cnt >= maxResults)
				break;
		}
		t.info("SValueSetHandler - getOneSchemeSet (server) - all done in :" + (System.currentTimeMillis() - stop)
				+ "\n");
		// Total is the size of the source scheme set's child list, not the number of filtered
		// candidates.
		if (schemeSet != null && schemeSet.getChilds() != null)
			t.info("filtered :" + cnt + " of total :" + schemeSet.getChilds().size() + "\n");
		else
			t.info("filtered :" + cnt + " of total :No Childs" + "\n");
		// Truncated is it.hasNext() after the loop: 3 of 5 gives true, exactly 3 matches gives
		// false. Remaining codes that would fail the required attribute check still make it true.
		return new OneSchemeSetRsp(newSS, codeSystem, it.hasNext());
	}

	/**
	 * Calls _getSchemeSet directly, bypassing the exec wrappers, for ClassCodes under XdsCodes and
	 * prints the response.
	 */
	public static void main(String[] args) throws CodeSystemException, Exception {
		SValueSetHandler handler = new SValueSetHandler();
		System.out.println(handler._getSchemeSet(
				new SchemeSetRq(CSDefinition.XdsCodes, new SchemeSetDefinition[] {SchemeSetDefinition.ClassCodes}),
				null, null));
	}

	/**
	 * Carries the copied scheme set, its code system and the truncation flag from getOneSchemeSet
	 * to the callers; only _getCodeSet reads isTruncated.
	 */
	private class OneSchemeSetRsp {
		SchemeSet	ss;
		CodeSystem	codeSystem;
		boolean		isTruncated;

		public OneSchemeSetRsp(SchemeSet ss, CodeSystem codeSystem, boolean isTruncated) {
			this.ss = ss;
			this.codeSystem = codeSystem;
			this.isTruncated = isTruncated;
		}
	}

	private static final String HANDLER_GET_SCHEME_SET_INTERN = "getSchemeSetIntern";
	
	// same as getSchemeSet, but executed without request validation
	private final SHandlerExecRspRq<SchemeSetRsp, SchemeSetRq> _getSchemeSetIntern	= 
		new SHandlerExecRspRq<SchemeSetRsp, SchemeSetRq>(new SExecPlanSessionNoRqValidation(this,
																								HANDLER_GET_SCHEME_SET_INTERN)) {
		// Same delegation and exception rewrapping as getSchemeSet; only the execution plan handed
		// to the wrapper differs.
		@Override
		protected SchemeSetRsp exec(SchemeSetRq rq, STLSoap t) throws Exception {
			try {
				return _getSchemeSet(rq, null, t);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}

		@Override
		protected SchemeSetRsp exec(SchemeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			try {
				return _getSchemeSet(rq, connectionContext, t);
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}
	};

	public SHandlerExecRspRq<SchemeSetRsp, SchemeSetRq> getSchemeSetIntern() {
		return _getSchemeSetIntern;
	}
}
