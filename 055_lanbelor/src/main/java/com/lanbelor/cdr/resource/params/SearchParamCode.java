/*
 * Builds term queries for coded values given as system|code, code, or system| and adds them to the
 * ElasticFilter. With isCaseInsensitive set, the first value alone becomes a phrase multi_match
 * query handed to setQuery. Otherwise each value is split on commas and each piece goes through
 * handleOne. handleOne picks the target field from termKeys, codeOnly or systemOnly, may prefix
 * defaultCodeSystem, and passes values ending in * to a new SearchParamPrefix instead of building
 * a term. Pieces of comma lists collect in one should array that is added once at the end, and any
 * exception is rewrapped as UnableToCreateElasticQuery.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

public class SearchParamCode extends SearchParam
{
    private static final long serialVersionUID = 1L;

    @Override
    public void addToQuery(CDRHttpTransactionInstance trans,
        JSONObject main,
        String[] values,
        ElasticFilter filter,
        boolean isNot,
        boolean forceOr) throws SException
    {
        trans.stl().debug("SearchParamCode - add code query " + buildCfgHierarchyInfo() + " for type :" +
            trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));

        try
        {
            if (getAttrValBool("isCaseInsensitive"))
            {
                if (values == null || values.length == 0 || !values[0].contains("|"))
                {
                    // This SException is caught by the catch-all below and wrapped again with the
                    // config hierarchy info.
                    throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery,
                            "Need system and value for case insensitive search!", "SearchParamCode.addToQuery");
                }
                else
                {
                    // Only values[0] is used, and isNot and forceOr do not affect this query.
                    filter.setQuery(createMultiMatch(values[0]));
                }
            }
            else
            {
                String termKeys = getAttrValNotNull("termKeys");
                String codeOnly = getAttrVal("codeOnly");
                String systemOnly = getAttrVal("systemOnly");

                // One should array is shared by every comma-containing value, so the pieces of
                // "a,b" and "c,d" end up in a single array passed once to addShould.
                JSONArray should = null;

                for (String val : values)
                {
                    boolean must = true;
                    if (val.indexOf(",") != -1)
                    {
                        // With isNot, comma pieces stay must, so each goes to must_not on its own
                        // and "a,b" excludes both codes.
                        if (!isNot)
                        {
                            if (should == null)
                            {
                                should = new JSONArray();
                            }
                            must = false;
                        }
                        String[] a = SUtil.str2Array(val);
                        for (String v : a)
                        {
                            trans.stl().debug("SearchParamCode - having code SHOULD query value :" + v);
                            handleOne(trans, termKeys, codeOnly, systemOnly, v, must, filter, should, isNot);
                        }
                    }
                    else
                    {
                        trans.stl().debug("SearchParamCode - having code MUST query value :" + val);
                        // must is always true here, so handleOne never touches the null should
                        // array.
                        handleOne(trans, termKeys, codeOnly, systemOnly, val, must, filter, null, isNot);
                    }
                }

                if (should != null)
                {
                    filter.addShould(should);
                }
            }
        }
        catch (Exception e)
        {
            throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), buildCfgHierarchyInfo(),
                    e);
        }
    }

    /**
     * (must) create one "term" and add
     * 
     * @param trans
     * @param termKeys
     * @param codeOnly
     * @param systemOnly
     * @param val
     * @param must
     * @param filter
     * @param should
     * @param isNot
     * @throws SException
     */
    public void handleOne(CDRHttpTransactionInstance trans,
                          String termKeys,
                          String codeOnly,
                          String systemOnly,
                          String val,
                          boolean must,
                          ElasticFilter filter,
                          JSONArray should,
                          boolean isNot) throws SException
    {
        // This runs before field selection: with defaultCodeSystem "sys", "123" becomes "sys|123".
        // As a result, the codeOnly branch below can never match while a default is configured.
        String defaultCodeSystem = getAttrVal("defaultCodeSystem");
        if (defaultCodeSystem != null && val.indexOf("|") == -1)
        {
            val = defaultCodeSystem + "|" + val;

            trans.stl().trace("SearchParamCode - having defaultCodeSystem configured and received codeOnly query - use value :" + val);
        }

        JSONObject value = new JSONObject();
        String field = termKeys;
        // A trailing bar means system only: "sys|" queries the systemOnly field with "sys".
        // Without systemOnly configured, it goes to termKeys with the bar kept.
        if (systemOnly != null && val.endsWith("|"))
        {
            field = systemOnly;
            val = val.substring(0, val.length() - 1);

            trans.stl().trace("SearchParamCode - codeSystemOnly query to field :" + field + ", with value :" + val);
        }
        else if (codeOnly != null && val.indexOf("|") == -1)
        {
            field = codeOnly;
            
            trans.stl().trace("SearchParamCode - codeOnly query to field :" + field + ", with value :" + val);
        }
        else
        {
            trans.stl().trace("SearchParamCode - codeAndSystem query to field :" + field + ", with value :" + val);
        }

        trans.stl().debug("SearchParamCode - field :" + field + ", with value :" + val);
        
        // Both "abc*" and "abc.*" become prefix "abc" on the chosen field. The must/should choice
        // is not passed on, only isNot, and forceOr is false.
        if (val.endsWith("*"))
        {
            trans.stl().debug("SearchParamCode - switch to SearchParamPrefix (* | .* query) - field :" + field + ", with value :" + val);
            if (val.endsWith(".*"))
            {
                val = val.substring(0, val.length() - 2);
            }
            else
            {
                val = val.substring(0, val.length() - 1);
            }

            // The prefix parameter is built on each call with only key and termKeys set, and is
            // initialised before use.
            SearchParamPrefix sp = new SearchParamPrefix();
            sp.setAttribute("key", getKey());
            sp.setAttribute("termKeys", field);
            try
            {
                sp.afterInitCS();
            }
            catch (CodeSystemException e)
            {
                throw new SException(SExceptionInfoCDR.UnableToCreateElasticQuery, e.getMessage(), buildCfgHierarchyInfo(),
                        e);
            }
            sp.addToQuery(trans, null, new String[] { val }, filter, isNot, false);
        }
        else
        {
            // Builds {"term": {field: val}}.
            trans.jsonValuePut(value, field, val);

            JSONObject term = new JSONObject();
            trans.jsonValuePut(term, "term", value);
            if (must)
            {
                if (isNot)
                {
                    filter.addToMustNot(term);
                }
                else
                {
                    filter.addToMust(term);
                }
            }
            else
            {
                // should is never null here, because addToQuery creates it before any call with
                // must false.
                should.put(term);
            }
        }
    }

    /**
     * Create a case insensitive query with the String codesystem|value - ONLY PART OF POSSIBLE VALUES
     * @param values
     * @return
     * @throws JSONException 
     */
    private JSONObject createMultiMatch(String values) throws JSONException
    {
        // The result is {bool: {filter: {multi_match: {type: phrase, query: values, lenient:
        // "true"}}}}, with lenient stored as a string and no fields list.
        JSONObject multi_match = new JSONObject();
        multi_match.put("type", "phrase");
        multi_match.put("query", values);
        multi_match.put("lenient", "true");
        
        JSONObject filter = new JSONObject();
        filter.put("multi_match", multi_match);
        
        JSONObject bool = new JSONObject();
        bool.put("filter", filter);
        
        JSONObject query = new JSONObject();
        query.put("bool", bool);
        
        return query;
    }
}
