/*
 * Settings for one delete run: an output listener, an optional DeleteListener that can take over
 * deletes, and the dictionary indexes whose child lists are deleted row by row by primary key
 * rather than by foreign key. With the empty default, every list uses the foreign-key path.
 */
package com.melvitro.dto.base.delete;

import com.melvitro.dto.base.DtoOutputListner;

public class DeleteHandle  
{
	private DtoOutputListner listener ;
	private DeleteListener dellistener;
	private short[] noForeighnDtoDicts = {};
	
	
	
	public DeleteHandle ()
	{
		super(  );
	}
	
	public short[] getNoForeighnDtoDicts() 
	{
		return noForeighnDtoDicts;
	}
	public void setNoForeighnDtoDicts(short[] noForeighnDtoDicts) 
	{
		this.noForeighnDtoDicts = noForeighnDtoDicts;
	}
	public DtoOutputListner getOutputListener()
	{
		return this.listener ;
	}
	
	public void setOutputListener(DtoOutputListner listener)
	{
		this.listener = listener ;
	}
	
	public DeleteListener getDeleteListener()
	{
		return this.dellistener ;
	}
	
	public void setDeleteListener(DeleteListener dellistener)
	{
		this.dellistener = dellistener ;
	}

	
}
