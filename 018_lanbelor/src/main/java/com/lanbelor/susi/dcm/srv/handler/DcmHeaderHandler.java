/*
 * Records selected header values of each received object into the study's info file. classLoaded
 * requires a 'DcmTags' item listing the tags to capture and looks up an optional endpoint.
 * executeImpl runs inside a named log part: it copies each configured tag into the InfoFileUtil,
 * records the endpoint key if present, then logs and persists the content.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.translog.log.msg.STL;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObject;
import org.dcm4che.net.Association;

public class DcmHeaderHandler extends DcmHeaderBaseHandler {

	/**
	 * Each child has a display name and a value that is either a NON_TAG_INFO name or a tag number
	 * that Integer.decode accepts.
	 */
	private CodeItem dcmTags = null;
	private DcmEndpointImpl dcme = null;
	
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		try {
			dcmTags = (CodeItem)handler().filter().findObject(new COBIteratorFilterIndexed("DcmTags"), true, true);
		} catch (CodeSystemException cse) {
			throw new CodeSystemException("<Item key=\"DcmTags\"> required on '" + handler().buildCfgHierarchyInfo() + "'", cse);
		}
		// storeDCME treats a null dcme as no endpoint and records nothing.
		dcme = (DcmEndpointImpl)handler().filter().findObject(new COBIteratorFilterClass(DcmEndpointImpl.class), false, true);
	}

	/**
	 * Config values that name association data instead of a dataset tag.
	 */
	private enum NON_TAG_INFO {calledAET, callingAET};
	
	public void executeImpl(final DCMTransactionInstance trans) throws Exception {
		STL stl = trans.stl();
		stl.startPart(this.getClass(), "parseDicomHeader");
		try {
			Dataset dataset = trans.data().getStreamDataset();

			Association assoc = trans.data().assoc().getAssociation();
			
			storeCfgTags(assoc, dataset, trans.getInfoFileUtil(), stl);
			
			storeDCME(trans.getInfoFileUtil(), stl);

			trans.getInfoFileUtil().logAsContent(stl);
			trans.getInfoFileUtil().persistLocked(stl);
			
		} finally {
			stl.stopActPart();
		}
	}

	private void storeDCME(InfoFileUtil infoFileUtil, STL stl) {
		if (dcme != null) {
			infoFileUtil.setStoreDCMEKey(dcme.getKey());
		}
	}

	private void storeCfgTags(Association assoc, DcmObject dataset, InfoFileUtil infoFileUtil, STL stl) throws SException {
		for (CodeObject ci : dcmTags.iteratorChilds()) {
			String tagDspl = ci.getDisplay(), tagIntStrg = ci.getValue();
			int tagInt=-1;
			String tagvalue = "UNRESOLVED_TAG_VALUE";
			try {
				// valueOf throws for any value that is not exactly one of these names, which drops
				// into the numeric-tag branch below.
				NON_TAG_INFO nti = NON_TAG_INFO.valueOf(tagIntStrg);
				switch (nti) {
				case calledAET:
					tagvalue = assoc.getCalledAET();
					break;
				case callingAET:
					tagvalue = assoc.getCallingAET();
					break;
				default:
					throw new SException(SExceptionInfoDCM.UNHANDLED_TAG, handler().buildCfgHierarchyInfo());
				}
				infoFileUtil.jsonAddStringNode2RootNode(nti.name(), tagvalue);
			} catch (Exception no_extratag) {
				try {
					// Integer.decode accepts decimal, 0x hex or leading-zero octal; e.g. "0x10"
					// and "16" both give 16.
					tagInt = Integer.decode(tagIntStrg);
					tagvalue = dataset.getString(tagInt);
					// (0008,0018) SOP Instance UID is collected in an array
					if (tagInt == 524312) {
						ArrayNode jsonSOPInstUIDNode = infoFileUtil.getSOPInstUIDNode();
						if (!InfoFileUtil.jsonAddUniqueToArrayNode(jsonSOPInstUIDNode, tagvalue)) {
							stl.trace("info for: " + tagIntStrg + "/" + tagDspl + ": " + tagvalue + " already stored --> ignore");
						}
					} else
						infoFileUtil.jsonAddStringNode2RootNode(tagIntStrg, tagvalue);
				} catch (Exception no_int_tag) {
					// A value that is neither a NON_TAG_INFO name nor a decodable integer, or
					// whose lookup fails, aborts the whole handler with UNHANDLED_TAG.
					throw new SException(SExceptionInfoDCM.UNHANDLED_TAG, handler().buildCfgHierarchyInfo(), no_int_tag);
				}
			}
			stl.debug("store info for: " + tagIntStrg + "/" + tagDspl + ": " + tagvalue);
		}
	}
}
