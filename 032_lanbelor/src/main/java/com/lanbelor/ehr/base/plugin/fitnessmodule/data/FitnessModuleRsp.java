/*
 * Response for the doSomeThing operations. data is set only by the constructor, while firstname,
 * lastname and point are set through setters and are null by default. toString reports only data.
 */
package com.lanbelor.ehr.base.plugin.fitnessmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class FitnessModuleRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -1142785073908266737L;

	private String data = null;
	private String firstname = null;
	private String lastname = null;
	/**
	 * A separate Serializable object, null until setPoint is called.
	 */
	private Point point	= null;	
	
	public String getFirstname() {
		return firstname;
	}


	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}


	public String getLastname() {
		return lastname;
	}


	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public Point getPoint() {
		return point;
	}


	public void setPoint(Point point) {
		this.point = point;
	}


	public FitnessModuleRsp() 
	{
	}

	
	public FitnessModuleRsp(String data) 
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


	
}
