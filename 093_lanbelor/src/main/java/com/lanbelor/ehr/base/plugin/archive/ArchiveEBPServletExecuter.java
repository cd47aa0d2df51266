/*
 * Handles servlet requests for the archive action. The request must carry the parameter Act equal
 * to "ArchiveAction"; otherwise the mismatch is logged on t and an EhrException is thrown. An
 * accepted request only writes a fixed message to standard output and to t's info output.
 */
package com.lanbelor.ehr.base.plugin.archive;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

public class ArchiveEBPServletExecuter implements EhrBasePluginServletExecuter {

	public static final String ACTION = "ArchiveAction";


	public ArchiveEBPServletExecuter() {
	}
	
	public void executeServletRequest(	LoaderData loaderData, 
										EhrSessionBase session, 
										STLSoap t)
										throws Exception {
		// Passes null as the connection context.
		executeServletRequest(	loaderData, 
								session, 
								null,
								t);
	}


	public void executeServletRequest(	LoaderData loaderData, 
										EhrSessionBase session, 
										EhrBasePluginConnectionContext connectionContext,
										STLSoap t)
										throws Exception {
		String action = loaderData.getParameter("Act");
		// A missing Act parameter also fails, since equals on null returns false, and t must be
		// non-null on this path.
		if (!ACTION.equals(action)){
			t.error("ArchiveEBPServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		this._doSomeThingWithSomething(loaderData, session, connectionContext, t);
	}


	private void _doSomeThingWithSomething(	LoaderData loaderData, 
											EhrSessionBase session, 
											EhrBasePluginConnectionContext connectionContext,
											STLSoap t)
											throws EhrException {
		// Ignores its loaderData, session and connection context, and sends the same text to both
		// outputs.
		System.out.println("" 
						+ ArchiveEBPServletExecuter.class.getSimpleName() + "._doSomeThingWithSomething" 
						+ ": have done something with something -> now having something else");
		t.info(	ArchiveEBPServletExecuter.class.getSimpleName() + "._doSomeThingWithSomething" 
        		+ ": have done something with something -> now having something else");
	}



}
