/*
 * Request for uploading a certificate and a signature, each described by a type, a filename, an
 * input stream, an alias and a password, together with an event code. Every field starts as null,
 * and the class has no constructor of its own, so callers fill it one setter at a time. It never
 * reads, copies or closes the streams it holds, so the caller keeps responsibility for them.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

public class XdsCertificateUploadRq extends EhrRequestBase
{
  private static final long serialVersionUID = -2819447282347733297L;

  private String                  eventCode               = null;
  private String                  certificateType         = null;
  private String                  certificateFilename     = null;
  private InputStream             certificateInputStream  = null;
  private String                  certificateAlias        = null;
  private String                  certificatePassword     = null;
  private String                  signatureType           = null;
  private String                  signatureFilename       = null;
  private InputStream             signatureInputStream    = null;
  private String                  signatureAlias          = null;
  private String                  signaturePassword       = null;

  public void setEventCode(String eventCode)
  {
    this.eventCode = eventCode;
  }

  public String getEventCode()
  {
    return eventCode;
  }

  public void setCertificateType(String type)
  {
    this.certificateType = type;
  }

  public String getCertificateType()
  {
    return certificateType;
  }

  public void setCertificateFilename(String filename)
  {
    this.certificateFilename = filename;
  }

  public String getCertificateFilename()
  {
    return certificateFilename;
  }
  
  /**
   * Setting a new stream replaces the reference without closing the previous one.
   */
  public void setCertificateInputStream(InputStream in)
  {
    this.certificateInputStream = in;
  }

  public InputStream getCertificateInputStream()
  {
    return certificateInputStream;
  }

  public void setCertificateAlias(String alias)
  {
    this.certificateAlias = alias;
  }

  public String getCertificateAlias()
  {
    return certificateAlias;
  }

  public void setCertificatePassword(String password)
  {
    this.certificatePassword = password;
  }

  public String getCertificatePassword()
  {
    return certificatePassword;
  }

  public void setSignatureType(String type)
  {
    this.signatureType = type;
  }

  public String getSignatureType()
  {
    return signatureType;
  }

  public void setSignatureFilename(String filename)
  {
    this.signatureFilename = filename;
  }

  public String getSignatureFilename()
  {
    return signatureFilename;
  }

  public void setSignatureInputStream(InputStream in)
  {
    this.signatureInputStream = in;
  }

  public InputStream getSignatureInputStream()
  {
    return signatureInputStream;
  }

  public void setSignatureAlias(String alias)
  {
    this.signatureAlias = alias;
  }

  public String getSignatureAlias()
  {
    return signatureAlias;
  }

  public void setSignaturePassword(String password)
  {
    this.signaturePassword = password;
  }

  public String getSignaturePassword()
  {
    return signaturePassword;
  }

  public String toString()
  {
    // Only the event code, both types and both filenames are printed; the streams, aliases and
    // passwords are left out of the text.
    StringBuffer buffer = toStringBaseRequest(this.getClass());
    // Each value goes through its getter and prints as null when unset.
    buffer.append("Event Code: " + getEventCode() + "\n");
    buffer.append("Certificate Type: " + getCertificateType() + "\n");
    buffer.append("Certificate Filename: " + getCertificateFilename() + "\n");
    buffer.append("Signature Type: " + getSignatureType() + "\n");
    buffer.append("Signature Filename: " + getSignatureFilename() + "\n");
    return buffer.toString();
  }
}
