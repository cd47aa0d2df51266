/*
 * Builds one Elasticsearch clause per comma piece of each value, named by the query field
 * ("common" here), on the single field in termKeys, and adds the clauses to the ElasticFilter.
 * Each clause carries the piece as query, an optional analyzer, cutoff_frequency (default 0.001)
 * and minimum_should_match (default 1) from config. A value with a comma goes to one shared should
 * array unless isNot is set. Otherwise each piece goes to must, or to must_not with isNot.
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

/**
 * Generic use of "common" query to allow for partly search
 * 
 * For general use a single termKey (not allowing a comma separated list) has to exist in the config
 * 
 */
public class SearchParamCommonTerm extends SearchParam
{
    private static final long serialVersionUID = 1L;
    /**
     * This clause name is used both in the JSON and in log messages; the whole clause reads
     * {common: {termKeys: {query: ...}}}.
     */
    protected String query = "common";

    @Override
    public void addToQuery(CDRHttpTransactionInstance trans,
        JSONObject main,
        String[] values,
        ElasticFilter filter,
        boolean isNot,
        boolean forceOr) throws SException
    {
        trans.stl().debug("add " + query + " query " + buildCfgHierarchyInfo() + " for type :" +
            trans.rqInfo().resourceType() + ", and values :" + SUtil.array2Str(values));
        JSONArray should = null;
        String termKeys;
        try
        {
            termKeys = getAttrValNotNull("termKeys");
        }
        catch (CodeSystemException e1)
        {
            throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e1.getMessage(), buildCfgHierarchyInfo(),
                    e1);
        }

        for (String val : values)
        {
            boolean must = true;
            // forceOr is not consulted here. With isNot, "a,b" gives two separate must_not
            // clauses.
            if (!isNot && val.indexOf(",") != -1)
            {
                if (should == null)
                {
                    should = new JSONArray();
                }

                must = false;
                trans.stl().debug("having " + query + " SHOULD query value :" + val);
            }
            else
            {
                trans.stl().debug("having " + query + " MUST query value :" + val);
            }

            String[] ar = SUtil.str2Array(val);
            for (String a : ar)
            {
                JSONObject term = new JSONObject();

                JSONObject v = new JSONObject();
                trans.jsonValuePut(v, "query", a);
                // Attributes are read again for every piece, so each clause gets the same
                // settings.
                String analyzer = getAttrVal("analyzer", null);
                if (analyzer != null)
                {
                    trans.jsonValuePut(v, "analyzer", analyzer);
                }
                String cutoff_frequency = getAttrVal("cutoff_frequency", "0.001");
                // A non-numeric configured value makes Float.valueOf or Integer.valueOf throw
                // NumberFormatException, which leaves this method without being wrapped in
                // SException.
                trans.jsonValuePut(v, "cutoff_frequency", Float.valueOf(cutoff_frequency));
                String minimum_should_match = getAttrVal("minimum_should_match", "1");
                trans.jsonValuePut(v, "minimum_should_match", Integer.valueOf(minimum_should_match));
                trans.jsonValuePut(term, termKeys, v);

                JSONObject o = new JSONObject();
                trans.jsonValuePut(o, query, term);

                if (must)
                {
                    if (isNot)
                    {
                        filter.addToMustNot(o);
                    }
                    else
                    {
                        filter.addToMust(o);
                    }
                }
                else
                {
                    // should was created above whenever must is false.
                    should.put(o);
                }
            }
        }

        if (should != null)
        {
            filter.addShould(should);
        }
    }

}
