package com.lanbelor.ehr.base.session.servlet;

import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * EhrServletFilterCfg represents a filter-cfg that is read from an XML config file.<br>
 * With that filter-cfg it is possible to distinquish between different appliations and their
 * relving requirements like allowed cookies etc.<br>
 */
public class EhrServletFilterCfg
{
 /**
  * Filled once by the static initializer. Lookups return the cached instances themselves, and
  * getMapCfgs exposes this same map.
  */
 private static HashMap<String,EhrServletFilterCfg> _mapCfgs = new HashMap<String,EhrServletFilterCfg>();
 private int _appInitInvalidTime = 10000;
 private String _cookiePath = "/SpiritEHR_GWTTestGUIWeb/";
 private String _allowedCookies = "JSESSIONID,CU,LI,";
 /**
  * Kept as the module until getFilterCfgForReqURI sets it, because the constructor does not assign
  * it.
  */
 private String _modul = "SpiritEHR_GWTTestGUIWeb";
 private final static String EHR_SERVLET_FILTER_CFG_XML = "EHR2_ServletFilterCfg";
 private final static String XML_NODE_NAME_APPL = "Application";
 private final static String XML_ATTRIB_NAME = "name";
 private final static String XML_ATTRIB_PATH = "path";
 private final static String XML_ATTRIB_COOKIEPATH = "cookiePath";
 private final static String XML_ATTRIB_ALLOWEDCOOKIES = "allowedCookies";
 private final static String XML_ATTRIB_APPINITINVALIDTIME = "appInitInvalidTime";
 private final static EhrLogTool ehrLog = EhrLogTool.getInstance();

 /**
  * resource directory holding the default cfg file
  */
 public final static String XML_RESOURCE_PATH = "config";

 /**
  * directory on disc holding the cfg file
  */
 public final static String XML_DISC_PATH = "SpiritEhrConfig";

 /**
  * generates a new EhrServletFilterCfg Object.<br>
  */
 public EhrServletFilterCfg( int appInitInvalidTime, String cookiePath, String allowedCookies )
 {
  _appInitInvalidTime = appInitInvalidTime;
  _cookiePath = cookiePath;
  _allowedCookies = allowedCookies;
 } // public EhrServletFilterCfg( int appInitInvalidTime, String cookiePath, String allowedCookies )

 /**
  * static block that handles ServletFilterCfg.<br>
  */
 static
 {
  // Runs at class load. It must stay after the declarations of _mapCfgs and ehrLog, because static
  // initializers run in textual order and both are used here.
  _handleServletFilterCfg();
 }

 /*
  * Retrieves a filter cfg for a given module.
  * arguemnt may be /<app-path>/servlet-path
  * Example: /EhrPortalXtention/Servlet/EhrPortal_GWT
  */
 public static EhrServletFilterCfg getFilterCfgForReqURI( String modul )
 {
  EhrServletFilterCfg fitlerCfg = null;

  // in case a leading "/" sign was passed in ...
  if( modul.startsWith("/") ) {
   // Removes just one leading slash; "/" has no special meaning in the regex given to
   // replaceFirst.
   modul = modul.replaceFirst("/","");
  }

  // just the "app-path" figures in the ehr-servelt-filter-cfg.xml file
  if( modul.indexOf("/") != -1 ) {
   // Keeps only the first path segment, e.g. "/EhrPortalXtention/Servlet/EhrPortal_GWT" becomes
   // "EhrPortalXtention".
   modul = modul.substring(0,modul.indexOf("/"));
  }

  // Null when no entry matches. A null modul fails earlier, at startsWith.
  fitlerCfg =_mapCfgs.get(modul);
  if(fitlerCfg != null ) {
   // This writes to the shared cached instance, so every holder of it sees the module from the
   // latest lookup.
   fitlerCfg._modul = modul;
  }

  return fitlerCfg;
 } // public static EhrServletFilterCfg getFilterCfgForReqURI( String modul )

