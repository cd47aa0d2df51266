/*
 * Response for fitness data. data is fixed at construction; the JSON payload and datatype are set
 * through setters. toString adds only data to the base response text.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class FitnessDataRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -1142785073908266737L;

	private String data = null;
	/**
	 * Null until setFitnessDataJSON is called.
	 */
	private String fitnessDataJSON; 
	
	private FitnessDataType datatype;
	
	public FitnessDataRsp() 
	{
	}

	
	public FitnessDataRsp(String data) 
	{
		super();
		this.data = data;
	}
	

	@Override
	public String toString()
    {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        sb.append("data :" + data);
        sb.append("\n");
        return sb.toString();
    }

	public String getData() {
		return data;
	}


	public String getFitnessDataJSON() {
		return fitnessDataJSON;
	}


	public void setFitnessDataJSON(String fitnessDataJSON) {
		this.fitnessDataJSON = fitnessDataJSON;
	}


	public FitnessDataType getDatatype() {
		return datatype;
	}


	public void setDatatype(FitnessDataType datatype) {
		this.datatype = datatype;
	}	
}
