/*
 * Import request built on the XDS source base request. It carries client, hospital, patient and
 * episode IDs together with one document. The five-argument constructor routes each value through
 * its setter, and toString lists all five after the base request text.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class ISImportRequest extends XdsSrcBaseRq
{

  private static final long         serialVersionUID  = -7111383123826231818L;
  private String                    clientID          = null;
  private String                    hospitalID        = null;
  private DocumentClientDto            document          = null;
  private String                    patientId         = null;
  private String                    episodeId         = null;

  public ISImportRequest()
  {
    super();
  }

  /**
   * The setters only assign, so any argument may be null and is stored unchanged.
   */
  public ISImportRequest(String clientID, String hospitalID, DocumentClientDto document, String patientId, String episodeId)
  {
    super();
    setClientID(clientID);
    setHospitalID(hospitalID);
    setDocument(document);
    setPatientId(patientId);
    setEpisodeId(episodeId);
  }

  @Override
  public String toString()
  {
    @SuppressWarnings("unchecked")
    StringBuffer sb = toStringBaseRequest(this.getClass());
    // The first entry has no leading newline, so it follows the base text directly; each later
    // entry begins on a new line.
    sb.append("clientId: " + clientID);
    sb.append("\nhospitalId: " + hospitalID);
    sb.append("\npatientId: " + patientId);
    sb.append("\nepisodeId: " + episodeId);
    // The document is printed through its own toString, or as null when unset.
    sb.append("\ndocument: " + document);
    return sb.toString();
  }

  public String getClientID()
  {
    return clientID;
  }

  public void setClientID(String clientID)
  {
    this.clientID = clientID;
  }

  public String getHospitalID()
  {
    return hospitalID;
  }

  public void setHospitalID(String hospitalID)
  {
    this.hospitalID = hospitalID;
  }

  public DocumentClientDto getDocument()
  {
    return document;
  }

  public void setDocument(DocumentClientDto document)
  {
    this.document = document;
  }

  public String getPatientId()
  {
    return patientId;
  }

  public void setPatientId(String patientId)
  {
    this.patientId = patientId;
  }

  public String getEpisodeId()
  {
    return episodeId;
  }

  public void setEpisodeId(String episodeId)
  {
    this.episodeId = episodeId;
  }

}
