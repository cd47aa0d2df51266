/*
 * Writes a Short as a short through the writer and returns it boxed on read.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoShortSerializer extends DtoSerializerBase {

	public DtoShortSerializer() {
		name = "Short";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoShortSerializer -> writeShort .....");
		}
		// The value must be a Short: a null fails at unboxing, and an Integer fails at the cast.
		streamWriter.writeShort((Short)o);
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		Short s = streamReader.readShort();
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoShortSerializer -> readShort ....."+s);
		}
		return s;
	}

}
