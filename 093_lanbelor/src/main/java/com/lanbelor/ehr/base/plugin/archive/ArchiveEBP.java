/*
 * Exposes move and move-status operations by forwarding every call to a handler looked up under
 * the name "DcmScuHandler". Construction ties the plugin to its session: the base class receives
 * the shared ArchiveEBPCfg descriptor, then a servlet executer is registered for the archive
 * action. Overloads with fewer parameters pass null for the connection context and STLSoap they
 * omit, so every path ends in the handler's three-argument methods.
 */
package com.lanbelor.ehr.base.plugin.archive;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuSimpleRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.base.plugin.archive.handler.DcmScuHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class ArchiveEBP extends EhrBasePlugin<ArchiveEBPCfg> implements ArchiveEBPAccess {

    /**
     * One descriptor is shared by every instance. It selects ArchiveEBPCfg objects by class filter
     * under EhrBaseService, is resolved with COB_ONLY, and is handed to the base constructor.
     */
    private static final COBCfg<ArchiveEBPCfg> ebpCobCfg = new 
            COBCfg<ArchiveEBPCfg>(
                    new COBIteratorFilterClass(ArchiveEBPCfg.class),
                    EhrBaseService.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    ArchiveEBPCfg.class, null, false,
                    "ArchiveEBPCfg");


    /**
     * Constructor
     *
     * @param session The session
     * @throws Exception The Exception
     */
    ArchiveEBP(EhrSessionBase session)
                                        throws Exception {
        super(session, ebpCobCfg);
        // Java requires super to come first. After that, each new plugin registers its own
        // ArchiveEBPServletExecuter with the session under "ArchiveAction", the only action that
        // executer accepts.
        session.addServletExecuter(ArchiveEBPServletExecuter.ACTION, new ArchiveEBPServletExecuter());
    }


    public String getPluginName() {
    	// Returns the creator's constant "ArchiveEBP", the same text ArchiveEBPCfg registers as
    	// its class definition name.
    	return ArchiveEBPCreator.PLUGIN_NAME;
    }
    
    /**
     * The handler is looked up again on every call and not cached. The cast assumes whatever is
     * registered as "DcmScuHandler" is a DcmScuHandler; otherwise a ClassCastException follows.
     */
    private DcmScuHandler getDcmScuHandler() throws EhrException{
    	return (DcmScuHandler) getHandler("DcmScuHandler");
    }

    
	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess#dcmMove(com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq)
	 */
	@Override
	public MoveScuRsp dcmMove(MoveScuRq request) throws EhrException{
		// Both the connection context and the STLSoap reach the handler as null.
		return getDcmScuHandler().dcmMove(request, null, null);
	}


	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess#dcmMove(com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq, com.lanbelor.translog.soap.STLSoap)
	 */
	@Override
	public MoveScuRsp dcmMove(MoveScuRq request, STLSoap t) throws EhrException{
		return getDcmScuHandler().dcmMove(request, null, t);
	}

	
    /* (non-Javadoc)
     * @see com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess#dcmMove(com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq, com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext, com.lanbelor.translog.soap.STLSoap)
     */
    @Override
    public MoveScuRsp dcmMove(MoveScuRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException{
    	return getDcmScuHandler().dcmMove(request, connectionContext, t);
    }

    /**
     * A simple request (destination, level and uids) moves as a MoveScuRq of the AETs it carries, none when it is no
     * MoveScuRq.
     */
    @Override
    public MoveScuRsp dcmMove(MoveScuSimpleRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException{
    	// A MoveScuRq is forwarded unchanged. Any other MoveScuSimpleRq is rebuilt as a new
    	// MoveScuRq whose first two constructor arguments are null, with destination, getQrLevel
    	// value and UIDs copied from the request.
    	if (request instanceof MoveScuRq)
    		return dcmMove((MoveScuRq) request, connectionContext, t);
    	return dcmMove(new MoveScuRq(null, null, request.getMoveDst(), request.getQrLevel(), request.getUids()), connectionContext, t);
    }




	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess#dcmMoveStatus(com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest)
	 */
	@Override
	public MoveScuRsp dcmMoveStatus(MoveStatusRequest request) throws EhrException{
		// As with dcmMove, the short status overloads pass null for what they omit and share the
		// handler's dcmMoveStatus.
		return getDcmScuHandler().dcmMoveStatus(request, null, null);
	}


	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess#dcmMoveStatus(com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest, com.lanbelor.translog.soap.STLSoap)
	 */
	@Override
	public MoveScuRsp dcmMoveStatus(MoveStatusRequest request, STLSoap t) throws EhrException{
		return getDcmScuHandler().dcmMoveStatus(request, null, t);
	}

	
    /* (non-Javadoc)
     * @see com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess#dcmMoveStatus(com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest, com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext, com.lanbelor.translog.soap.STLSoap)
     */
    @Override
    public MoveScuRsp dcmMoveStatus(MoveStatusRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException{
    	return getDcmScuHandler().dcmMoveStatus(request, connectionContext, t);
    }
	

}
