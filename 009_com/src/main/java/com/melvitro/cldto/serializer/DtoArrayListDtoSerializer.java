/*
 * Encodes an ArrayList of DTOs as an int count followed by each DTO in the framed form of
 * writeOneDto. Read rebuilds them with readOneDto in the same order.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

import java.util.ArrayList;

public class DtoArrayListDtoSerializer extends DtoSerializerBase {

	public DtoArrayListDtoSerializer() {
		name = "ArrayListWithDto";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		// Each element must be a ClientDtoBase; writeOneDto dereferences it, so a null element
		// fails instead of being skipped.
		ArrayList<ClientDtoBase> list = (ArrayList<ClientDtoBase>)o;
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoArrayListDtoSerializer -> write arrayList len: " + list.size());
		}
		streamWriter.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			writeOneDto(streamWriter, list.get(i));
		}
	}

	@Override
	public Object read(DtoReader streamReader) throws Exception {
		int len = streamReader.readInt();
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoArrayListDtoSerializer -> read ArrayList len :" + len);
		}
		// A negative count cannot come from write, which emits list.size(), so it means the stream
		// is misaligned or corrupt.
		if (len < 0) {
			throw new Exception("DtoArrayListDtoSerializer invalid ArrayList len :" + len);
		}
		ArrayList<ClientDtoBase> list = new ArrayList<ClientDtoBase>();
		for (int i = 0; i < len; i++) {					
			// Each call consumes one DTO frame, ending with its -20 terminator, so the next
			// element starts at the right place.
			ClientDtoBase dto = readOneDto(streamReader);
			list.add(dto);
		}
		return list;
	}

}
