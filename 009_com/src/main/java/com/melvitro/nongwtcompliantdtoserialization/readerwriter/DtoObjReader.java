package com.melvitro.nongwtcompliantdtoserialization.readerwriter;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.serializer.readerwriter.DtoReader;

import java.io.ObjectInputStream;

/**
 * @name				DtoObjReader
 * @description			DtoReader implementation which uses ObjectInputStream for reading it
 */
public class DtoObjReader implements DtoReader {

	private ObjectInputStream reader = null;
	
	/**
	 * @name				DtoObjReader
	 * @description			constructs a DtoObjReader - a reader using ObjectInputStream
	 * @param				ObjectInputStream				reader			the objInputStream from which the values should be readed
	 */
	public DtoObjReader(ObjectInputStream reader){
		this.reader = reader;
	}
	
	@Override
	public boolean readBoolean() throws Exception {
		return reader.readBoolean();
	}

	@Override
	public byte readByte() throws Exception {
		return reader.readByte();
	}

	@Override
	public char readChar() throws Exception {
		return reader.readChar();
	}

	@Override
	public double readDouble() throws Exception {
		return reader.readDouble();
	}

	@Override
	public float readFloat() throws Exception {
		return reader.readFloat();
	}

	@Override
	public int readInt() throws Exception {
		return reader.readInt();
	}

	@Override
	public long readLong() throws Exception {
		return reader.readLong();
	}

	@Override
	public Object readObject() throws Exception {
		return reader.readObject();
	}

	@Override
	public short readShort() throws Exception {
		return reader.readShort();
	}
 
	@Override
	public String readString() throws Exception {
		return (String) reader.readObject();
	}

	@Override
	public ClientDtoBase getDto() {
		return null;
	}

}
