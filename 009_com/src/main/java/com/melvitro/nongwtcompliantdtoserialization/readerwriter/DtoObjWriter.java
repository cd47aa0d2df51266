package com.melvitro.nongwtcompliantdtoserialization.readerwriter;

import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.io.ObjectOutputStream;

/**
 * @name				DtoObjWriter
 * @description			this will write to a ObjectOutputStream as the data type wanted
 */
public class DtoObjWriter implements DtoWriter {

	private ObjectOutputStream writer = null;

	/**
	 * @name				DtoObjWriter
	 * @description			constructs a DtoOjbWriter - a Writer for ObjectOutputStream
	 * @param				ObjectOutputStream				writer			writes the data to the given objectOutputStream
	 */
	public DtoObjWriter(ObjectOutputStream writer) {
		this.writer = writer;
	}

	@Override
	public void writeBoolean(boolean value) throws Exception {
		writer.writeBoolean(value);
	}

	@Override
	public void writeByte(byte value) throws Exception {
		writer.writeByte(value);
	}

	@Override
	public void writeChar(char value) throws Exception {
		writer.writeChar(value);
	}

	@Override
	public void writeDouble(double value) throws Exception {
		writer.writeDouble(value);
	}

	@Override
	public void writeFloat(float value) throws Exception {
		writer.writeFloat(value);
	}

	@Override
	public void writeInt(int value) throws Exception {
		writer.writeInt(value);
	}

	@Override
	public void writeLong(long value) throws Exception {
		writer.writeLong(value);
	}

	@Override
	public void writeObject(Object value) throws Exception {
		writer.writeObject(value);
	}

	@Override
	public void writeShort(short value) throws Exception {
		writer.writeShort(value);
	}

	@Override
	public void writeString(String value) throws Exception {
		writer.writeObject(value);
	}


}
