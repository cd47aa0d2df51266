/*
 * Writes an Integer as an int through the writer and returns it boxed on read.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoIntSerializer extends DtoSerializerBase {

	public DtoIntSerializer() {
		name = "Integer";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoIntSerializer -> writeInt ....."+o);	
		}	
		// Unboxing the cast value means null throws NullPointerException, and a non-Integer such
		// as a Short throws ClassCastException.
		streamWriter.writeInt((Integer)o);
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		int i = streamReader.readInt();
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoIntSerializer -> readInt ....."+i);
		}
		return i;
	}

}
