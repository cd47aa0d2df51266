/*
 * Configures one FHIR REST interaction from its configuration object. afterInitCS forces
 * dispatch-step handler attributes, gathers child search parameters into a map, reads the
 * supported levels and the conditional-create, conditional-update, If-Match and If-Modified-Since
 * switches, then calls the base initialization. The getters expose those values afterwards, and
 * loadHandlerClass returns the configured executionClass singleton, or null when none was given.
 * Before afterInitCS runs, the fields hold only their initializer values.
 */
package com.lanbelor.cdr.resource;

import com.lanbelor.cdr.handler.CDRHttpBaseHandler;
import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FHIRInteraction extends SusiHandlerImpl {
	private static final long serialVersionUID = 2709105618823452865L;

	/**
	 * Attributes that can index this interaction, returned by alternativeIndexAttributes; the list
	 * is static and shared by every instance.
	 */
	private static List<String> defaultIndexKeys = new ArrayList<String>();
	static {
		defaultIndexKeys.add("interaction");
		defaultIndexKeys.add("key");
	}
	@Override
  public List<String> alternativeIndexAttributes() {
	  return defaultIndexKeys;
  }
	
	/**
	 * Only the interaction attribute serves as alternative key, unlike the index list, which also
	 * allows key.
	 */
	private static List<String> altKeys = new ArrayList<String>();
	static {
		altKeys.add("interaction");
	}
	@Override
  public List<String> alternativeKeyAttribute() {
	  return altKeys;
  }
	
	/**
	 * Filled from the levels attribute and compared against CDRRestInteractionLevel constant names
	 * in levelSupported.
	 */
	private Set<String> levels = new HashSet<String>();
	
	private boolean supportConditionalCreate = true;
	private boolean supportConditionalUpdate = true;
	private boolean requireIfMatch = true;
	private boolean ignoreMillisForIfModifiedSince = true;
	private boolean ignoreIfModifiedSince = true;
	/**
	 * Set when no executionClass was configured, so loadHandlerClass returns null instead of
	 * resolving the NotUsed placeholder.
	 */
	private boolean execClassNull =false;
	private boolean updateOnCreateWithID = true;
	
	private Map<String, SearchParam> searchParams = null;

	public enum FHIRIncludes {
		INCLUDE,
		INCLUDE_RECURSE,
		REVINCLUDE,
		REVINCLUDE_RECURSE
	}

	public FHIRInteraction() {
	}
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// These attributes are set before super.afterInitCS so the base initialization sees them;
		// executionClass is replaced by the placeholder only when it is absent.
		setAttribute("executeOnTransaction", "false");
		setAttribute("handlerStackStep", "DISPATCH");
		if (getAttrVal("executionClass", null) == null) {
			setAttribute("executionClass", "NotUsed");
			execClassNull = true;
		}
		// Only children of class SearchParam are kept, mapped by their key.
		searchParams = new IteratorCOBImpl<SearchParam>(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(SearchParam.class) }).getKeyMap(false);

		List<String> args;
		args = (List<String>) new AttrCfgStrList("levels", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "supported levels for the interaction")
				.value(this);
		// Entries go into a set, so a level listed twice is kept once.
		for (String level : args) {
			levels.add(level);
		}
		
		// Each switch below overwrites its field initializer with the value resolved from this
		// object's attributes.
		updateOnCreateWithID = (Boolean) new AttrCfgBool("updateOnCreateWithID", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
				"if true a create interaction with id attribute is handled as update - "
						+ "if false an exception is thrown if an id attribute is included in the resource for the create interaction")
								.value(this);
		
		
		supportConditionalCreate = (Boolean) new AttrCfgBool("supportConditionalCreate", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false,
				"(Conditional create - If-None-Exist) if true the Conditional create is supported "
						+ "if false http status 422 is returned - "
						+ "see https://www.hl7.org/fhir/http.html 2.1.0.13.1 Conditional create")
								.value(this);

		supportConditionalUpdate = (Boolean) new AttrCfgBool("supportConditionalUpdate", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false,
				"(Conditional update) if true the Conditional create is supported "
						+ "if false http status 422 is returned - "
						+ "see https://www.hl7.org/fhir/http.html 2.1.0.13.1 Conditional create")
								.value(this);

		
		requireIfMatch = (Boolean) new AttrCfgBool("requireIfMatch", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false,
				"if true the If-Match header is required for updates to avoid lostUpdates - "
						+ "see https://www.hl7.org/fhir/http.html 2.1.0.11 Managing Resource Contention")
								.value(this);

		ignoreIfModifiedSince = (Boolean) new AttrCfgBool("ignoreIfModifiedSince", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false,
				"if true the If-Modified-Since header will be ignored also if present, "
				+ "this deactivates the conditional read - "
						+ "see https://www.hl7.org/fhir/http.html 2.1.0.5.1 conditional read ")
								.value(this);
		
		ignoreMillisForIfModifiedSince = (Boolean) new AttrCfgBool("ignoreMillisForIfModifiedSince", FHIRInteraction.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false,
				"if true millis will be ignored if not matched while read requests with a If-Modified-Since header - "
						+ "see https://www.hl7.org/fhir/http.html 2.1.0.5.1 conditional read ")
								.value(this);
		
		
		// Called last so the base class initializes after the forced attributes and all fields are
		// in place.
		super.afterInitCS();
	}

	/**
	 * A CodeSystemException while resolving the singleton is rethrown as SException carrying this
	 * object's hierarchy info; the result is cast to CDRHttpBaseHandler.
	 */
	public CDRHttpBaseHandler loadHandlerClass(STL stl) throws SException {
		if (execClassNull) {
			return null;
		}
		try {
			stl.trace("use " + buildCfgHierarchyInfo() + " singleton executionClass :"
					+ executionClass());
			return (CDRHttpBaseHandler) getSingletonExecutionClass();
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToGetHandlersForStep, e.getMessage(),
					buildCfgHierarchyInfo(), e);
		}
	}

	public Map<String, SearchParam> searchParams() {
		return searchParams;
	}

	public SearchParam searchParam(String param) {
		// Guards calls made before afterInitCS has built the map; an unknown parameter name also
		// yields null.
		return (searchParams == null) ? null : searchParams.get(param);
	}

	public boolean supportConditionalCreate() {
		return supportConditionalCreate;
	}
	
	public boolean updateOnCreateWithID() {
		return updateOnCreateWithID;
	}

	public boolean supportConditionalUpdate() {
	  return supportConditionalUpdate;
  }

	public boolean requireIfMatch() {
	  return requireIfMatch;
  }

	public boolean ignoreIfModifiedSince() {
	  return ignoreIfModifiedSince;
  }

	public boolean ignoreMillisForIfModifiedSince() {
	  return ignoreMillisForIfModifiedSince;
  }

	public Set<String> levels() {
		return levels;
	}
	
	public boolean levelSupported(CDRResourceOperationInfo.CDRRestInteractionLevel level){
		// Matching is by exact enum constant name, so configured levels must be spelled like the
		// constants, case included.
		return levels.contains(level.name());
	}
	
}
