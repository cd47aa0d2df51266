package com.lanbelor.mdr.handler.ipack;

import com.lanbelor.ipack.ws.common.IPackResponse;
import com.lanbelor.ipack.ws.util.MarshallerProvider;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Base class for the iPack session service handlers. Supplies the session marshaller and unmarshaller.
 * 
 * Template Types:
 *   T = Incoming CT class
 *   W = Outgoing Response class
 */
public abstract class SessionServiceHandler<T, W extends IPackResponse<?>> extends IPackServiceHandler<T, W>
{
  /**
   * @see com.lanbelor.mdr.handler.ipack.IPackServiceHandler#getMarshaller()
   */
  @Override
  protected Marshaller getMarshaller() throws JAXBException
  {
    // Login and logout both use the session marshaller, so every input and output type of these
    // handlers has to be known to its JAXB context.
    return MarshallerProvider.getSessionMarshaller();
  }

  /**
   * @see com.lanbelor.mdr.handler.ipack.IPackServiceHandler#getUnmarshaller()
   */
  @Override
  protected Unmarshaller getUnmarshaller() throws JAXBException
  {
    return MarshallerProvider.getSessionUnmarshaller();
  }
}
