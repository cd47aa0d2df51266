package com.melvitro.nongwtcompliantdtoserialization;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.serializer.DtoSerializer;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * @name				DtoObjOutputStream
 * @description			this will write a Dto to a byte stream
 */
public class DtoObjOutputStream extends ObjectOutputStream {

	private DtoWriter writer = null;
	
	/**
	 * @name				DtoObjOutputStream
	 * @description			constructs a new dtoOutputStream
	 * @param				OutputStream				out			stream which we have to write a dto to
	 * @throws				IOException 				in case of problem while creating the stream
	 */
	public DtoObjOutputStream(OutputStream out) throws IOException {
		super(out);
	}

	/**
	 * @name				getWriter
	 * @description			this will get the dtoWriter which writes dtos to the outputstream
	 * @return				DtoWriter				the writer writing into the stream as dto
	 */
	public DtoWriter getWriter() {
		return writer;
	}


	/**
	 * @name				setWriter
	 * @description			this will set the dtoWriter which writes dtos to the outputstream
	 * @param				DtoWriter				the writer writing into the stream as dto
	 */
	public void setWriter(DtoWriter writer) {
		this.writer = writer;
	}
	
	/**
	 * @name				writeDto
	 * @description			this will write the dto to the outputstream from specific writer
	 * @param				ClientDtoBase 			dto		the dto which should be written to the stream
	 * @throws				IOException				in case of problem in writing the dto to the given stream
	 */
	public void writeDto(ClientDtoBase dto) throws IOException {
		if(writer == null){
			throw new IOException("DtoWriter is NULL -> call setWriter on DtoObjOutputStream");
		}
		try {
			new DtoSerializer().write(dto,writer);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
}
