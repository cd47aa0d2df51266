package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.json.JSONObject;

/**
 * Common base of search parameters. Each concrete type turns the request values for its key into
 * clauses, or aggregations, on the given ElasticFilter.
 */
public abstract class SearchParamBase extends CI
{
    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
    }

    /**
     * Add the query for the given values (including possible multi values) to the filter
     * 
     * @param trans
     * @param main
     * @param values
     * @param filter
     * @param isNot
     * @param forceOr
     * @throws SException
     */
    public abstract void addToQuery(CDRHttpTransactionInstance trans,
        JSONObject main,
        String[] values,
        ElasticFilter filter,
        boolean isNot,
        boolean forceOr) throws SException;
}
