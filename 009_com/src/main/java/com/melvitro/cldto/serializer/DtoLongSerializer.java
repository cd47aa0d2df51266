/*
 * Writes a Long as a long through the writer and returns it boxed on read.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoLongSerializer extends DtoSerializerBase {

	public DtoLongSerializer() {
		name = "Long";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoLongSerializer -> writeLong .....");	
		}	
		// The value must be a Long: a null fails at unboxing, and an Integer fails at the cast.
		streamWriter.writeLong((Long)o);
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		Long l = streamReader.readLong();
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoLongSerializer -> readLong ....."+l);
		}
		return l;
	}

}