 @Override
 public String toString()
 {
  StringBuffer sb = new StringBuffer();

  sb.append("*** EhrServletFilterCfg ***\n");
  sb.append(" InitInvalidTime = " + _appInitInvalidTime + "\n");
  sb.append(" cookiePath      = " + _cookiePath + "\n");
  sb.append(" allowedCookies  = " + _allowedCookies + "\n");
  sb.append(" modul           = " + _modul + "\n");

  return sb.toString();
 } // public String toString()

 /**
  * have to parse ehr servlet filter cfg and distribute cfg.<br>
  * <ol>
  *  <li>try to load servelt filter cfg from disc</li>
  *  <li>if there is no cfg-file on disc, try to get cfg-file stream from resource</li>
  *  <li>write stream from resource to the conf dir on disc</li>
  *  <li>call parser for xml file</li>
  * </ol>
  */
 private static void _handleServletFilterCfg()
 {
  long start = System.currentTimeMillis();
  InputStream in = null;

  ehrLog.info(EhrServletFilterCfg.class.getSimpleName(), "_handleServletFilterCfg", "try to load ServletFilterCfg from Disc");

  // A relative path, resolved against the process working directory:
  // SpiritEhrConfig/EHR2_ServletFilterCfg.xml.
  File f = new File(XML_DISC_PATH + File.separatorChar + EHR_SERVLET_FILTER_CFG_XML + ".xml");
  if( !f.exists() ) {
   ehrLog.info(EhrServletFilterCfg.class.getSimpleName(), "_handleServletFilterCfg", "ServletFilterCfg not found on Disc, loading from Jar");

   try {
    in = FileSystemUtil.streamFromResource(XML_RESOURCE_PATH + File.separator + EHR_SERVLET_FILTER_CFG_XML + ".xml");
    // The default from the jar is copied to disk, so later starts read the disk file and edits to
    // it take effect.
    FileSystemUtil.streamToFile(XML_DISC_PATH, EHR_SERVLET_FILTER_CFG_XML + ".xml", in);

    ehrLog.info(EhrServletFilterCfg.class.getSimpleName(), "_handleServletFilterCfg", "wrote ServletFilterCfg to Disc");
   } catch (Exception e) {
    // A failed copy is only logged; reading the disk file is still attempted below.
    ehrLog.info(EhrServletFilterCfg.class.getSimpleName(), "_handleServletFilterCfg", "could not write ServletFilterCfg to Disc");
    e.printStackTrace();
   }
  }

  // The file on disk is always the source, even right after copying. If it is still missing, the
  // exception is logged and the map stays empty.
  try {
   in = FileSystemUtil.streamFromFile(f);
   _parseXml(in);
  } catch (Exception e) {
   ehrLog.info(EhrServletFilterCfg.class.getSimpleName(), "_handleServletFilterCfg", " could not read ServletFilterCfg from Disc");
   e.printStackTrace();
  } finally {
   if( in != null ) try { in.close(); } catch (IOException ign) {}
  }

  ehrLog.info(EhrServletFilterCfg.class.getSimpleName(), "_handleServletFilterCfg", "handling ServletFilterCfg done in " + (System.currentTimeMillis()-start));
 } // private static void _handleServletFilterCfg()

