/*
 * Concrete default for the search parameter types in this package: afterInitCS only defers to
 * SearchParamBase, and addToQuery has an empty body, so an instance of this class itself adds
 * nothing to the filter for any value.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.ElasticFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.json.JSONObject;

/**
 * Parent class for all SearchParams
 * 
 */
public class SearchParam extends SearchParamBase
{
    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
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
    }
}
