/*
 * SOAP web service that reports the server's release information and checks a client's version and
 * build number against it. The constructor loads a release-info implementation reflectively into
 * releaseInfo. getVersion, getBuildNumber and getReleaseInfo read from that object and fall back
 * to the info string while it is null. validateBuild puts the two getters' results and the
 * request's values into a response whose match flags follow three cases.
 */
package com.lanbelor.ehr.ws.remoting;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.ws.base.data.EhrWsVersionRq;
import com.lanbelor.ehr.ws.base.data.EhrWsVersionRsp;
import com.lanbelor.releaseinfo.ReleaseInfo;

import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SOAP 1.2 over HTTP binding, with MTOM switched on through the query parameter of the binding ID.
 */
@WebService
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/?mtom=true")
public class EhrWSZZZTheLast {

  private static final Logger logger = LogManager.getLogger(EhrWSZZZTheLast.class.getName());


  /**
   * Fallback the getters return while no release info is loaded. getReleaseInfo also stores its
   * last result here.
   */
  private String info = "not available";
  private ReleaseInfo releaseInfo = null;

  /**
   * Release info is resolved once per instance, and every later getter reads the field set here.
   */
  public EhrWSZZZTheLast() {
    this._createReleaseInfo();
  }

  /**
   * Does no work and returns null for any request.
   */
  public EhrResponseBase dummy(EhrRequestBase rq) {
    // do nothing


    return null;

  }

  public EhrWsVersionRsp validateBuild(EhrWsVersionRq rq) {
    // The request must be non-null. Its fields may be null, because equals is called on the server
    // values with the client values as arguments.
    String clientVersion = rq.getClientVersion();
    String clientBuildNumber = rq.getClientBuildNumber();

    // If release info could not be loaded, both server values are "not available", so real client
    // values end in the mismatch branch.
    String serverVersion = this.getVersion();
    String serverBuildNumber = this.getBuildNumber();

    logger.info("validateBuild: clientVersion    : " + clientVersion);
    logger.info("validateBuild: clientBuildNumber: " + clientBuildNumber);
    logger.info("validateBuild: serverVersion    : " + serverVersion);
    logger.info("validateBuild: serverBuildNumber: " + serverBuildNumber);

    EhrWsVersionRsp rsp = new EhrWsVersionRsp();
    rsp.setClientBuildNumber(clientBuildNumber);
    rsp.setClientVersion(clientVersion);
    rsp.setServerBuildNumber(serverBuildNumber);
    rsp.setServerVersion(serverVersion);

    // Three cases: version 2.1 and build 105 on both sides set both flags true; client 2.1/104
    // against server 2.1/105 sets versionMatch true and buildNumberMatch false; any version
    // difference sets both false.
    if (serverVersion.equals(clientVersion) && serverBuildNumber.equals(clientBuildNumber)) {
      logger.info("validateBuild: serverVersion & serverBuildNumber MATCH client");
      rsp.setBuildNumberMatch(true);
      rsp.setVersionMatch(true);
    } else if (serverVersion.equals(clientVersion)
        && !serverBuildNumber.equals(clientBuildNumber)) {
      logger
          .warn("validateBuild: serverVersion MATCHES clientVersion, but DIFFERENT buildNumbers detected");
      rsp.setBuildNumberMatch(false);
      rsp.setVersionMatch(true);
    } else {
      // Reached whenever the versions differ, whatever the build numbers, for example client 2.0
      // against server 2.1.
      logger.error("validateBuild: serverVersion & serverBuildNumber NOT MATCH client");
      rsp.setBuildNumberMatch(false);
      rsp.setVersionMatch(false);
    }

    return rsp;
  }

  public String getVersion() {
    if (this.releaseInfo != null)
      return this.releaseInfo.getVersion();

    return info;
  }

  public String getBuildNumber() {
    if (this.releaseInfo != null)
      return this.releaseInfo.getBuildNumber();

    return info;
  }


  /**
   * With release info present, the method rebuilds the table on every call. Without it, the method
   * returns "not available".
   */
  public String getReleaseInfo() {
    if (this.releaseInfo != null) {
      StringBuffer sb = new StringBuffer();
      sb.append("-------------------------------------------------------------\n");
      sb.append("Example-Vendor Release Information\n");
      sb.append("-------------------------------------------------------------\n");
      sb.append("Property            Value\n");
      sb.append("-------------------------------------------------------------\n");
      sb.append("BuildDate           " + this.releaseInfo.getBuildDate() + "\n");
      sb.append("BuildHost           " + this.releaseInfo.getBuildHost() + "\n");
      sb.append("BuildNumber         " + this.releaseInfo.getBuildNumber() + "\n");
      sb.append("BuildTimeStamp      " + this.releaseInfo.getBuildTimeStamp() + "\n");
      sb.append("Company             " + this.releaseInfo.getCompany() + "\n");
      sb.append("Copyright           " + this.releaseInfo.getCopyright() + "\n");
      sb.append("Home                " + this.releaseInfo.getHome() + "\n");
      sb.append("Mail                " + this.releaseInfo.getMail() + "\n");
      sb.append("Project             " + this.releaseInfo.getProject() + "\n");
      sb.append("Version             " + this.releaseInfo.getVersion() + "\n");
      sb.append("-------------------------------------------------------------\n");

      // Replaces the fallback with the table. getVersion and getBuildNumber are unaffected, since
      // they read info only while releaseInfo is null.
      info = sb.toString();
    }

    logger.info("getReleaseInfo: info= \n" + info);

    return info;
  }

  /**
   * Loads the release info class reflectively at runtime
   */
  @SuppressWarnings("unchecked")
  private void _createReleaseInfo() {
    try {
      // newInstance needs an accessible no-argument constructor. On any of the three caught
      // exceptions releaseInfo stays null and the getters fall back to info.
      Class clazz =
          Class.forName("com.lanbelor.releaseinfo.spiritehrwsremoting.AppReleaseInfo");
      this.releaseInfo = (ReleaseInfo) clazz.newInstance();
    } catch (java.lang.ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    } catch (InstantiationException ie) {
      ie.printStackTrace();
    } catch (IllegalAccessException iae) {
      iae.printStackTrace();
    }

  }

}
