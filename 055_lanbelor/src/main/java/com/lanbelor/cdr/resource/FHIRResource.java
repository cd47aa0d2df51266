/*
 * Configures one FHIR resource type, keyed by its resource attribute. afterInitCS resolves the
 * interactions container, reads the optional history and active index names, and collects child
 * EnrichResource, SwapJsonValue and SearchParam objects. It then forces the dispatch handler
 * attributes, picks out the single parent search parameter, and calls the base initialization.
 * interactionSupported checks an interaction, level and operation against the interactions
 * container, and loadHandlerClass returns the executionClass singleton or null.
 */
package com.lanbelor.cdr.resource;

import com.lanbelor.cdr.handler.CDRHttpBaseHandler;
import com.lanbelor.cdr.resource.params.SearchParam;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.cdr.util.CDRUtil;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FHIRResource extends SusiHandlerImpl {
	private static final long serialVersionUID = 2709105618823452865L;

	/**
	 * Same static indexing scheme as FHIRInteraction, with the resource attribute in place of
	 * interaction.
	 */
	private static List<String> defaultIndexKeys = new ArrayList<String>();
	static {
		defaultIndexKeys.add("resource");
		defaultIndexKeys.add("key");
	}
	@Override
  public List<String> alternativeIndexAttributes() {
	  return defaultIndexKeys;
  }
	
	private static List<String> altKeys = new ArrayList<String>();
	static {
		altKeys.add("resource");
	}
	@Override
  public List<String> alternativeKeyAttribute() {
	  return altKeys;
  }
	
	private CodeObject interactions = null;
	private boolean execClassNull =false;
	private String historyIndex=null;
	private String activeIndex = null;
	
	private List<EnrichResource> enrichments=null;
	private Map<String, SearchParam> searchParams = null;
	private List<SwapJsonValue> swapValues = null;
	private SearchParam parentParam = null;
	
	private String refreshImpl="false";

	public FHIRResource() {
	}
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		
		// Located through the FHIRResourceInteractions index filter and resolved with
		// COB_AND_PARENTS, whereas the switches in FHIRInteraction use COB_ONLY.
		interactions = (CodeObject) new COBCfg(new COBIteratorFilterIndexed("FHIRResourceInteractions"), FHIRResource.class,
				COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CodeObject.class, null, true,
				"mandatory list of supported FHIRResourceInteractions for resources")
						.value(this);
		
		// Both index names stay null when their attribute is absent.
		historyIndex = getAttrVal("historyIndex", null);
		activeIndex = getAttrVal("activeIndex", null);
		// Child lists keep only objects of the named class, in the order getChilds returns them.
		enrichments = new IteratorCOBImpl<EnrichResource>(getChilds(),new COBIteratorFilter[]{new COBIteratorFilterClass(EnrichResource.class)}).getList();
	
		swapValues  = new IteratorCOBImpl<SwapJsonValue>(getChilds(),new COBIteratorFilter[]{new COBIteratorFilterClass(SwapJsonValue.class)}).getList();
		
		searchParams = new IteratorCOBImpl<SearchParam>(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(SearchParam.class) }).getKeyMap(false);

		// As in FHIRInteraction, these are forced before super.afterInitCS, and executionClass
		// gets the NotUsed placeholder only when it is missing.
		setAttribute("executeOnTransaction", "false");
		setAttribute("handlerStackStep", "DISPATCH");
		if (getAttrVal("executionClass", null) == null) {
			setAttribute("executionClass", "NotUsed");
			execClassNull = true;
		}
		
		// Runs after searchParams is built. At most one parameter may carry isParent=true; a
		// second one aborts initialization with both hierarchy paths in the message.
		for(Map.Entry<String, SearchParam> p:searchParams.entrySet()){
			if(p.getValue().getAttrValBool("isParent",false)){
				if(parentParam!=null){
					throw new CodeSystemException(buildCfgHierarchyInfo() + " only one parent can be used - first :" + parentParam.buildCfgHierarchyInfo() +", next :"+p.getValue().buildCfgHierarchyInfo());
				}
				parentParam = p.getValue();
			}
		}
		// Kept as a string, defaulting to "false".
		refreshImpl = getAttrVal("refreshImpl","false");
		super.afterInitCS();
	}
	
	public String refreshImpl(){
		return refreshImpl;
	}
	
	public SearchParam parentParam(){
		return parentParam;
	}

	/**
	 * The resource type is this object's key.
	 */
	public String resourceType(){
		return getKey();
	}
	
	public String activeIndex() {
  	return activeIndex;
  }

	public String historyIndex() {
  	return historyIndex;
  }

	public List<EnrichResource> enrichments(){
		return enrichments;
	}
	public List<SwapJsonValue> swapValues(){
		return swapValues;
	}
	
	public Map<String, SearchParam> searchParams() {
		return searchParams;
	}

	public SearchParam searchParam(String param) {
		return (searchParams == null) ? null : searchParams.get(param);
	}

	
	/**
	 * Same handler loading as FHIRInteraction: null when no executionClass was configured,
	 * otherwise the singleton, with CodeSystemException rethrown as SException.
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
	
	public CodeObject interactions() {
		return interactions;
	}

	public FHIRInteraction interactionSupported(CDRResourceOperationInfo.CDRRestInteraction interaction, CDRResourceOperationInfo.CDRRestInteractionLevel level, CDRResourceOperationInfo.CDRRestOperation operation, STL stl) throws SException{
		// Delegates the check and the returned FHIRInteraction to CDRUtil, passing the
		// interactions container and this resource's hierarchy info.
		return CDRUtil.interactionSupported(interactions, interaction, level, operation, stl, buildCfgHierarchyInfo(), true);
	}
}
