package com.melvitro.nongwtcompliantdtoserialization;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.nongwtcompliantdtoserialization.readerwriter.DtoObjReader;
import com.melvitro.nongwtcompliantdtoserialization.readerwriter.DtoObjWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * @name				DtoBytealizer
 * @description			this will serialize a dto [put dto to one byte[]] vs [get dto from byte[]]
 */
public class DtoBytealizer {

	private final static Logger log = Logger.getLogger(DtoBytealizer.class.getName());//get a logger for this class

	/**
	 * @name				toBytes
	 * @description			this will write a dto to one byte[]
	 * @param				ClientDtoBase 				dto
	 * @return				byte[] the serialized dto
	 * @throws				IOException
	 */
	public static byte[] toBytes(ClientDtoBase dto) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); // put everything to ByteArrayOutputStream
		DtoObjOutputStream dtoos = new DtoObjOutputStream(bos);
		dtoos.setWriter(new DtoObjWriter(dtoos));// we want content of stream as a cldto base
		dtoos.writeDto(dto);
		dtoos.close();
		return bos.toByteArray();
	}
	
	/**
	 * @name				fromBytes
	 * @description			this will get a dto from a byte[].
	 * @param				byte[] 				bees					the bytes containing the dto
	 * @return				ClientDtoBase
	 * @throws				IOException			in case of problem while creating Dto from bytes
	 * @throws				ClassNotFoundException
	 */
	public static ClientDtoBase fromBytes(byte[] bees) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bees);
		DtoObjInputStream dtois = new DtoObjInputStream(bis);
		dtois.setReader(new DtoObjReader(dtois));// we want content of stream as a cldto base
		
		return dtois.readDto();
	}
	
	
	

}
