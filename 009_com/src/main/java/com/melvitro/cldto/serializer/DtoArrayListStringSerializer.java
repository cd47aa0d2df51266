/*
 * Encodes an ArrayList of strings as an int count followed by each element. Both sides go through
 * slot 1 of serialTypes, the string serializer, so the writer's writeString and the reader's
 * readString do the element encoding.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.util.ArrayList;

public class DtoArrayListStringSerializer extends DtoSerializerBase {

	public DtoArrayListStringSerializer() {
		name = "ArrayListWithString";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		ArrayList<String> list = (ArrayList<String>)o;
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoArrayListStringSerializer -> write ArrayList len: " + list.size());
		}
		streamWriter.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			serialTypes[1].write(list.get(i), streamWriter);
		}
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		int len = streamReader.readInt();
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoArrayListStringSerializer -> read ArrayList len :" + len);
		}	
		// A negative count cannot come from write, which emits list.size(), so it means the stream
		// is misaligned or corrupt.
		if (len < 0) {
			throw new Exception("DtoArrayListStringSerializer invalid ArrayList len :" + len);
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < len; i++) {					
			// Elements come back in written order; a zero count yields an empty list, not null.
			list.add((String) serialTypes[1].read(streamReader));
		}
		return list;
	}

}
