package com.lanbelor.ehr.base.plugin.archive.data;

import java.io.Serializable;

/**
 * A count of archive database entries (patients, studies, series or instances) as carried by
 * DbDataInfoRsp and FsFileListDataInfoRsp.
 */
public class DbInfoCnt implements Serializable
{
	private static final long serialVersionUID = 1L;
}
