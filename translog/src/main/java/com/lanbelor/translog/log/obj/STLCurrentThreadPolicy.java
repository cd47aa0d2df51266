package com.lanbelor.translog.log.obj;

/**
 * @name				STLCurrentThreadPolicy
 * @description			how the transaction logs a factory (STLFac) makes relate to the thread that runs them
 */
public enum STLCurrentThreadPolicy
{
	/** each transaction log belongs to the one thread that instantiated it */
	SingleInstanceOnThread,
	/** the transaction logs are not bound to the thread that instantiated them */
	DoNotAddToCurrentThread
}
