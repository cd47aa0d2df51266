/*
 * Adds an Elasticsearch ids clause per value, keeping a comma list of ids together in one clause.
 * With forceOr, every value goes to one shared should array. Otherwise a value goes to must, or to
 * must_not with isNot, unless it contains a comma and isNot is false, in which case it goes to
 * should.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

/**
 * _id -- special
 */
public class SearchParamID extends SearchParam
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
        // useResourceType is only read for the log line below.
        String cfgResType = getAttrVal("useResourceType", null);
        
        trans.stl().debug("add ids query " + buildCfgHierarchyInfo() + " for type :" + cfgResType + ", and ids :"
                + SUtil.array2Str(values));
        
        JSONArray should = null;
        for (String val : values)
        {
            boolean must = true;
            // With forceOr false, "a" goes to must and "a,b" goes to should. With isNot, "a,b" is
            // one must_not clause that excludes both ids.
            if (!forceOr && (isNot || val.indexOf(",") == -1))
            {
                trans.stl().debug("having id MUST query value :" + val);
            }
            else
            {
                if (should == null)
                {
                    should = new JSONArray();
                }
                must = false;
                trans.stl().debug("having id SHOULD query value :" + val);
            }

            JSONObject ids = new JSONObject();
            
            String[] a = SUtil.str2Array(val);
            // The whole piece array is stored as {ids: {values: [...]}}.
            trans.jsonValuePut(ids, "values", a);
            
            JSONObject o = new JSONObject();
            trans.jsonValuePut(o, "ids", ids);
            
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
                should.put(o);
            }
        }

        if (should != null)
        {
            filter.addShould(should);
        }
    }
}
