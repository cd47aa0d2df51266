/*
 * Handles a single nested DTO field, slot 7 of serialTypes, by delegating to writeOneDto and
 * readOneDto, so a nested DTO uses the same frame as a top-level one.
 */
package com.melvitro.cldto.serializer;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.serializer.readerwriter.DtoReader;
import com.melvitro.cldto.serializer.readerwriter.DtoWriter;

public class DtoSerializer extends DtoSerializerBase {

	public DtoSerializer() {
		name = "Dto";
	}

	@Override
	public void write(Object o, DtoWriter streamWriter) throws Exception {
		// The cast and name lookup run only when logL is above 2; with logging off, a non-DTO
		// value fails at the cast on the next call instead.
		if (DtoSerializerBase.logL > 2) {
			ClientDtoBase dto = (ClientDtoBase)o;
			System.out.println("DtoDtoSerializer -> write dto  :"+DtoGroupInfoFac.getInfoFac(dto.getDtoGroupIndex()).getDtoInfo(dto.getDtoDictIndex()).getDtoName());
		}
		writeOneDto(streamWriter, (ClientDtoBase)o);
	}

	@Override
	public Object read(DtoReader streamReader) throws Exception {
		ClientDtoBase dto = readOneDto(streamReader);
		// The name is looked up after reading, from the group and dictionary indexes that the
		// decoded DTO carries.
		if (DtoSerializerBase.logL > 2) {
			System.out.println("DtoDtoSerializer -> read dto :"+DtoGroupInfoFac.getInfoFac(dto.getDtoGroupIndex()).getDtoInfo(dto.getDtoDictIndex()).getDtoName());
		}
		return dto;
	}

}
