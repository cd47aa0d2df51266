/*
 * Holds the context of one DIMSE request: the event, association, request, response command and
 * multi-response handle. It also parses the request's dataset on demand and caches it. A response
 * object can be attached later through rsp(Object).
 */
package com.lanbelor.susi.dcm.srv.transaction;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.dcm.srv.DCMServer;
import com.lanbelor.susi.dcm.srv.SusiDcmService;
import com.lanbelor.translog.log.msg.STL;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmDecodeParam;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.Dimse;

public class DCMTransactionData extends SusiTransactionDataImpl {
	/**
	 * One parser factory is shared by all instances.
	 */
	private final static DcmParserFactory pf = DcmParserFactory.getInstance();

	private DCMServer.DcmEvent event = null;
	private ActiveAssociation assoc = null;
	private Dimse rq = null;
	private Command rspCmd = null;
	private DcmServiceBase.MultiDimseRsp mdr = null;
	/**
	 * Stays null until a handler sets it with rsp(Object).
	 */
	private Object rsp = null;

	private Dataset dataset = null;
	private DcmParser dsParser = null;

	public DCMTransactionData(DCMServer.DcmEvent event, ActiveAssociation assoc, Dimse rq,
			Command rspCmd, DcmServiceBase.MultiDimseRsp mdr, STL stl) {
		stl.trace("initializing new DCMTransactionData for dcmEvent: " + event);
		this.event = event;
		this.assoc = assoc;
		this.rq = rq;
		this.rspCmd = rspCmd;
		this.mdr = mdr;
		this.mdr = mdr;
	}

	/**
	 * The first call parses the request stream and caches the result; later calls return the
	 * cached dataset without reading the stream again. parser() returns null until this has run.
	 */
	public Dataset getStreamDataset() throws Exception {
		if (dataset == null) {
			// Decoding parameters come from the request's transfer syntax UID, so the stream is
			// read with the encoding negotiated for it.
			DcmDecodeParam decParam = DcmDecodeParam.valueOf(rq.getTransferSyntaxUID());
			Dataset ds = SusiDcmService.getDcmObjectFactory().newDataset();
			dsParser = pf.newDcmParser(rq.getDataAsStream());
			dsParser.setDcmHandler(ds.getDcmHandler());
			// parse up to the Pixel Data tag (7FE0,0010)
			dsParser.parseDataset(decParam, 0x7FE00010);
			dataset = ds;
		}
		return dataset;
	}

	public DcmParser parser() {
		return dsParser;
	}

	public DCMServer.DcmEvent event() {
		return event;
	}

	public ActiveAssociation assoc() {
		return assoc;
	}

	public Dimse rq() {
		return rq;
	}

	public Command rspCmd() {
		return rspCmd;
	}

	public DcmServiceBase.MultiDimseRsp mdr() {
		return mdr;
	}

	public Object rsp() {
		return rsp;
	}

	public void rsp(Object rsp) {
		this.rsp = rsp;
	}
}
