/*
 * Serializable result of a build check. It echoes the client's version and build number next to
 * the server's and adds two flags for whether each pair matched. The validating service fills
 * every field through the setters and sets buildNumberMatch to true only when versionMatch is also
 * true.
 */
package com.lanbelor.ehr.ws.base.data;

import java.io.Serializable;

public class EhrWsVersionRsp implements Serializable {

  private static final long serialVersionUID = -8933571144825194450L;

  private String serverVersion;
  private String serverBuildNumber;

  private String clientVersion;
  private String clientBuildNumber;

  /**
   * Both flags start false, so a response whose setters were never called reports a mismatch on
   * both.
   */
  private boolean versionMatch = false;
  private boolean buildNumberMatch = false;

  /**
   * Prints the client pair, then the server pair, then the two flags below a separator. Null
   * strings appear as "null".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("*** " + this.getClass().getName() + " ***" + "\n");
    sb.append("clientVersion    : " + clientVersion + "\n");
    sb.append("clientBuildNumber: " + clientBuildNumber + "\n");
    sb.append("serverVersion    : " + serverVersion + "\n");
    sb.append("serverBuildNumber: " + serverBuildNumber + "\n");
    sb.append("----------------------------------------------------" + "\n");
    sb.append("versionMatch     : " + versionMatch + "\n");
    sb.append("buildNumberMatch : " + buildNumberMatch + "\n");
    sb.append("\n");
    sb.append("\n");

    return sb.toString();
  }

  public String getServerVersion() {
    return serverVersion;
  }

  public void setServerVersion(String serverVersion) {
    this.serverVersion = serverVersion;
  }

  public String getServerBuildNumber() {
    return serverBuildNumber;
  }

  public void setServerBuildNumber(String serverBuildNumber) {
    this.serverBuildNumber = serverBuildNumber;
  }

  public String getClientVersion() {
    return clientVersion;
  }

  public void setClientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
  }

  public String getClientBuildNumber() {
    return clientBuildNumber;
  }

  public void setClientBuildNumber(String clientBuildNumber) {
    this.clientBuildNumber = clientBuildNumber;
  }

  public boolean isVersionMatch() {
    return versionMatch;
  }

  public void setVersionMatch(boolean versionMatch) {
    this.versionMatch = versionMatch;
  }

  public boolean isBuildNumberMatch() {
    return buildNumberMatch;
  }

  public void setBuildNumberMatch(boolean buildNumberMatch) {
    this.buildNumberMatch = buildNumberMatch;
  }

}
