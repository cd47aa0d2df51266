/*
 * Maps the "XdsRepository" element to this class and reads a repository's unique id and its three
 * endpoints. Each endpoint getter looks up a child by a fixed key in the index map. It throws an
 * SException with WSEIsNull and the configuration path unless that child is a WSE, so these
 * getters never return null.
 */
package com.lanbelor.config.interfaces.xds;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

/**
 * An XDS repository of a community (element "XdsRepository"): attribute "repositoryUniqueId", its
 * WSE child "removeDocumentWSE" the endpoint of document removal, "retrieveDocumentWSE" that of document
 * retrieval, "submitDocumentWSE" that of document submission.
 */
public class XdsRepositoryCfgImpl extends CI implements XdsRepositoryResource {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("XdsRepository", XdsRepositoryCfgImpl.class, "An XDS repository of a community");
		// Calling the empty init() forces WSE's static block to run. That block registers WSE and
		// initializes SSLConfig, UserAuthentication and AssertionsDelegationList before any
		// children are built.
		WSE.init();
	}

	public XdsRepositoryCfgImpl() {
	}

	public static void init() {
	}

	@Override
	public String repositoryUniqueId() {
		return getAttrVal("repositoryUniqueId");
	}

	@Override
	public WSE getRemoveDocumentEndpoint() throws SException {
		COB c = getIndexMap().get("removeDocumentWSE");
		// The instanceof test is also false for null, so a missing key and a child of another
		// class both throw.
		if (!(c instanceof WSE)) throw new SException(SExceptionInfo.WSEIsNull, "removeDocumentWSE", buildCfgHierarchyInfo());
		return (WSE) c;
	}

	@Override
	public WSE getRetrieveDocumentEndpoint() throws SException {
		COB c = getIndexMap().get("retrieveDocumentWSE");
		if (!(c instanceof WSE)) throw new SException(SExceptionInfo.WSEIsNull, "retrieveDocumentWSE", buildCfgHierarchyInfo());
		return (WSE) c;
	}

	@Override
	public WSE getSubmitDocumentEndpoint() throws SException {
		COB c = getIndexMap().get("submitDocumentWSE");
		if (!(c instanceof WSE)) throw new SException(SExceptionInfo.WSEIsNull, "submitDocumentWSE", buildCfgHierarchyInfo());
		return (WSE) c;
	}
}
