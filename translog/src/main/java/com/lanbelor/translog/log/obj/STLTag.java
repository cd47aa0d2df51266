package com.lanbelor.translog.log.obj;

/**
 * @name				STLTag
 * @description			the tags of the values a transaction log keeps (StringValue)
 */
public enum STLTag
{
	TAG_CalledAET,
	TAG_CallingAET
}
