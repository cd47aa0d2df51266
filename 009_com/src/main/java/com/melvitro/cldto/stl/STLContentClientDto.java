package com.melvitro.cldto.stl;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentTypes;
import com.melvitro.cldto.base.ClientDtoBase;

/**
 * @name				STLContentClientDto
 * @description			this will be used for logging dtos easily - either returns dummy value or converts a dto to one byte[]
 */
public class STLContentClientDto extends STLContent<ClientDtoBase>
{
	/**
	 * @name				STLContentClientDto
	 * @description			contructs a STLContentClientDto
	 * @param				ClientDtoBase 		content			the clientDtoBase which should be logged 
	 * @param				String 				description		the description for the Dto
	 */
	public STLContentClientDto(ClientDtoBase content, String description)
	{
		super(content,description);
	}

	protected byte[] write(STL msg) {
		return this.getContent().toString().getBytes();
	}

	@Override
	public ClientDtoBase read(byte[] out) {
		return null;
	}

	public String getType() {
		return STLContentTypes.DTO.name();
	}
	
}
