package com.lanbelor.groups.util;

/**
 * One way of turning an object into bytes and back, as used by ObjSerializer.
 */
public interface ObjSerializerInterface {

	public byte[] toByteArr(Object o) throws Exception;

	public Object fromByteArr(byte[] b) throws Exception;

	public String name();

}
