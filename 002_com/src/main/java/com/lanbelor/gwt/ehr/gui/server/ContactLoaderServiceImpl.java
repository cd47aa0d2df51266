/*
 * Returns the contents of the contact/contact.xml resource as a string by parsing it and
 * serializing it again. On any failure it prints the error and returns null.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.gwt.ehr.gui.client.rpc.ContactLoaderService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

public class ContactLoaderServiceImpl extends VerboseRemoteServiceServlet implements ContactLoaderService
{
  private static final long serialVersionUID = -234958774902068893L;

  @Override
  public String load ()
  {
    try
    {
      Document xml = new XmlReader ().read (getInputStream("contact/contact.xml"));
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      new XmlSerializer ().serialize(xml,baos);
      
      // The bytes are decoded with the platform default charset.
      return new String (baos.toByteArray ());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    
    return null;
  }
  
  private InputStream getInputStream (String path)
  {
    InputStream in = null;
    
    // A null class loader means the bootstrap loader, so the lookup goes through the class, which
    // resolves the relative path against this class's package.
    if (ContactLoaderServiceImpl.class.getClassLoader ()==null)
    {
      in = ContactLoaderServiceImpl.class.getResourceAsStream (path);
    }
    else
    {
      in = ContactLoaderServiceImpl.class.getClassLoader ().getResourceAsStream (path);
      
      // If the class loader does not find the resource, the system class loader is tried, and the
      // result can still be null.
      if (in == null)
      {
        in = ClassLoader.getSystemResourceAsStream (path);
      }
    }
    
    return in;
  }
}
