package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * The parameters to get the Consent use cases.
 *
 */
public class GetConsentUseCasesRq extends EhrRequestBase
{
	private static final long serialVersionUID = 3192589646139988858L;

	/**
	 * Null until setFilter is called, and toString then prints "filter: null". The list is kept as
	 * passed, not copied.
	 */
	protected List<String> filter = null;
	/**
	 * No constructor sets this. It stays null until setQueryContext is called, and toString then
	 * prints "queryContext: null".
	 */
	protected ConsentUseCaseQueryContext queryContext = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Returns the filter list.
	 * The filter list contains the valid useCase max/min coding.
	 * 
	 * @return The filter.
	 */
	public List<String> getFilter()
	{
		return this.filter;
	}
	
	/**
	 * Sets the list with the filter to search the consent use cases.
	 * The filter list contains the valid useCase max/min coding.
	 * 
	 * @param filter The filter list.
	 */
	public void setFilter(List<String> filter)
	{
		this.filter = filter;
	}

	//-----------------------------------------------------------------------------------------------------------

	public ConsentUseCaseQueryContext getQueryContext()
	{
		return queryContext;
	}

	public void setQueryContext(ConsentUseCaseQueryContext queryContext)
	{
		this.queryContext = queryContext;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append("filter: " + this.filter);sb.append("\n");
        sb.append("queryContext: " + this.queryContext);sb.append("\n");
        return sb.toString();
    }	
}
