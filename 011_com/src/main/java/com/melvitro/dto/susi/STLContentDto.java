/*
 * Log content wrapper that puts a DTO into the transaction log as its toString text, marked with
 * the DTO content type.
 */
package com.melvitro.dto.susi;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentTypes;
import com.melvitro.dto.base.DtoBase;

public class STLContentDto extends STLContent<DtoBase> 
{
	public STLContentDto(DtoBase content,String description)
	{
		super(content,description);
	}
	
	protected byte[] write(STL l) 
	{
		// Encodes with the platform default charset.
		return getContent().toString().getBytes();
	}
	
	public DtoBase read(byte[] out)
	{
		return null;
	}

	public String getType() 
	{
		return STLContentTypes.DTO.name();
	}

}
