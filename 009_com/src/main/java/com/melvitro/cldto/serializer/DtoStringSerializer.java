/*
 * Writes a String through the writer's writeString and reads it back with readString. It fills
 * slot 1 of serialTypes, which also encodes the elements of the string list and string array
 * serializers.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoStringSerializer extends DtoSerializerBase {

	public DtoStringSerializer() {
		name = "String";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {

		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoStringSerializer -> writeString ....." + o);
		}
		// A non-String value throws ClassCastException at the cast; null passes the cast, and how
		// it is written is left to the writer.
		streamWriter.writeString((String) o);

	}

	@Override
	public Object read(DtoReader streamReader) throws Exception {
		String s = streamReader.readString();
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoStringSerializer -> readString ....." + s);
		}
		return s;

	}

}
