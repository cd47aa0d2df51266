package com.lanbelor.atna.client.objects;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceItemImpl;
import com.lanbelor.translog.log.msg.STL;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One audit message of an audit event (AuditInstance): its event identification and its data map; the
 * values of the event's keys missing from the map are asked from the resolvers when it is sent. Sent as
 * RFC 3881 AuditMessage in a syslog message (RFC 5424) over UDP to the audit repository of the "Audits"
 * code system.
 */
public class Audit {

	private final AuditInstance instance;
	private final EventIdentification eventIdentification = new EventIdentification();
	private final Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
	private final List<KeyValuesResolver> resolvers = new ArrayList<KeyValuesResolver>();
	private final List<AuditResource> resources = new ArrayList<AuditResource>();

	/**
	 * The event identification of the message; its outcome is success until set.
	 */
	public static class EventIdentification {
		private AuditEventOutcomeIndicator eventOutcomeIndicator = AuditEventOutcomeIndicator.SUCCESS;

		public void setEventOutcomeIndicator(AuditEventOutcomeIndicator eventOutcomeIndicator) {
			this.eventOutcomeIndicator = eventOutcomeIndicator;
		}
	}

	public Audit(AuditInstance instance) {
		this.instance = instance;
	}

	public EventIdentification getEventIdentification() {
		return eventIdentification;
	}

	public void addToDataMap(String key, Object value) {
		dataMap.put(key, value);
	}

	public Map<String, Object> dataMap() {
		return dataMap;
	}

	/**
	 * The resources the message is about, each identifier written as a participant object.
	 */
	public List<AuditResource> resources() {
		return resources;
	}

	public void addValuesResolver(KeyValuesResolver resolver) {
		resolvers.add(resolver);
	}

	/**
	 * The message text: the event identification and a value for each key of the event and of the data map.
	 */
	public String toXml() throws Exception {
		Map<String, Object> values = new LinkedHashMap<String, Object>(dataMap);
		String keys = instance.getAttrVal("keys", "");
		for (String key : keys.split(",")) {
			key = key.trim();
			if (key.isEmpty() || values.get(key) != null)
				continue;
			for (KeyValuesResolver r : resolvers) {
				String v = r.resolveKey(key);
				if (v != null) {
					values.put(key, v);
					break;
				}
			}
		}
		StringBuilder sb = new StringBuilder("<AuditMessage><EventIdentification EventActionCode=\"")
				.append(esc(instance.getAttrVal("eventActionCode", "E"))).append("\" EventDateTime=\"").append(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now()))
				.append("\" EventOutcomeIndicator=\"").append(eventIdentification.eventOutcomeIndicator.code()).append("\">")
				.append("<EventID csd-code=\"").append(esc(instance.getAttrVal("eventID", ""))).append("\" codeSystemName=\"")
				.append(esc(instance.getAttrVal("eventIDCodeSystem", "DCM"))).append("\" originalText=\"")
				.append(esc(instance.getAttrVal("eventIDDisplay", instance.getKey()))).append("\"/></EventIdentification>");
		for (Map.Entry<String, Object> e : values.entrySet())
			sb.append("<ParticipantObjectDetail type=\"").append(esc(e.getKey())).append("\" value=\"")
					.append(esc(String.valueOf(e.getValue()))).append("\"/>");
		for (AuditResource r : resources) {
			for (AuditResourceItemImpl item : r.items())
				participantObject(sb, r.getType(), item.getName(), item.getValue());
			if (r.list() != null)
				for (String value : r.list().getValues())
					participantObject(sb, r.getType(), r.list().getName(), value);
		}
		return sb.append("</AuditMessage>").toString();
	}

	/**
	 * Sends the message to the audit repository.
	 */
	public void send(STL log) throws Exception {
		String host = AuditFac.audits().getAttrVal("repositoryHost", "localhost");
		int port = Integer.parseInt(AuditFac.audits().getAttrVal("repositoryPort", "514"));
		String msg = "<85>1 " + OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")) + " " + InetAddress.getLocalHost().getHostName() + " EhrBase - IHE+RFC-3881 - "
				+ toXml();
		byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port));
		}
		log.info("Audit.send: audit '" + instance.getKey() + "' sent to " + host + ":" + port);
	}

	private static void participantObject(StringBuilder sb, String type, String name, String value) {
		sb.append("<ParticipantObjectIdentification ParticipantObjectID=\"").append(esc(String.valueOf(value)))
				.append("\"><ParticipantObjectIDTypeCode csd-code=\"").append(esc(name)).append("\" originalText=\"")
				.append(esc(type)).append("\"/></ParticipantObjectIdentification>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
