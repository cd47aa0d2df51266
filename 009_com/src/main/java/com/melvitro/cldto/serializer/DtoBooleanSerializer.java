/*
 * Writes one boolean through the writer and reads it back boxed as a Boolean.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoBooleanSerializer extends DtoSerializerBase {

	public DtoBooleanSerializer() {
		name = "Boolean";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoBooleanSerializer -> writeBoolean ..... "+o);
		}
		// A non-Boolean is converted through its string form: the text "true" in any letter case
		// gives true, and anything else gives false, including null, which becomes "null".
		if (!(o instanceof Boolean)) o = new Boolean(""+o);
		streamWriter.writeBoolean((Boolean)o);
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		Boolean b = streamReader.readBoolean();
		if (DtoSerializerBase.logL > 3) {
			System.out.println("DtoBooleanSerializer -> readBoolean ....."+b);
		}
		return b;
	}

}
