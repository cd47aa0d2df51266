/*
 * Request for the doSomeThing operations, carrying one string that is set only at construction.
 * The no-argument constructor leaves that string null.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class FitnessModuleRq extends EhrRequestBase
{
	private static final long serialVersionUID = -7111383123826231818L;

	private String data = null;
	
	
	public FitnessModuleRq()
	{
	}

	
	public FitnessModuleRq(String data) 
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
}
