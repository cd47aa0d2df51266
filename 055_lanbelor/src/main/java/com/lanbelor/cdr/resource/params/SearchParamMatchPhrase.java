/*
 * Builds phrase-style clauses whose clause name and value key come from the query and queryKey
 * fields, so subclasses reuse the builder for other query types. For each part, the optional
 * settings slop, analyzer, boost and max_expansions are read and written only when configured.
 * Values containing a comma, when not negated, go into one shared should array. Every other part
 * becomes a must clause, or a must_not clause when isNot is set.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

public class SearchParamMatchPhrase extends SearchParam {
	private static final long serialVersionUID = 1L;
	/**
	 * Clause name and the key holding the part; subclass constructors overwrite both before
	 * addToQuery runs.
	 */
	protected String query = "match_phrase";
	protected String queryKey = "query";
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Defaults slop to 1 when unconfigured, so phrase clauses carry slop unless a subclass
		// removes the attribute after this runs.
		if (getAttrVal("slop")==null) {
			setAttribute("slop", "1");
		}
		super.afterInitCS();
	}
	@Override
	public void addToQuery(CDRHttpTransactionInstance trans, JSONObject main, String[] values, ElasticFilter filter, boolean isNot, boolean forceOr) throws SException {
		trans.stl().debug("add " + query + " query " + buildCfgHierarchyInfo() + " for type :" + trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
		JSONArray should = null;
		try {
			// "tmpTerm" overrides "termKeys", which is required only when "tmpTerm" is absent.
			String termKeys = getAttrVal("tmpTerm");
			if (termKeys==null){
				termKeys = getAttrValNotNull("termKeys");
			}
			for (String val : values) {
				boolean must = true;
				if (!isNot && val.indexOf(",")!=-1) {
					if (should==null){
						should = new JSONArray();
					}
					must = false;
					trans.stl().debug("having " + query + " SHOULD query value :" + val);				
				}  else {
					trans.stl().debug("having " + query + " MUST query value :" + val);				
				}
				String [] parts = SUtil.str2Array(val);
				for (String part: parts) {
					JSONObject term = new JSONObject();
					JSONObject phrase = new JSONObject();
					trans.jsonValuePut(phrase, queryKey, part);
					String analyzer = getAttrVal("analyzer",null);
					if (analyzer!=null) {
						trans.jsonValuePut(phrase, "analyzer", analyzer);
					}
					// Slop is written only while the attribute exists, which lets a subclass drop
					// it by removing the attribute.
					if (getAttrVal("slop")!=null) {
						int slop = getAttrValInt("slop",1);
						trans.jsonValuePut(phrase, "slop", slop);
					}
					if (getAttrVal("boost")!=null) {
						int boost = getAttrValInt("boost", 2);
						trans.jsonValuePut(phrase, "boost", boost);
					}
					// -1 marks "not configured"; any value from 0 upward is written.
					int max_expansions = getAttrValInt("max_expansions", -1);
					if (max_expansions>-1) {
						trans.jsonValuePut(phrase, "max_expansions", max_expansions);
					}
					// The result nests clause name -> field -> settings; with the defaults, part
					// "a b" on field text gives match_phrase -> text -> {query: "a b", slop: 1}.
					trans.jsonValuePut(term, termKeys, phrase);
					JSONObject clause = new JSONObject();
					trans.jsonValuePut(clause, query, term);
					if (must) {
						if (isNot) {
							filter.addToMustNot(clause);
						} else {
							filter.addToMust(clause);
						}
					} else {
						should.put(clause);
					}
				}
			}
			// Should alternatives from all values are added to the filter once.
			if (should!=null){
				filter.addShould(should);
			}
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(), e);
		}
	}
}
