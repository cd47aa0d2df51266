/*
 * JAXB attachment marshaller that turns binary content into MTOM parts, appending each part to a
 * caller-owned list and returning the content id that JAXB writes into the XML.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.soap.parameter.SoapAttachment;

import java.util.List;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.xml.bind.attachment.AttachmentMarshaller;

public final class CollectingAttachmentMarshaller extends AttachmentMarshaller
{
  /**
   * Forms the domain part of every generated content id.
   */
  private static String service = "urn:cgm:ihe:ipack:ws:informationModel:4060";
  /**
   * Owned by the caller, who reads the collected attachments after marshalling.
   */
  private final List<SoapAttachment> cidToHandler;
  private boolean alwaysOctetStreamContentType = false;

  public CollectingAttachmentMarshaller(List<SoapAttachment> cidToHandler, boolean alwaysOctetStreamContentType)
  {
    this.cidToHandler = cidToHandler;
    this.alwaysOctetStreamContentType = alwaysOctetStreamContentType;
  }

  @Override
  public boolean isXOPPackage()
  {
    // Returning true makes JAXB hand DataHandler content to addMtomAttachment instead of inlining
    // it as base64.
    return true;
  }

  @Override
  public String addMtomAttachment(DataHandler data, String ns, String localName)
  {
    // A random UUID keeps ids unique within one message, giving the form cid:uuid@urn:...:4060.
    String cid = "cid:" + UUID.randomUUID() + "@" + service;
    String contentType = data.getContentType();
    if (this.alwaysOctetStreamContentType)
    {
      contentType = "application/octet-stream";
    }
    // substring(4) drops the "cid:" prefix, so the attachment header carries <uuid@urn:...> while
    // the XML keeps the cid: form.
    this.cidToHandler.add(new SoapAttachment(data, contentType, "<" + cid.substring(4) + ">"));
    return cid;
  }

  @Override
  public String addMtomAttachment(byte[] data, int offset, int length, String mimeType, String ns, String localName)
  {
    // Content given as a byte array makes marshalling fail here, so binary fields must use
    // DataHandler.
    throw new UnsupportedOperationException("Prefer DataHandler form");
  }

  @Override
  public String addSwaRefAttachment(DataHandler data)
  {
    return addMtomAttachment(data, null, null);
  }
}
