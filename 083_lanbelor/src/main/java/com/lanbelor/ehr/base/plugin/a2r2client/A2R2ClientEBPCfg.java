package com.lanbelor.ehr.base.plugin.a2r2client;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * This is the configuration part of the A2R2ClientEBP.  The EBP (EHR base plugin) uses the
 * COB (codesystem) for configuration.  This class defines the configuration properties
 * by providing getter methods.
 */

public class A2R2ClientEBPCfg
	extends			EhrConfigBaseCS
{

	private static final long serialVersionUID = 8669886663919561272L;

	static {
		// Runs when the class is first initialized and registers it with the COB class model under
		// "A2R2ClientEBP". The empty init() exists only to trigger this block.
		COBClassModel.instance()
			.addClassDef("A2R2ClientEBP", A2R2ClientEBPCfg.class, "A2R2ClientEBP");
	}

/***** Configuration **********************************************************/

	private static final COBCfg<WSE> cobCfgA2R2ServerEndpoint = new COBCfg<WSE>(
			new COBIteratorFilterIndexed("a2r2Endpoint"),
			A2R2ClientEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			WSE.class,
			null,
			true,
			"The endpoint to the A2R2-Server to use");

/***** Members ****************************************************************/

	private WSE							a2r2ServerEndpoint = null;

/***** class init **************************************************************/

  public static void init(){}

/***** Constructor ************************************************************/

	/**
	 * This constructor is called by the COB - CS.  Configuration values are read
	 * in afterInitCS.
	 */
	public A2R2ClientEBPCfg()
	{ }

	/**
	 * This method is called by COB - CS, after initialization (afterInit).  This method
	 * can now be used to process any extra initialization work.
	 *
	 * @throws CodeSystemException
	 */
	public void afterInitCS()
		throws CodeSystemException
	{
	  // The base class initialization runs first. Until afterInitCS has run, a2r2ServerEndpoint
	  // stays null and the getter returns null.
	  super.afterInitCS();

		// asign data to independent members
		this.a2r2ServerEndpoint = cobCfgA2R2ServerEndpoint.value(this);
	}

/***** getter group - attributes ***********************************************/

	// -> CobCfg
	public WSE getA2R2ServerEndpoint() throws CodeSystemException
	{
		// Returns the value cached in afterInitCS. No COB lookup happens here, although the method
		// declares CodeSystemException.
		return a2r2ServerEndpoint;
	}

}
