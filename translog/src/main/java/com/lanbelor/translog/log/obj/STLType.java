package com.lanbelor.translog.log.obj;

/**
 * @name				STLType
 * @description			the kind of system a transaction runs in
 */
public enum STLType
{
	Backend,
	UI,
	Client
}
