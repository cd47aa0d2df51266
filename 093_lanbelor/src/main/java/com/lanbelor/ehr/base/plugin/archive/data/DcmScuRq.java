/*
 * Request that carries one string payload, set only through the one-argument constructor and read
 * back with getData; toString appends it after the base request text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class DcmScuRq extends EhrRequestBase
{
	private static final long serialVersionUID = -7111383123826231818L;

	private String data = null;

	public DcmScuRq()
	{
		super();
	} //:~
 

	public DcmScuRq(String data)
	{
		super();
     	this.data = data;
	} //:~

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("data :" + data);
		sb.append("\n");
		return sb.toString();
	} //:~

	public String getData()
	{
		return data;
	}

}
