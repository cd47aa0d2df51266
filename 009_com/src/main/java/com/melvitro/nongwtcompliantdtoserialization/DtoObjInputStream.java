package com.melvitro.nongwtcompliantdtoserialization;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.serializer.DtoSerializer;
import com.melvitro.cldto.serializer.readerwriter.DtoReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * @name				DtoObjInputStream
 * @description			this will read a ClientDto form streamed data
 */
public class DtoObjInputStream extends ObjectInputStream {

	private DtoReader reader = null;
	/**
	 * @name				DtoObjInputStream
	 * @description			construccts the DtoObjectInputStream
	 * @param				Inputstream 			in 			the inputstream which shuld be read as dto
	 * @throws				IOException 			in case of problem creating the inputstream				
	 */
	public DtoObjInputStream(InputStream in) throws IOException {
		super(in);
	}
	
	/**
	 * @name				getReader
	 * @description			returns the reader, which is used to read the inputstream as dto
	 * @return				DtoReader
	 */
	public DtoReader getReader() {
		return reader;
	}

	
	/**
	 * @name				setReader
	 * @description			sets the reader which will be used to read inputstream as dto
	 * @param				DtoReader reader 		the reader to be used to read inputstream as dto 
	 */
	public void setReader(DtoReader reader) {
		this.reader = reader;
	}
	
	/**
	 * @name				readDto
	 * @description			reads inputstream and sets values overrites of a dto with same class like readed dto
	 * @param				ClientDtoBase 		dto		the dto which will have the "overrited" values (have to be same type) - param will be overwrited
	 * @throws				IOException			in case of problem while reading/setting values
	 */
	public void readDto(ClientDtoBase dto) throws IOException {
		if(reader == null){
			throw new IOException("DtoReader is NULL -> call setReader on DtoObjInputStream");
		}
		try {
			System.out.println("DTO :" + dto.getClass().getName());
			ClientDtoBase dtoTmp = (ClientDtoBase) new DtoSerializer().read(reader);
			dto.overwriteValues(dtoTmp.getValues());
			dto.setChildsParents(dtoTmp.getChildsParents());
			dto.setModified(dtoTmp.getModified());
			dto.setDtoDictIndex(dtoTmp.getDtoDictIndex());
			dto.setDtoGroupIndex(dtoTmp.getDtoGroupIndex());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * @name				readDto
	 * @description			reads inputstream and returns the dto readed
	 * @return				ClientDtoBase 			the dto which is readed from inputstream
	 * @throws				IOException				in case of problem while reading inputStream
	 */
	public ClientDtoBase readDto() throws IOException {
		if(reader == null){
			throw new IOException("DtoReader is NULL -> call setReader on DtoObjInputStream");
		}
		try {
			return (ClientDtoBase) new DtoSerializer().read(reader);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
	}
}
