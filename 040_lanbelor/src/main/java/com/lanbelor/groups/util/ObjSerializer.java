/*
 * Converts objects to and from byte arrays through one of several interchangeable strategies:
 * plain Java serialization, the java.beans XML encoder, or the JGroups Util helpers. A single
 * shared instance holds them in an array indexed by the IMPL_ constants, and every call picks its
 * strategy by that index, defaulting to 0. SerializeContainer carries the bytes together with the
 * index used, so fromByteArr(container) decodes with the same strategy that encoded.
 */
package com.lanbelor.groups.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.util.Util;

public class ObjSerializer implements Serializable {

	private static final long serialVersionUID = 1043350943919973616L;

	public static final int IMPL_JavaObject = 0;
	public static final int IMPL_XmlEncoder = 1;
	public static final int IMPL_XStream = 2;
	public static final int IMPL_JGroups = 3;

	/**
	 * Delegates both directions to the JGroups Util.objectToByteBuffer and objectFromByteBuffer
	 * methods.
	 */
	public class JGroupsConverter implements ObjSerializerInterface {

		public byte[] toByteArr(Object o) throws Exception {
			return Util.objectToByteBuffer(o);
		}

		public Object fromByteArr(byte[] b) throws Exception {
			return Util.objectFromByteBuffer(b);
		}

		public String name() {
			return "JGroupsObjSerializer";
		}

	}

	public class SunXmlSerializer implements ObjSerializerInterface {

		public byte[] toByteArr(Object o) throws Exception {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// XMLEncoder completes its document only when it is closed, so close must come before
			// toByteArray or the buffer may be incomplete.
			XMLEncoder encoder = new XMLEncoder(bos);
			encoder.writeObject(o);
			encoder.close();
			return bos.toByteArray();
		}

		public Object fromByteArr(byte[] b) throws Exception {
			ByteArrayInputStream bos = new ByteArrayInputStream(b);
			XMLDecoder decoder = new XMLDecoder(bos);
			Object o = decoder.readObject();
			decoder.close();
			return o;
		}

		public String name() {
			return "SunXmlSerializer";
		}

	}

	public class SunObjSerializer implements ObjSerializerInterface{

		public Object fromByteArr(byte[] b) throws Exception {
			ByteArrayInputStream bos = new ByteArrayInputStream(b);
			ObjectInputStream oos=new ObjectInputStream(bos);
			Object o=oos.readObject();
			oos.close();
			return o;
		}

		public byte[] toByteArr(Object o) throws Exception {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos=new ObjectOutputStream(bos);
			// Flushing and closing the stream pushes buffered block data into bos before its bytes
			// are taken.
			oos.writeObject(o);
			oos.flush();
			oos.close();
			return bos.toByteArray();
		}

		public String name() {
			return "SunObjSerializer";
		}

	}

	/**
	 * Position in this array is the impl number: 0 Java serialization, 1 XML, 3 JGroups; position
	 * 2 holds no serializer.
	 */
	private ObjSerializerInterface[] seriealizer = { new SunObjSerializer(), new SunXmlSerializer(), null, new JGroupsConverter() };

	private static ObjSerializer instance = new ObjSerializer();
	
	private static Logger sysLog = LogManager.getLogger(ObjSerializer.class.getName());
	private boolean printBuffer=false;
	private ObjSerializer() {

	}

	public static ObjSerializer instnace() {
		return instance;
	}
	
	public String getSerializerName(int serializer){
		return seriealizer[serializer].name();
	}

	public SerializeContainer toByteContainer(Object o) throws Exception {
		return toByteContainer(o, 0);
	}

	/**
	 * The impl value is stored with the bytes, and passing the container to fromByteArr reuses it.
	 */
	public SerializeContainer toByteContainer(Object o, int impl) throws Exception {
		return new SerializeContainer(toByteArr(o, impl), impl);
	}

	public byte[] toByteArr(Object o) throws Exception {
		return toByteArr(o, 0);
	}

	public byte[] toByteArr(Object o, int impl) throws Exception {
		long stop = System.currentTimeMillis();
		sysLog.debug("toByteArr, usedSerializer :" + impl);
		// An impl outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		ObjSerializerInterface objSeri = seriealizer[impl];
		sysLog.debug("toByteArr, usedSerializer :" + objSeri.name());
		byte[] bytes = objSeri.toByteArr(o);
		sysLog.debug("toByteArr, bLen :" + bytes.length + " bytes, done in :" + (System.currentTimeMillis() - stop));
		// The raw buffer is logged as text only when printBuffer is set.
		if (printBuffer)
			sysLog.debug("buffer :" + new String(bytes));
		return bytes;
	}

	public Object fromByteArr(SerializeContainer container) throws Exception {
		return fromByteArr(container.getB(), container.getType());
	}

	/**
	 * Elapsed time is measured in milliseconds from entry to after decoding and is logged with the
	 * input length.
	 */
	public Object fromByteArr(byte[] bytes, int impl) throws Exception {
		long stop = System.currentTimeMillis();
		sysLog.debug("fromByteArr, usedSerializer :" + impl);
		ObjSerializerInterface objSeri = seriealizer[impl];
		sysLog.debug("fromByteArr, usedSerializer :" + objSeri.name());
		Object obj = objSeri.fromByteArr(bytes);
		sysLog.debug("fromByteArr, bLen :" + bytes.length + ", done in :" + (System.currentTimeMillis() - stop));
		if (printBuffer)
			sysLog.debug("buffer :" + new String(bytes));
		return obj;
	}

}
