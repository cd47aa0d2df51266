/*
 * Gives every session service handler the session-specific JAXB marshaller and unmarshaller from
 * MarshallerProvider, in place of whatever IPackServiceHandler would use otherwise.
 */
package com.lanbelor.mdr.handler.ipack._4060;

import com.lanbelor.ipack.ws._4060.common.IPackResponse;
import com.lanbelor.ipack.ws._4060.util.MarshallerProvider;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public abstract class SessionServiceHandler<T, W extends IPackResponse<?>> extends IPackServiceHandler<T, W> {

    @Override
    protected Marshaller getMarshaller() throws JAXBException {
        return MarshallerProvider.getSessionMarshaller();
    }

    @Override
    protected Unmarshaller getUnmarshaller() throws JAXBException {
        return MarshallerProvider.getSessionUnmarshaller();
    }
}
