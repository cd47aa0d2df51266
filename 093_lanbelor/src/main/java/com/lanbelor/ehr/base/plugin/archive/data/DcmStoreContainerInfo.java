/*
 * Serializable description of one storage container: name, path, type, description text and three
 * disk figures. The disk figures are plain floats with no unit of their own. FsDataInfoRsp carries
 * them in a list alongside a separate usedUnit string that names the unit. Every field can be
 * replaced through a setter after construction.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import java.io.Serializable;

public class DcmStoreContainerInfo implements Serializable
{

	private String containerName;
	private String containerPath;
	private String containerType;
	private String containerDsc;
	
	/**
	 * These three values default to 0.0f with the no-argument constructor. Nothing in this class
	 * relates them, so used plus free need not equal size.
	 */
	private float diskUsed;
	private float diskFree;
	private float diskSize;

	public DcmStoreContainerInfo()
	{
		super();
	} //:~

	/**
	 * Only the name, path, type, description and the three disk figures are copied into fields.
	 */
	public DcmStoreContainerInfo(String containerName, String containerPath, String containerType, boolean storeContainer,
			String containerDsc, float diskUsed, float diskFree, float diskSize)
	{
		super();
		this.containerName = containerName;
		this.containerPath = containerPath;
		this.containerType = containerType;
		this.containerDsc = containerDsc;

		this.diskUsed = diskUsed;
		this.diskFree = diskFree;
		this.diskSize = diskSize;
	} //:~

	public String getContainerName()
	{
		return containerName;
	}

	public String getContainerPath()
	{
		return containerPath;
	}

	public String getContainerType()
	{
		return containerType;
	}

	public String getContainerDsc()
	{
		return containerDsc;
	}

	public float getDiskUsed()
	{
		return diskUsed;
	}

	public float getDiskFree()
	{
		return diskFree;
	}

	public float getDiskSize()
	{
		return diskSize;
	}

	@Override
	public String toString()
	{
		// Prints the disk figures in the order size, free, used. A float prints in Java's default
		// form, such as "12.5" or "0.0".
		return "DcmStoreContainerInfo: containerName '" + containerName + "'\ncontainerPath '" + containerPath
				+ "'\ncontainerType:" + containerType + "'\ncontainerDsc:" + containerDsc + "'\ndiskSize:" + diskSize + "'\ndiskFree:" + diskFree + "'\ndiskUsed:" + diskUsed + "\n";
	} //:~

	public void setContainerName(String containerName)
	{
		this.containerName = containerName;
	}

	public void setContainerPath(String containerPath)
	{
		this.containerPath = containerPath;
	}

	public void setContainerType(String containerType)
	{
		this.containerType = containerType;
	}

	public void setContainerDsc(String containerDsc)
	{
		this.containerDsc = containerDsc;
	}

	public void setDiskUsed(float diskUsed)
	{
		this.diskUsed = diskUsed;
	}

	public void setDiskFree(float diskFree)
	{
		this.diskFree = diskFree;
	}

	public void setDiskSize(float diskSize)
	{
		this.diskSize = diskSize;
	}

}
