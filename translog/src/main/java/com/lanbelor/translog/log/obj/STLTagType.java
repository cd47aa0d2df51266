package com.lanbelor.translog.log.obj;

/**
 * @name				STLTagType
 * @description			the kind of a tag (STLTag): METADATA the logs are filtered by, or a VALUE of one log
 */
public enum STLTagType
{
	METADATA,
	VALUE
}
