/*
 * Writes a string array that holds a null, a string list and an order DTO one after another to one
 * ObjectOutputStream through DtoObjWriter. It then reads them back through DtoObjReader in that
 * same order, each with the serializer that wrote it. The born date is set first, so a Date value
 * is part of the DTO comparison and is checked separately too.
 */
package com.melvitro.cldto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.serializer.DtoArrayListStringSerializer;
import com.melvitro.cldto.serializer.DtoSerializer;
import com.melvitro.cldto.serializer.DtoStringArraySerializer;
import com.melvitro.nongwtcompliantdtoserialization.readerwriter.DtoObjReader;
import com.melvitro.nongwtcompliantdtoserialization.readerwriter.DtoObjWriter;

class DtoSerializerTest {

	@Test
	void fieldsAndDtoRoundTripThroughReaderWriter() throws Exception {
		ClientDtoBase order = TestDtos.order("A", 7);
		// A fixed millisecond value keeps the test independent of the clock.
		Date born = new Date(1700000000000L);
		order.setValue(2, born);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		DtoObjWriter w = new DtoObjWriter(oos);
		new DtoStringArraySerializer().write(new String[] { "a", null, "c" }, w);
		new DtoArrayListStringSerializer().write(new ArrayList<>(List.of("x", "y")), w);
		new DtoSerializer().write(order, w);
		// Closing flushes the ObjectOutputStream's buffer, so the bytes taken from bos are
		// complete before they are read.
		oos.close();

		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		DtoObjReader r = new DtoObjReader(ois);
		// The null in the middle must come back as null.
		assertArrayEquals(new String[] { "a", null, "c" }, (String[]) new DtoStringArraySerializer().read(r));
		assertEquals(List.of("x", "y"), new DtoArrayListStringSerializer().read(r));
		ClientDtoBase back = (ClientDtoBase) new DtoSerializer().read(r);
		assertTrue(order.equalsDto(back));
		// Checked on its own because equalsDto alone does not show which value came back in the
		// date slot.
		assertEquals(born, back.getValue(2));
	}
}
