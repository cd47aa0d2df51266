package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;

/**
 * Marshallers and unmarshallers of the HL7 v3 messages of the PIX, PDQ and patient encounter
 * services (one JAXB context; a new (un)marshaller on each call, as they are not thread safe).
 */
public class MarshallerProvider {

	private static JAXBContext context = null;

	private static synchronized JAXBContext context() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(ObjectFactory.class, MCCIIN000002UV01.class, PRPAIN201301UV02.class, PRPAIN201302UV02.class,
					PRPAIN201303UV02.class, PRPAIN201304UV02.class, PRPAIN201305UV02.class, PRPAIN201306UV02.class, PRPAIN201309UV02.class,
					PRPAIN201310UV02.class, PRPAIN302011UV02.class, PRPAIN302012UV02.class, PRPAIN401001UV02.class, PRPAIN401003UV02.class,
					PRPAIN401006UV02.class, PRPAIN402001UV02.class, PRPAIN402003UV02.class, PRPAIN402006UV02.class, PRPAIN402007UV02.class,
					PRPAIN403001UV02.class, PRPAIN403003UV02.class, PRPAIN403006UV02.class, PRPAIN412001UV02.class, PRSCIN020101UV01.class);
		}
		return context;
	}

	public static Marshaller getPixManagerMarshaller() throws JAXBException {
		return context().createMarshaller();
	}

	/**
	 * Unmarshals the message elements to their message classes (QUQI_IN000003UV01 and its cancel to
	 * a JAXBElement of QUQIIN000003UV01Type).
	 */
	public static Unmarshaller getPixManagerUnmarshaller() throws JAXBException {
		return context().createUnmarshaller();
	}

	/**
	 * The marshaller of the PDQ supplier's messages (the classes are shared with the PIX manager's).
	 */
	public static Marshaller getPdqSupplierMarshaller() throws JAXBException {
		return context().createMarshaller();
	}
}
