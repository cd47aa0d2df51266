/*
 * Encodes an ArrayList of byte arrays as an int element count followed by each element. Each
 * element goes through slot 0 of serialTypes, so it passes through the writer's writeObject and
 * the reader's readObject.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.util.ArrayList;

public class DtoArrayListByteASerializer extends DtoSerializerBase {

	public DtoArrayListByteASerializer() {
		name = "ArrayListWithByte[]";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		ArrayList<byte[]> list = (ArrayList<byte[]>)o;
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoArrayListByteASerializer -> write ArrayList len: " + list.size());
		}
		streamWriter.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			serialTypes[0].write(list.get(i), streamWriter);
		}
	}
	@Override
	public Object read(DtoReader streamReader) throws Exception {
		int len = streamReader.readInt();
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoArrayListByteASerializer -> read ArrayList len :" + len);
		}	
		// A negative count cannot come from write, which emits list.size(), so it means the stream
		// is misaligned or corrupt.
		if (len < 0) {
			throw new Exception("DtoArrayListByteASerializer invalid ArrayList len :" + len);
		}
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < len; i++) {					
			// Each element is cast back to byte[], so a slot-0 value of another type throws
			// ClassCastException; a zero count yields an empty list.
			list.add((byte[]) serialTypes[0].read(streamReader));
		}
		return list;
	}

}
