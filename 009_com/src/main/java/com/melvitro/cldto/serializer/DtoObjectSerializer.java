/*
 * Hands any value straight to the writer's writeObject and back from readObject. It fills slot 0
 * of serialTypes and encodes the elements of the byte-array list serializer.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoObjectSerializer extends DtoSerializerBase {

	public DtoObjectSerializer() {
		name = "String";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoObjectSerializer -> writeObject ....."+o);
		}
		// The encoding of the object is left entirely to the DtoWriter, so reading needs a
		// DtoReader that mirrors it.
		streamWriter.writeObject(o);
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		Object o = streamReader.readObject();
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoObjectSerializer -> readObject ....."+o);
		}
		return o;
	}

}
