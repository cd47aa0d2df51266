/*
 * Turns date values into Elasticsearch range clauses and adds them to the ElasticFilter. It does
 * this for every field listed in the comma-separated termKeys, crossed with every comma piece of
 * every value. A leading operator (gte, lte, ge, le, gt, lt, >=, <=, >, <) picks the range bound
 * and is stripped; a bare value means gte. afterInitCS marks the parameter with paramType date
 * before the parent init runs. Clauses go to must, to must_not, or to one should array shared by
 * all fields and values and added once at the end.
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

public class SearchParamDate extends SearchParam
{
    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        setAttribute("paramType", "date");
        super.afterInitCS();
    }

    @Override
    public void addToQuery(CDRHttpTransactionInstance trans,
                           JSONObject main,
                           String[] values,
                           ElasticFilter filter,
                           boolean isNot,
                           boolean forceOr) throws SException
    {
        trans.stl().debug("add date range query '" + buildCfgHierarchyInfo() + "' for type :" +
            trans.rqInfo().resourceType() + ", and dates :" + SUtil.array2Str(values));

        JSONArray should = null;

        try
        {
            String termKeys = getAttrValNotNull("termKeys");
            // The split does no trimming, so "a, b" keeps the leading space in the second field
            // name.
            String[] keys = termKeys.split(",");
            for (String term : keys)
            {
                for (String val : values)
                {
                    boolean must = true;
                    // MUST when isNot, or when there is a single field and no comma. With several
                    // fields every other clause goes to should, so a match on any field is
                    // enough.
                    if (isNot || (keys.length <= 1 && val.indexOf(",") == -1))
                    {
                        trans.stl().debug("having date MUST query value :" + val);
                    }
                    else
                    {
                        if (should == null)
                        {
                            should = new JSONArray();
                        }

                        must = false;
                        trans.stl().debug("having date SHOULD query value :" + val);
                    }

                    // Each piece gets its own range clause, so a ge piece and an le piece in one
                    // value produce two clauses rather than one range with both bounds.
                    String[] ar = SUtil.str2Array(val);
                    for (String a : ar)
                    {
                        JSONObject range = new JSONObject();
                        JSONObject termIn = new JSONObject();
                        range.put("range", termIn);

                        JSONObject rangeArg = new JSONObject();
                        termIn.put(term, rangeArg);

                        trans.stl().debug("having date value :" + a);
                        // Longer prefixes are tested first: "gte5" must match gte, since testing
                        // gt first would give gt with "e5". Likewise, >= and <= come before > and
                        // <.
                        if (a.startsWith("gte"))
                        {
                            rangeArg.put("gte", a.substring(3));
                        }
                        else if (a.startsWith("lte"))
                        {
                            rangeArg.put("lte", a.substring(3));
                        }
                        else if (a.startsWith(">=") || a.startsWith("ge"))
                        {
                            rangeArg.put("gte", a.substring(2));
                        }
                        else if (a.startsWith("<=") || a.startsWith("le"))
                        {
                            rangeArg.put("lte", a.substring(2));
                        }
                        else if (a.startsWith(">"))
                        {
                            rangeArg.put("gt", a.substring(1));
                        }
                        else if (a.startsWith("gt"))
                        {
                            rangeArg.put("gt", a.substring(2));
                        }
                        else if (a.startsWith("<"))
                        {
                            rangeArg.put("lt", a.substring(1));
                        }
                        else if (a.startsWith("lt"))
                        {
                            rangeArg.put("lt", a.substring(2));
                        }
                        else
                        {
                            // With no recognised prefix, the whole value is a lower bound, so a
                            // plain date means on or after it.
                            rangeArg.put("gte", a);
                        }

                        if (must)
                        {
                            if (isNot)
                            {
                                filter.addToMustNot(range);
                            }
                            else
                            {
                                filter.addToMust(range);
                            }
                        }
                        else
                        {
                            should.put(range);
                        }
                    }
                }
            }

            // The should array is added once, after all fields and values, so clauses from
            // different fields share it.
            if (should != null)
            {
                filter.addShould(should);
            }
        }
        catch (JSONException e)
        {
            // JSON building errors and a missing termKeys attribute are both rethrown as
            // SException carrying the config hierarchy info.
            throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(), buildCfgHierarchyInfo(), e);
        }
        catch (CodeSystemException e)
        {
            throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(),
                    e);
        }
    }
}
