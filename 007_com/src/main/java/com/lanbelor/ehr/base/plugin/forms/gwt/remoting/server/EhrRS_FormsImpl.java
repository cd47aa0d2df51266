/*
 * Serves the forms RPC calls on the server by delegating each one to the forms plugin reached
 * through the EHR session. Every method looks up the plugin access afresh and builds a new
 * connection context from the servlet base class. It then passes null as the third argument and
 * returns the plugin's response as is. Any EhrException thrown on the way propagates back to the
 * client.
 */
package com.lanbelor.ehr.base.plugin.forms.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.forms.FormsEBPAccess;
import com.lanbelor.ehr.base.plugin.forms.FormsEBPCreator;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_Forms;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_FormsImpl extends SpiritRemoteServiceServlet implements EhrRS_Forms {

	private static final long serialVersionUID = 6433628935906645083L;

   /**
    * Looks up the plugin by FormsEBPCreator.PLUGIN_NAME in the session returned by getEhrSession.
    * The cast throws ClassCastException if the access registered under that name is of another
    * type.
    */
   protected FormsEBPAccess getEBPAccess ()
      throws EhrException
   { 

      FormsEBPAccess objAccess = (FormsEBPAccess) getEhrSession().getPluginAccess(FormsEBPCreator.PLUGIN_NAME);
      return objAccess;

   } // end getEBPAccess

	@Override
	public ArchiveFormRsp archiveForm(ArchiveFormRq objRequest) throws EhrException {

	      // The context is created per call, so this servlet keeps no connection state between
	      // requests.
	      return getEBPAccess().archiveForm ( objRequest, createEhrBasePluginConnectionContext(), null );

	} // end archiveForm
		
	@Override
	public QueryFormRsp queryForm(QueryFormRq objRequest) throws EhrException {
		return getEBPAccess().queryForm ( objRequest, createEhrBasePluginConnectionContext(), null );
	} // end queryForm
	
	@Override
	public RetrieveFormRsp retrieveForm( RetrieveFormRq objRequest ) throws EhrException {
		return getEBPAccess().retrieveForm ( objRequest, createEhrBasePluginConnectionContext(), null );
	} // end retrieveForm

	@Override
	public SubmitFormRsp submitForm( SubmitFormRq objRequest ) throws EhrException {
		return getEBPAccess().submitForm ( objRequest, createEhrBasePluginConnectionContext(), null );
	} // end submitForm
	
} // end EhrRS_FormsImpl.java
