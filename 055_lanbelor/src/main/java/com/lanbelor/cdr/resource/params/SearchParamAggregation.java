/*
 * Turns one aggregation request value into an Elasticsearch aggregation named codeCounts and adds
 * it to the ElasticFilter. The value "count" gives a terms aggregation over termKeys.
 * "count-<interval>" gives a date_histogram over histoTermKey with a nested terms aggregation over
 * termKeys. "value-count-<interval>-<method>" gives the same histogram with a nested <method>
 * aggregation over valueTermKey. The raw value is cached in the transaction as AGGREGATION_VALUE,
 * and histogram requests also cache the date field as AGGREGATION_DATE_FIELD. JSON and config
 * lookup failures are rethrown as SException.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;

public class SearchParamAggregation extends SearchParam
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
        trans.stl().debug("add aggregation query " + buildCfgHierarchyInfo() + " with value :" + SUtil.array2Str(values));
        // Only values[0] is ever used, so the caller must pass at least one value, and a second
        // one is rejected here.
        if (values.length > 1)
        {
            throw new SException(SExceptionInfoCDR.UnsupportedSearchParam,
                    "no multi values support for aggregation",
                    buildCfgHierarchyInfo());
        }
        
        String val = values[0];
        // The value is cached before it is checked, so an unsupported value is still stored when
        // the exception further down is thrown.
        trans.data().storeCachedObject("AGGREGATION_VALUE", val);
        
        try
        {
            // termKeys is required for every branch, including value-count, which never uses it.
            String termKeys = getAttrValNotNull("termKeys");
            if (val.equalsIgnoreCase("count"))
            {
                trans.stl().debug("build aggregation COUNT query");
                                
                JSONObject aggr = new JSONObject();
                JSONObject cc = new JSONObject();
                JSONObject terms = new JSONObject();
                aggr.put("codeCounts", cc);
                cc.put("terms", terms);
                terms.put("field", termKeys);
                
                filter.addAggregation(aggr);
            }
            else if (val.toLowerCase().startsWith("count-") || val.toLowerCase().startsWith("value-count-"))
            {
                trans.stl().debug("build aggregation COUNT-HISTO query");
                                
                String histoTermKey = getAttrValNotNull("histoTermKey");
                trans.data().storeCachedObject("AGGREGATION_DATE_FIELD", histoTermKey);
                // The split happens at every dash: "count-1d" gives [count, 1d] and
                // "value-count-1M-avg" gives [value, count, 1M, avg]. An interval that itself
                // contains a dash would shift the later positions.
                String[] args = val.split("-");
                                
                JSONObject aggr = new JSONObject();
                JSONObject cc = new JSONObject();
                aggr.put("codeCounts", cc);
                JSONObject date_histogram = new JSONObject();
                cc.put("date_histogram", date_histogram);
                date_histogram.put("field", histoTermKey);
                // only the intervals with documents (Elasticsearch's default before 2.0): an empty
                // interval has no min/avg/max value
                date_histogram.put("min_doc_count", 1);
                
                JSONObject aggregations = new JSONObject();
                cc.put("aggregations", aggregations);
                
                JSONObject perCode = new JSONObject();
                aggregations.put("perCode", perCode);
                JSONObject terms = new JSONObject();

                if (val.toLowerCase().startsWith("value-count-"))
                {
                    // [value-count-interval-method] 0-1-2-3
                    if (args.length != 4)
                    {
                        throw new SException(SExceptionInfoCDR.UnsupportedSearchParam,
                                "need exact 4 arguments 'value-count-interval-method' - received:" + val,
                                buildCfgHierarchyInfo());
                    }
                    date_histogram.put("interval", args[2]);
                    // args[3] becomes the aggregation type under perCode; for example, avg gives
                    // perCode: {avg: {field: valueTermKey}}.
                    perCode.put(args[3], terms);
                    
                    terms.put("field", getAttrValNotNull("valueTermKey"));
                }
                else
                {
                    // Java's split drops trailing empty strings, so "count-" yields only [count]
                    // and is rejected here. Arguments after the interval, as in "count-1d-x", are
                    // ignored.
                    if (args.length < 2)
                    {
                        throw new SException(SExceptionInfoCDR.UnsupportedSearchParam,
                                "need interval argument 'count-interval' - received:" + val,
                                buildCfgHierarchyInfo());
                    }
                    date_histogram.put("interval", args[1]);
                    perCode.put("terms", terms);
                    
                    terms.put("field", termKeys);
                }
                filter.addAggregation(aggr);
            }
            else
            {
                throw new SException(SExceptionInfoCDR.UnsupportedSearchParam,
                        "only support count or", buildCfgHierarchyInfo());
            }
        }
        catch (JSONException e)
        {
            // JSON building errors and missing or unreadable config attributes both surface as
            // SException carrying the config hierarchy info.
            throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(), buildCfgHierarchyInfo(), e);
        }
        catch (CodeSystemException e)
        {
            throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), buildCfgHierarchyInfo(), e);
        }

    }
}
