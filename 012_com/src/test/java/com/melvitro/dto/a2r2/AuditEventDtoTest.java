/*
 * Round-trips audit events through the database and on to the client side. Two events sharing a
 * fresh patient id are inserted, fetched back by an example that sets only that id, and converted
 * to client DTOs. They are then sorted by event type, serialized and deserialized with
 * DtoSerializer over Java object streams, and rendered as XML. The rows are deleted at the end of
 * the try block, and the connection is closed in finally.
 */
package com.melvitro.dto.a2r2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldto.base.xml.Dto2Xml;
import com.melvitro.cldto.shared.DtoInfoFacA2R2;
import com.melvitro.cldto.serializer.DtoSerializer;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.base.mapping.DtoToClientDto;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.nongwtcompliantdtoserialization.readerwriter.DtoObjReader;
import com.melvitro.nongwtcompliantdtoserialization.readerwriter.DtoObjWriter;

/**
 * Audit events: stored with their XML (BLOB) in the local PostgreSQL database and read back, as
 * client DTOs sorted, serialized as the GWT client does and exported as XML.
 */
class AuditEventDtoTest {

	/**
	 * Builds an event whose timestamp is offset by its event type, so each Datetime is
	 * predictable: type 110 gives 1700000000110 ms, which the check after deserialization expects.
	 */
	private static AuditEventDto event(String patID, int eventType, String xml) {
		AuditEventDto dto = new AuditEventDto();
		dto.setPatID(patID);
		dto.setEventType(eventType);
		dto.setDatetime(new Date(1700000000000L + eventType));
		dto.setXml(xml.getBytes());
		return dto;
	}

	@Test
	void storeWithXmlReadBackAsSortedSerializedClientDtos() throws Exception {
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		// the client group's field info, registered by its users
		DtoInfoFacA2R2.getInstance();
		// A random patient id keeps rows from other runs out of the example search, so exactly the
		// two inserted events match.
		String patID = UUID.randomUUID().toString();
		c.open();
		try {
			c.insert(event(patID, 110, "<AuditMessage/>"), new AuditEventDtoHandle());
			c.insert(event(patID, 7, "<b/>"), new AuditEventDtoHandle());
			AuditEventDto example = new AuditEventDto();
			example.setPatID(patID);
			Filter f = new Filter(c.dsService(), c.stl());
			example.createFilterElement(f, null, false);
			ArrayList<AuditEventDto> found = new DtoSqlFetcher<AuditEventDto>(c, f).all();
			assertEquals(2, found.size());

			ArrayList<ClientDtoBase> clients = DtoToClientDto.convert(found, false);
			// With false, the sort puts event type 7 before 110, so index 1 is the event carrying
			// the <AuditMessage/> payload.
			Collections.sort(clients, new DtoSorter(AuditEventClientDto.EventType, false));
			assertEquals(7, clients.get(0).getValue(AuditEventClientDto.EventType));
			assertEquals("<AuditMessage/>", new String((byte[]) clients.get(1).getValue(AuditEventClientDto.Xml)));

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			new DtoSerializer().write(clients.get(1), new DtoObjWriter(oos));
			oos.close();
			// Reads the bytes just written back into a client DTO. The oos.close() before it
			// flushes the object stream, so the byte array is complete.
			ClientDtoBase back = (ClientDtoBase) new DtoSerializer().read(new DtoObjReader(new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))));
			assertEquals(patID, back.getValue(AuditEventClientDto.PatID));
			assertEquals(110, back.getValue(AuditEventClientDto.EventType));
			assertArrayEquals("<AuditMessage/>".getBytes(), (byte[]) back.getValue(AuditEventClientDto.Xml));
			assertEquals(1700000000110L, ((Date) back.getValue(AuditEventClientDto.Datetime)).getTime());

			String xml = Dto2Xml.xmlToString(new Dto2Xml().createDtoXml(back, true));
			assertTrue(xml.contains(patID), xml);
			c.deleteWithPks(found, new AuditEventDtoHandle());
		} finally {
			c.close();
		}
	}
}
