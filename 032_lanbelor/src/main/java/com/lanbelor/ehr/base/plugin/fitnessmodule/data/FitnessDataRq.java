/*
 * Request for fitness data. The data string can be set only through the constructor, while
 * requestURL and datatype are set through setters. toString adds only data to the base request
 * text.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class FitnessDataRq extends EhrRequestBase
{
	private static final long serialVersionUID = -7111383123826231818L;

	private String data = null;
	private String requestURL = null;
	/**
	 * Null until setDatatype is called, including after either constructor.
	 */
	private FitnessDataType datatype;
	
	public FitnessDataRq()
	{
	}

	
	public FitnessDataRq(String data) 
	{
		super();
		this.data = data;		
	}

	@Override
	public String toString()
    {
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append("data :" + data + "");
        sb.append("\n");
        return sb.toString();
    }

	public String getData() {
		return data;
	}


	public String getRequestURL() {
		return requestURL;
	}


	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}


	public FitnessDataType getDatatype() {		
		return datatype;
	}


	public void setDatatype(FitnessDataType datatype) {
		this.datatype = datatype;
	}
}
