package com.lanbelor.ehr.base.session.servlet;

import com.lanbelor.ehr.base.session.EhrApplication;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EhrApplContextListener is a listener-class for the ContextLoader. It will load special parameter from web.xml like
 * applicationName, groupCfgPrefix, licenseProductName and SUSI_CS. <br>
 */

public class EhrApplContextListener implements ServletContextListener
{
 private final static Logger logger = LogManager.getLogger(EhrApplContextListener.class.getName());

 private final static String CTX_PARAM_APPLNAME = "applicationName";
 private final static String CTX_PARAM_GRPCFGPREFIX = "groupCfgPrefix";
 private final static String CTX_PARAM_LICPRODNAME = "licenseProductName";
 private final static String CTX_PARAM_SUSICS = "SUSI_CS";

 /**
  * Called by ContextLoader, handles the StartUp by generating an EhrApplication object.  <BR>
  */
 public void contextInitialized(ServletContextEvent ce)
 {
  ServletContext sc = ce.getServletContext();

  // getInitParameter returns null for any parameter missing from web.xml; the values are passed on
  // unchanged.
  String applName = sc.getInitParameter(CTX_PARAM_APPLNAME);
  String groupCfgPrefix = sc.getInitParameter(CTX_PARAM_GRPCFGPREFIX);
  String licenseProductName = sc.getInitParameter(CTX_PARAM_LICPRODNAME);
  String susiCs = sc.getInitParameter(CTX_PARAM_SUSICS);

  // All four values are logged, including SUSI_CS.
  logger.info(
   "contextInitialized: from web.xml: applicationName= " + applName +
   ", groupCfgPrefix= " + groupCfgPrefix +
   ", licenseProductName= " + licenseProductName +
   ", SUSI_CS= " + susiCs );

  // process version info
  System.out.println("#AY# EhrApplContextListener.contextInitialized: searching MANIFEST INFO: ");
  setManifestInfo(sc);

  // create instance of EhrApplication ...
  try {
   // Any checked exception is wrapped as IllegalArgumentException, because contextInitialized
   // cannot declare checked exceptions; the container then sees the startup fail.
   EhrApplication.getInstance(applName, groupCfgPrefix, licenseProductName, susiCs);
  } catch( Exception e ) {
   throw new IllegalArgumentException( e );
  }
 } // public void contextInitialized(ServletContextEvent ce)

 /**
  * Called by ContextLoader, handles the ShutDown by destroying the EhrApplication object. <BR>
  */
 public void contextDestroyed(ServletContextEvent ce)
 {

  // Only an instance that already exists is destroyed, so a startup that failed before creating
  // one does not fail again on shutdown.
  if( EhrApplication.isInstanceNotNull() ) {
   EhrApplication.getInstance().destroy();
  }
 }

 /**
  * Hook for reading version info from the manifest; currently does nothing.
  */
 private void setManifestInfo( ServletContext sc )
 {
 } // void setManifestInfo(ServletContext sc)

} // public class EhrApplContextListener implements ServletContextListener
