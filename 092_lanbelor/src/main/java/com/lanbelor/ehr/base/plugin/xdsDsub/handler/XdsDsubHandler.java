/*
 * Creates subscriptions at the DSUB broker and reads them back. subscribe resolves the patient's
 * id in the configured domain and builds a FindDocuments ad-hoc query around it. It then posts one
 * subscription per filter user, with that user's pull point as the consumer. subscriptions reads
 * the session user's subscriptions and pull-point notifications, groups the notified entry UUIDs
 * by the subscriptions' patient ids, and asks the XDS consumer plugin for those documents. Both
 * build a fresh DsubBrokerClient from the configuration on each call and answer with
 * DsubOrderClientDto orders.
 */
package com.lanbelor.ehr.base.plugin.xdsDsub.handler;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsDsub.DsubBrokerClient;
import com.lanbelor.ehr.base.plugin.xdsDsub.XdsDsubEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubReq;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.data.EhrDsubsEmptyReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.dsub.DsubNotificationClientDto;
import com.melvitro.cldtoehr.dsub.DsubOrderClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DSUB plugin's work: a subscription of each filter's user to the documents of the patient (a FindDocuments
 * ad-hoc query for the patient's id in the subscription domain, its notifications to the user's pull point at the
 * broker), and the user's subscriptions per patient with the documents notified (found through the XDS consumer
 * plugin by their entry UUIDs).
 */
public class XdsDsubHandler extends EhrBasePluginHandler<XdsDsubEBPCfg> {

	public static final String HANDLER_NAME = "XdsDsubHandler";

	/**
	 * The FindDocuments stored query's id, sent as the AdhocQuery's id attribute.
	 */
	private static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	/**
	 * Captures the id attribute of an ExtrinsicObject element, with or without a prefix:
	 * <rim:ExtrinsicObject status="x" id="urn:uuid:a1"> gives urn:uuid:a1. The \s before id keeps
	 * an attribute such as lid from matching.
	 */
	private static final Pattern ENTRY_ID = Pattern.compile("<(?:\\w+:)?ExtrinsicObject\\b[^>]*?\\sid=[\"']([^\"']+)[\"']");

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	private final SHandlerExecRspRq<EhrDsubRsp, EhrDsubReq> _subscribe = new SHandlerExecRspRq<EhrDsubRsp, EhrDsubReq>(this, "subscribe") {
		@Override
		protected EhrDsubRsp exec(EhrDsubReq rq, STLSoap t) throws Exception {
			return subscribe(rq, t);
		}
	};

	private final SHandlerExecRspRq<EhrDsubRsp, EhrDsubsEmptyReq> _subscriptions = new SHandlerExecRspRq<EhrDsubRsp, EhrDsubsEmptyReq>(this,
			"getNewSubscriptionsForUser") {
		@Override
		protected EhrDsubRsp exec(EhrDsubsEmptyReq rq, STLSoap t) throws Exception {
			return subscriptions(t);
		}

		// The connection context is ignored, so both forms give the same answer.
		@Override
		protected EhrDsubRsp exec(EhrDsubsEmptyReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return subscriptions(t);
		}
	};

	public SHandlerExecRspRq<EhrDsubRsp, EhrDsubReq> getSubscribeExec() {
		return _subscribe;
	}

	public SHandlerExecRspRq<EhrDsubRsp, EhrDsubsEmptyReq> getSubscriptionsExec() {
		return _subscriptions;
	}

