/*
 * Collects the child JSON value resolvers of each enrichment and files them under its required
 * sourceResource attribute in a static registry. Code that holds only a source resource name can
 * then fetch every resolver registered for it through resolverForSourceResource.
 */
package com.lanbelor.cdr.resource;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resolver.JSONValueResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An enrichResource resolves to a 'resource' object in the resource json given by the 'sourceResource'
 * The resolvers will be used to add calculated values to the resource json
 */
public class EnrichResource extends JSONValueResolver {
	private static final long serialVersionUID = 1L;

	private List<JSONValueResolver> resolvers = null;
	private String sourceResource;

	/**
	 * Shared by all instances: enrichments with the same sourceResource append into one list, in
	 * initialization order.
	 */
	private static Map<String, List<JSONValueResolver>> enrichMapSourceResources = new HashMap<String, List<JSONValueResolver>>();

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		resolvers = new IteratorCOBImpl<JSONValueResolver>(JSONValueResolver.class,getChilds()).getList();
		sourceResource = getAttrValNotNull("sourceResource");
		List<JSONValueResolver> list = enrichMapSourceResources.get(sourceResource);
		if(list==null){
			list = new ArrayList<>();
			enrichMapSourceResources.put(sourceResource, list);
		}
		// Appends rather than replaces, so each afterInitCS run adds this enrichment's resolvers
		// to the shared list again.
		list.addAll(resolvers);
	}

	public static List<JSONValueResolver> resolverForSourceResource(String sourceResource){
		// Returns null when no enrichment named this source resource.
		return enrichMapSourceResources.get(sourceResource);
	}
	
	public String sourceResource() {
		return sourceResource;
	}

	public List<JSONValueResolver> resolvers() {
		return resolvers;
	}
}
