/*
 * Encodes a String[] as an int length followed by each element, written and read through slot 1 of
 * serialTypes, the string serializer. Read collects the elements into a list and then converts it
 * to an array.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoStringArraySerializer extends DtoSerializerBase {

	public DtoStringArraySerializer() {
		name = "StringArraySerializer";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		String[] list = (String[])o;
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoStringArraySerializer -> write String[] len: " + list.length);
		}
		streamWriter.writeInt(list.length);
		for (int i = 0; i < list.length; i++) {
			serialTypes[1].write(list[i], streamWriter);
		}		
	}

	@Override
	public Object read(DtoReader streamReader) throws Exception {
		int len = streamReader.readInt();
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoStringArraySerializer -> read String[] len :" + len);
		}
		// A negative length cannot come from write, which emits list.length, so it means the
		// stream is misaligned or corrupt.
		if (len < 0) {
			throw new Exception("DtoStringArraySerializer invalid String[] len :" + len);
		}
		java.util.ArrayList<String> list = new java.util.ArrayList<String>(); 
		for (int i = 0; i < len; i++) {					
			list.add((String)serialTypes[1].read(streamReader));
		}
		// toArray yields exactly len entries; a zero length gives an empty array, not null.
		return list.toArray(new String[list.size()]);
	}

}