	private EhrDsubRsp subscribe(EhrDsubReq rq, STLSoap t) throws EhrException {
		if (rq.getFilters() == null || rq.getFilters().isEmpty())
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "a subscription needs a filter (the user to notify)");
		if (rq.getPatient() == null || rq.getPatient().getPid() == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "a subscription needs the patient");
		XdsDsubEBPCfg cfg = getCfg();
		EhrPIDClientDto pid = subscriptionPid(rq.getPatient(), t);
		// The patient id as a CX value with an ISO authority, e.g. id 123 and domain 1.2.3 give
		// 123^^^&1.2.3&ISO; pid() below parses this form back.
		String cx = pid.getPatientID() + "^^^&" + cfg.getSubscriptionDomain().domain() + "&ISO";
		// The value is wrapped in single quotes as stored-query parameters expect, and its & is
		// escaped as &amp; because it sits in XML text; only Approved entries match.
		String query = "<rim:AdhocQuery xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\" id=\"" + FIND_DOCUMENTS + "\">"
				+ "<rim:Slot name=\"$XDSDocumentEntryPatientId\"><rim:ValueList><rim:Value>'" + cx.replace("&", "&amp;") + "'</rim:Value></rim:ValueList></rim:Slot>"
				+ "<rim:Slot name=\"$XDSDocumentEntryStatus\"><rim:ValueList><rim:Value>('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')</rim:Value></rim:ValueList></rim:Slot>"
				+ "</rim:AdhocQuery>";
		// Termination is the current UTC time plus the configured days, written with milliseconds
		// and a Z suffix.
		String termination = ZonedDateTime.now(ZoneOffset.UTC).plusDays(cfg.getSubscriptionDays())
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
		// The constructor throws when no broker URL is configured, before any subscription is
		// posted.
		DsubBrokerClient broker = new DsubBrokerClient(cfg.getBroker());
		DsubOrderClientDto order = new DsubOrderClientDto();
		order.setPatId(pid.getPatientID());
		ArrayList<DsubFilterClientDto> filters = new ArrayList<DsubFilterClientDto>();
		for (DsubFilterClientDto filter : rq.getFilters()) {
			// A filter's own user id takes precedence; a null one falls back to the session's
			// user.
			String user = filter.getUsrId() != null ? filter.getUsrId() : getSession().getUsr().getUserID();
			Map<String, String> subscribe = new HashMap<String, String>();
			// Each consumer is the pull-point URL with the user appended, the same string that
			// subscriptions() later searches by.
			subscribe.put("consumer", cfg.getPullPoint().url() + user);
			subscribe.put("topic", cfg.getTopic());
			subscribe.put("adhocQuery", query);
			subscribe.put("terminationTime", termination);
			// A broker error throws in the middle of the loop; subscriptions already posted for
			// earlier filters stay at the broker.
			IhesubsDto sub = broker.post("/subscribe", subscribe, IhesubsDto.class);
			t.info("XdsDsubHandler.subscribe: user " + user + " subscribed to " + cx + ", subscription " + sub.getSubid());
			// The answer's filter carries only the user and an empty notification list; the
			// broker's subscription id is only logged.
			DsubFilterClientDto subscribed = new DsubFilterClientDto();
			subscribed.setUsrId(user);
			subscribed.setNotifications(new ArrayList<DsubNotificationClientDto>());
			filters.add(subscribed);
		}
		order.setFilters(filters);
		ArrayList<DsubOrderClientDto> orders = new ArrayList<DsubOrderClientDto>();
		orders.add(order);
		return new EhrDsubRsp(orders);
	}

	/** The patient's id in the subscription domain: one the patient holds, else the PIX consumer plugin's. */
	private EhrPIDClientDto subscriptionPid(EhrPatientClientDto patient, STLSoap t) throws EhrException {
		// The configured domain is compared with each id's authority universal id, and the
		// patient's own ids are tried before PIX is asked.
		String domain = getCfg().getSubscriptionDomain().domain();
		for (EhrPIDClientDto pid : patient.getPid())
			if (pid.getDomain() != null && domain.equals(pid.getDomain().getAuthUniversalID())) return pid;
		// The PIX consumer plugin is queried with all the patient's ids; a null answer list falls
		// through to the error.
		List<EhrPIDClientDto> pids = ((PixConsumerEBPAccess) getSession().getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME))
				.queryPatientIds(new EhrPatIdReq(patient.getPid()), t).getResponseData();
		if (pids != null)
			for (EhrPIDClientDto pid : pids)
				if (pid.getDomain() != null && domain.equals(pid.getDomain().getAuthUniversalID())) return pid;
		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "the patient has no id in the subscription domain " + domain);
	}

	private EhrDsubRsp subscriptions(STLSoap t) throws EhrException {
		XdsDsubEBPCfg cfg = getCfg();
		String user = getSession().getUsr().getUserID();
		DsubBrokerClient broker = new DsubBrokerClient(cfg.getBroker());
		// Subscriptions are found by consumer, the URL-encoded pull-point URL plus the user,
		// matching what subscribe posted.
		List<IhesubsDto> subs = broker.get("/subscriptions?consumer=" + DsubBrokerClient.encode(cfg.getPullPoint().url() + user),
				new TypeToken<List<IhesubsDto>>() { }.getType());
		// A 404 from the pull point gives null, which the loop below treats as no notifications.
		List<IhesubsorderDto> notes = broker.get("/pullpoint/" + user, new TypeToken<List<IhesubsorderDto>>() { }.getType());
		// the subscriptions per patient, with the entry UUIDs of the documents notified
		Map<String, List<String>> subids = new LinkedHashMap<String, List<String>>(), entries = new LinkedHashMap<String, List<String>>();
		// LinkedHashMap keeps the broker's order of patients, and each patient gets an entries
		// list here, so a patient without notifications still yields an order.
		for (IhesubsDto sub : subs) {
			subids.computeIfAbsent(sub.getPatid(), k -> new ArrayList<String>()).add(sub.getSubid());
			entries.computeIfAbsent(sub.getPatid(), k -> new ArrayList<String>());
		}
		// Each notification is matched to every patient whose subscription ids include its own,
		// e.g. subscriptions s1 and s2 for patient P and a notification of s2 add its entry UUID
		// to P.
		for (IhesubsorderDto note : notes == null ? List.<IhesubsorderDto>of() : notes)
			for (Map.Entry<String, List<String>> patient : subids.entrySet())
				if (patient.getValue().contains(note.getSubid())) {
					Matcher m = ENTRY_ID.matcher(note.getReso());
					// Only the first ExtrinsicObject in the notification's content is taken;
					// content without a match adds nothing.
					if (m.find()) entries.get(patient.getKey()).add(m.group(1));
				}
		ArrayList<DsubOrderClientDto> orders = new ArrayList<DsubOrderClientDto>();
		for (Map.Entry<String, List<String>> patient : entries.entrySet()) {
			// The broker's patient id is parsed back into an id and authority for the document
			// query.
			EhrPIDClientDto pid = pid(patient.getKey());
			ArrayList<DsubNotificationClientDto> notifications = new ArrayList<DsubNotificationClientDto>();
			for (DocumentClientDto doc : documents(pid, patient.getValue(), t)) {
				DsubNotificationClientDto notification = new DsubNotificationClientDto();
				// Every notification is marked unseen; no seen state is kept here.
				notification.setSeen(false);
				notification.setDocRef(doc);
				notifications.add(notification);
			}
			DsubFilterClientDto filter = new DsubFilterClientDto();
			filter.setUsrId(user);
			filter.setNotifications(notifications);
			ArrayList<DsubFilterClientDto> filters = new ArrayList<DsubFilterClientDto>();
			filters.add(filter);
			DsubOrderClientDto order = new DsubOrderClientDto();
			order.setPatId(pid.getPatientID());
			order.setFilters(filters);
			orders.add(order);
		}
		t.info("XdsDsubHandler.subscriptions: " + orders.size() + " subscribed patients of " + user);
		return new EhrDsubRsp(orders);
	}

	/** The documents of the entry UUIDs, through the XDS consumer plugin. */
	private List<DocumentClientDto> documents(EhrPIDClientDto pid, List<String> uuids, STLSoap t) throws EhrException {
		// No notified entries means no XDS query and an empty notification list.
		if (uuids.isEmpty())
			return List.of();
		XdsQArgsDocumentByUid args = new XdsQArgsDocumentByUid();
		args.setUuids(uuids.toArray(new String[0]));
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.addPid(pid);
		// Queries by entry UUID for a patient holding only the parsed id, with no connection
		// context; null documents become an empty list below.
		List<DocumentClientDto> docs = ((XdsConsumerEBPAccess) getSession().getPluginAccess(XdsConsumerEBPCreator.PLUGIN_NAME))
				.queryPatientContent(new EhrXdsQArgsReq(patient, args), null, t).getResponseData().getDocuments();
		return docs == null ? List.of() : docs;
	}

	/** The id of the subscription's filter value (id^^^&amp;oid&amp;ISO). */
	private static EhrPIDClientDto pid(String cx) {
		// Splitting on ^ turns 123^^^&1.2.3&ISO into 123, two empty parts and &1.2.3&ISO, whose
		// split on & gives an empty string, 1.2.3 and ISO.
		String[] parts = cx.split("\\^");
		EhrDomainClientDto domain = new EhrDomainClientDto();
		// A value without an authority part, e.g. plain 123, leaves the domain's fields unset and
		// uses the whole value as the id.
		if (parts.length > 3) {
			String[] authority = parts[3].split("&");
			domain.setAuthUniversalID(authority.length > 1 ? authority[1] : null);
			domain.setAuthUniversalIDType(authority.length > 2 ? authority[2] : null);
		}
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(parts[0]);
		pid.setDomain(domain);
		return pid;
	}
}
