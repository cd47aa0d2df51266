/*
 * Serializable bean carrying the client's version and build number to the build-validation
 * operation, which compares both with the server's values. A serializer can fill it through the
 * no-argument constructor and the setters, and callers can fill both fields at once with the
 * two-argument constructor.
 */
package com.lanbelor.ehr.ws.base.data;

import java.io.Serializable;

public class EhrWsVersionRq implements Serializable {

  private static final long serialVersionUID = -8557404679954165160L;

  private String clientVersion;
  private String clientBuildNumber;

  public EhrWsVersionRq() {
  }

  public EhrWsVersionRq(String clientVersion, String clientBuildNumber) {
    super();
    this.clientVersion = clientVersion;
    this.clientBuildNumber = clientBuildNumber;
  }

  /**
   * Builds a multi-line dump headed by the class name, prints null fields as "null" and ends with
   * two blank lines.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("*** " + this.getClass().getName() + " ***" + "\n");
    sb.append("clientVersion    : " + clientVersion + "\n");
    sb.append("clientBuildNumber: " + clientBuildNumber + "\n");
    sb.append("\n");
    sb.append("\n");

    return sb.toString();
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

}
