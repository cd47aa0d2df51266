/*
 * Request for an XDR submission: one document, its submission set, a sender, a list of recipients,
 * a subject and a text, plus an XDS source name. Only xdsSource has a setter. Every other field
 * can be set only through the six-argument constructor and stays null after the no-argument one.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.List;

public class XdrSrcSubmitRq extends EhrRequestBase
{
  private static final long    serialVersionUID = 5116331737462361049L;
  private DocumentClientDto       document         = null;
  private SubmissionSetClientDto  submission       = null;
  private String               from             = null;
  private List<String>         recipients       = null;
  private String               subject          = null;
  private String               text             = null;
  private String               xdsSource        = null;

  public XdrSrcSubmitRq()
  {
    super();
  }

  /**
   * xdsSource is not a constructor argument and stays null until setXdsSource is called.
   */
  public XdrSrcSubmitRq(DocumentClientDto document, SubmissionSetClientDto submission, String from, List<String> recipients, String subject, String text)
  {
    super();
    this.document = document;
    this.submission = submission;
    this.from = from;
    this.recipients = recipients;
    this.subject = subject;
    this.text = text;
  }

  public DocumentClientDto getDocument()
  {
    return document;
  }

  public SubmissionSetClientDto getSubmissionSet()
  {
    return submission;
  }

  public String getFrom()
  {
    return from;
  }

  public List<String> getRecipients()
  {
    return recipients;
  }

  public String getSubject()
  {
    return subject;
  }

  public String getText()
  {
    return text;
  }
  
  public String getXdsSource() 
  {
      return xdsSource;
  }
  
  public void setXdsSource(String xdsSource) 
  {
      this.xdsSource = xdsSource;
  }

  @Override
  public String toString()
  {
    // Unlike the other requests here, this builds a fresh buffer with its own header instead of
    // starting from the base request text, so no base fields appear.
    StringBuffer sb = new StringBuffer();
    sb.append("*** XDR Submission ***\n");
    sb.append("Document: " + document + "\n");
    sb.append("Submission: " + submission + "\n");
    sb.append("From: " + from + "\n");
    sb.append("Recipients: " + recipients + "\n");
    sb.append("Subject: " + subject + "\n");
    sb.append("Text: " + text + "\n");
    sb.append("xdsSource: " + xdsSource + "\n");
    return sb.toString();
  }
}
