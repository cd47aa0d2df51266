package com.melvitro.cldto.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamReader;
import com.google.gwt.user.server.rpc.impl.ServerSerializationStreamWriter;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * DTOs through GWT RPC's encoding and decoding: written as the RPC servlet writes an answer, read back as it reads a
 * call (the same tokens, in the request's order), their values and child/parent links cross whole.
 */
class ClientDtoBaseRpcTest {

	/** Every serializable type, as the policy of a compiled app that sends DTOs allows them. */
	private static final SerializationPolicy POLICY = new SerializationPolicy() {
		@Override public boolean shouldDeserializeFields(Class<?> clazz) { return true; }
		@Override public boolean shouldSerializeFields(Class<?> clazz) { return true; }
		@Override public void validateDeserialize(Class<?> clazz) { }
		@Override public void validateSerialize(Class<?> clazz) { }
	};

	@Test
	void aPatientWithItsIdsAndADocumentCrossWhole() throws Exception {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID("1.2.3.4.5");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		pid.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("Muster");
		patient.setPid(new ArrayList<EhrPIDClientDto>(List.of(pid)));
		DocumentClientDto document = new DocumentClientDto();
		document.setUniqueId("1.2.3.9.1");
		document.setName("Entlassungsbrief");

		EhrPatientClientDto patientBack = (EhrPatientClientDto) roundTrip(patient);
		assertEquals("Muster", patientBack.getFamilyName());
		assertEquals("4711", patientBack.getPid().get(0).getPatientID());
		assertEquals("1.2.3.4.5", patientBack.getPid().get(0).getDomain().getAuthUniversalID());
		assertEquals(patient.getDtoDictIndex(), patientBack.getDtoDictIndex());

		DocumentClientDto documentBack = (DocumentClientDto) roundTrip(document);
		assertEquals("1.2.3.9.1", documentBack.getUniqueId());
		assertEquals("Entlassungsbrief", documentBack.getName());

		// two references to one DTO stay one object
		Object[] pair = (Object[]) roundTrip(new Object[] { document, document });
		assertSame(pair[0], pair[1]);
	}

	private static Object roundTrip(Object o) throws SerializationException {
		ServerSerializationStreamWriter writer = new ServerSerializationStreamWriter(POLICY);
		writer.prepareToWrite();
		writer.writeObject(o);
		ServerSerializationStreamReader reader = new ServerSerializationStreamReader(ClientDtoBaseRpcTest.class.getClassLoader(), (base, strongName) -> POLICY);
		reader.prepareToRead(asRequest(writer.toString()));
		return reader.readObject();
	}

	/**
	 * An answer "[tokens in reverse, [strings], flags, version]" as a call "version|flags|n|strings|module base|strong
	 * name|tokens" (no module base and strong name).
	 */
	private static String asRequest(String answer) {
		int table = answer.lastIndexOf(",[");
		int tableEnd = answer.indexOf("],", table);
		List<String> tokens = new ArrayList<>(List.of(answer.substring(1, table).split(",")));
		java.util.Collections.reverse(tokens);
		List<String> strings = new ArrayList<>();
		Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(answer.substring(table + 2, tableEnd));
		while (m.find())
			strings.add(m.group(1).replace("\\\"", "\"").replace("\\\\", "\\").replace("|", "\\!"));
		String[] tail = answer.substring(tableEnd + 2, answer.length() - 1).split(",");
		StringBuilder request = new StringBuilder(tail[1] + "|" + tail[0] + "|" + strings.size() + "|");
		for (String s : strings)
			request.append(s).append('|');
		request.append("0|0|");
		for (String t : tokens)
			request.append(t.replace("'", "").replace("\"", "")).append('|');
		return request.toString();
	}
}