 /**
  * parses handled ehr servlet filter cfg and disributes to distinquished elements.<br>
  */
 private static void _parseXml( InputStream in )
  throws SAXException, IOException, ParserConfigurationException
 {
  // A null stream adds no entries.
  if( in == null ) return;

  Document doc = new XmlReader().read(in);
  NodeList applList = doc.getDocumentElement().getChildNodes();
  String name, path, cookiePath, allowedCookies;
  int appInitInvalidTime;

  // Only direct children of the root element are scanned. Text and comment nodes drop out through
  // the name check, which ignores case.
  for( int i = 0; i < applList.getLength(); i++ ) {
   Node appl = applList.item(i);

   if( !appl.getNodeName().equalsIgnoreCase(XML_NODE_NAME_APPL) ) continue;

   // All five attributes are required. A missing one throws NullPointerException, and a
   // non-numeric appInitInvalidTime throws NumberFormatException. Either one stops parsing, but
   // entries already added stay in the map.
   name = appl.getAttributes().getNamedItem(XML_ATTRIB_NAME).getNodeValue();
   path = appl.getAttributes().getNamedItem(XML_ATTRIB_PATH).getNodeValue();
   cookiePath = appl.getAttributes().getNamedItem(XML_ATTRIB_COOKIEPATH).getNodeValue();
   allowedCookies = appl.getAttributes().getNamedItem(XML_ATTRIB_ALLOWEDCOOKIES).getNodeValue();
   appInitInvalidTime = Integer.parseInt(appl.getAttributes().getNamedItem(XML_ATTRIB_APPINITINVALIDTIME).getNodeValue());

   // keyed by name and path!!!
   _mapCfgs.put(name, new EhrServletFilterCfg(appInitInvalidTime, "/" + cookiePath + "/", allowedCookies));
   // Each Application yields two keys. The name key uses the cookiePath attribute and the path key
   // uses the path itself. For example, name="A", path="B", cookiePath="C" gives A with "/C/" and
   // B with "/B/". A later duplicate key overwrites an earlier one.
   _mapCfgs.put(path, new EhrServletFilterCfg(appInitInvalidTime, "/" + path + "/", allowedCookies));
  }
 } // private static void _parseXml( InputStream in )

 /**
  * fill filter cfg hashmap with some hardcoded entries.
  */
 private static void _useHardcodedCfg()
 {
  _mapCfgs.put("EhrPortalXtention", new EhrServletFilterCfg(30000, "/EhrPortalXtention/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("EhrBaseSimpleTestWar", new EhrServletFilterCfg(30000, "/SpiritEhrBaseSimpleTestWar/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("com.lanbelor.gwt.adminc.SpiritAdminCentre", new EhrServletFilterCfg(30000, "/com.lanbelor.gwt.adminc.SpiritAdminCentre/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("SpiritAdminCentreWeb", new EhrServletFilterCfg(30000, "/SpiritAdminCentreWeb/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("com.lanbelor.ehr.gwt.gui.SpiritEhrGwtGUI", new EhrServletFilterCfg(30000, "/com.lanbelor.ehr.gwt.gui.SpiritEhrGwtGUI/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("SpiritEhrGwtGUI", new EhrServletFilterCfg(30000, "/SpiritEhrGwtGUI/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("com.lanbelor.ehr.portal.EhrPortal", new EhrServletFilterCfg(30000, "/com.lanbelor.ehr.portal.EhrPortal/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("EhrPortal", new EhrServletFilterCfg(30000, "/EhrPortal/", "JSESSIONID,CU,LI,"));
  _mapCfgs.put("SpiritEhrWsRemoting", new EhrServletFilterCfg(30000, "/SpiritEhrWsRemoting/", "JSESSIONID,CU,LI,"));
 } // private static void _useHardcodedCfg()

 /**
  * @return int - the application initialization invalidate time
  */
 public int getAppInitPageInvalidateTime()
 {
  return _appInitInvalidTime;
 }

 /**
  * set application initialization page invalidate time
  */
 public void setAppInitPageInvalidateTime( int appInitPageInvalidateTime )
 {
  _appInitInvalidTime = appInitPageInvalidateTime;
 }

 /**
  * get cookie path.
  * everything after application context name.
  */
 public String getCookiePath()
 {
  return _cookiePath;
 }

 /**
  * set cookie path.
  */
 public void setCookiePath( String cookiePath )
 {
  _cookiePath = cookiePath;
 }

 /**
  * get allowed cookies of application.
  */
 public String getAllowedCookies()
 {
  return _allowedCookies;
 }

 /**
  * Set allowed cookies.
  */
 public void setAllowedCookies( String allowedCookies )
 {
  _allowedCookies = allowedCookies;
 }

 /**
  * get modul of application.
  */
 public String getModul()
 {
  return _modul;
 }

 /**
  * set modul of application.
  */
 public void setModul( String modul )
 {
  _modul = modul;
 }

 /**
  * get {@link EhrServletFilterCfg} from hashmap.
  */
 public static HashMap<String,EhrServletFilterCfg> getMapCfgs() {
  // Returns the live map, not a copy; changes made through it affect every later lookup.
  return _mapCfgs;
 }

} // public class EhrServletFilterCfg
