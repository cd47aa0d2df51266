/*
 * Runs one DICOM called AE title as a configurable service inside a DCMServer. At init it fills in
 * default log attributes and registers itself in a shared "DCM_AETS" cache, so a second service
 * with the same key fails. Before start, the owning server must be set with dcmServer(DCMServer).
 * On start it reuses or creates the server's acceptor policy for this AE title and may restrict
 * which calling AE titles are accepted. It then adds each active PresentationContext child's
 * transfer syntaxes to that policy and binds the child's key to the server's shared service base.
 */
package com.lanbelor.susi.dcm.srv.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.dcm.srv.DCMServer;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

import java.util.Arrays;
import java.util.List;

import org.dcm4che.net.AETFilter;
import org.dcm4che.net.AcceptorPolicy;
import org.dcm4che.net.AssociationFactory;

public class CalledAET extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * One shared, fixed-size list naming calledAET as the only alternative key attribute;
	 * alternativeKeyAttribute returns it.
	 */
	private static List<String> altKeys = Arrays.asList(new String[]{"calledAET"});
	
	public List<String> alternativeKeyAttribute() {
		return altKeys;
	}
	
	/**
	 * DCM AET
	 */
	private static final String at_CALLEDAET = "calledAET";

	/**
	 * list of calling AETs, if NULL all are allowed (CASE-SENSITIVE)
	 */
	private static final String at_ALLOWEDCALLINGAETS = "allowedCallingAETs";

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Each of type, device and actor keeps any configured value and falls back to the enum
		// name only when unset; they are set before super.afterInitCS() so that call already sees
		// them.
		setAttribute("type", getAttrVal("type", STLType.Backend.name()));
		setAttribute("device", getAttrVal("device", STLDevice.SpiritGateway.name()));
		setAttribute("actor", getAttrVal("actor", STLActor.DCMService.name()));
		super.afterInitCS();
		try {
			// Any failure, including a duplicate AE title, is wrapped so initialisation of this
			// service fails.
			addAET(this);
		} catch (Exception e) {
			throw new CodeSystemException(e);
		}
	}

	public String getCalledAET() {
		return getAttrVal(at_CALLEDAET);
	}

	private void addAET(CalledAET aet) throws Exception {
		// Registration and the duplicate check happen only when the code system is a SusiCfg;
		// otherwise the method does nothing.
		if (!(getCS() instanceof SusiCfg)) {
			return;
		}
		// The first call creates an empty container object in the configuration cache; every later
		// CalledAET gets the same container back.
		SusiObject aets = (SusiObject) susiCfgObj().getCachedObject("DCM_AETS",
				new SusiCacheObjectHandler() {
					public SusiObject getObject4Chache(String key) throws CodeSystemException {
						return new SusiObjectImpl() {
							private static final long serialVersionUID = 1L;
						};
					}
				});
		// A non-null hit means another CalledAET already registered this key; the message names
		// that earlier service's hierarchy.
		CalledAET ca = (CalledAET) aets.getCachedObject(aet.getKey());
		if (ca != null) {
			throw new CodeSystemException(
					"AET '" + ca.buildCfgHierarchyInfo() + "' is used in multiple DCMServer");
		}
		// The handler returns this instance, so the cache stores it under its own key for later
		// duplicate checks.
		aets.getCachedObject(aet.getKey(), new SusiCacheObjectHandler() {
			public SusiObject getObject4Chache(String key) throws CodeSystemException {
				return CalledAET.this;
			}
		});
	}

	@Override
	protected void serviceStart(STL stl) throws Throwable {
		stl.trace("start Service CalledAET: " + getCalledAET());

		// Without a server reference there is no acceptor policy or service registry to bind to,
		// so start aborts.
		if (dcmServer == null) {
			throw new Exception("DCMServer reference is null in: " + buildCfgHierarchyInfo());
		}

		// Presentation Context of CalledAET
		List<PresentationContext> presContexts = new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(PresentationContext.class),
						new COBIteratorFilterActive() }).getList();

		AssociationFactory af = AssociationFactory.getInstance();
		// If a policy for this AE title already exists, it is reused as is: allowed calling AETs
		// are not reapplied and only presentation contexts are added.
		AcceptorPolicy ap = dcmServer.dcmHandler().getAcceptorPolicy().getPolicyForCalledAET(getCalledAET());

		if (ap == null) {
			stl.trace("create acceptor policy for CalledAET [" + getCalledAET() + "]");
			ap = af.newAcceptorPolicy();
			ap.addCalledAET(getCalledAET());

			// allowed calling AETs
			final String[] allowedCallingAETs = getAttrValStrgA(at_ALLOWEDCALLINGAETS);
			// A null or empty attribute leaves calling AE titles unrestricted.
			if (allowedCallingAETs != null && allowedCallingAETs.length > 0) {
				stl.trace("set allowedCallingAETs: " + SUtil.array2Str(allowedCallingAETs));
				ap.setCallingAETs(allowedCallingAETs);

				AETFilter callingAETFilter = new AETFilter() {
					@Override
					public boolean accept(String aet) {
						// Comparison is exact and case-sensitive: with allowed {"PACS"}, "PACS" is
						// accepted and "pacs" is rejected.
						for (String c : allowedCallingAETs) {
							if (c.equals(aet)) {
								return true;
							}
						}
						return false;
					}
				};
				// The filter is set on this called AET's own acceptor policy ap.
				ap.setCallingAETFilter(callingAETFilter);
			}

			// Storing the new policy lets a later start for the same AE title find and reuse it.
			dcmServer.dcmHandler().getAcceptorPolicy().putPolicyForCalledAET(getCalledAET(), ap);
		}
		for (PresentationContext pc : presContexts) {
			stl.trace("bind TSX to CalledAET [" + getCalledAET() + " from " + buildCfgHierarchyInfo() + "] " + pc.getKey()
					+ "/" + pc.getDisplay() + " - TSX:" + SUtil.array2Str(pc.tsxAsArray()));
			// The context's transfer syntaxes are registered on the policy under its key, and the
			// same key is bound to the server's shared service base, which receives requests for
			// it.
			ap.putPresContext(pc.getKey(), pc.tsxAsArray());
			dcmServer.dcmHandler().getDcmServiceRegistry().bind(pc.getKey(), dcmServer.dcmServiceBase());
		}
		super.serviceStart(stl);
	}

	@Override
	protected void serviceStop(STL stl) throws Throwable {
		stl.trace("stop Service CalledAET: " + buildCfgHierarchyInfo());
		super.serviceStop(stl);
	}

	/**
	 * Set by the owning server through dcmServer(DCMServer); serviceStart requires it to be
	 * non-null.
	 */
	private DCMServer dcmServer = null;

	public void dcmServer(DCMServer dcmServer) {
		this.dcmServer = dcmServer;
	}

	public DCMServer dcmServer() {
		return dcmServer;
	}

	/**
	 * Returns ERROR_HANDLING_DONE for every transaction, whatever partialErrors says.
	 */
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors)
			throws SException {
		return HandlerTerminationCondition.ERROR_HANDLING_DONE;
	}
}
