/*
 * Response that carries one string payload, set only through the one-argument constructor and read
 * back with getData; toString appends it after the base response text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class DcmScuRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -1142785073908266737L;

	private String data = null;
	
	public DcmScuRsp()
	{
		super();
	} //:~
 
	public DcmScuRsp(String data)
	{
		super();
		this.data = data;
	} //:~


	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("data :" + data);
		sb.append("\n");
		return sb.toString();
	} //:~

	public String getData()
	{
		return data;
	}	

}
