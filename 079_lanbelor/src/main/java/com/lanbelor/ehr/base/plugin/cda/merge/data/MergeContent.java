/*
 * Holds a DOM node together with the CfgMergeContent configuration entry it belongs to, as a
 * Serializable pair with getters and setters.
 */
package com.lanbelor.ehr.base.plugin.cda.merge.data;

import com.lanbelor.ehr.base.plugin.cda.merge.config.CfgMergeContent;

import java.io.Serializable;

import org.w3c.dom.Node;

public class MergeContent implements Serializable
{	
	private static final long serialVersionUID = 8480693878060671595L;
	private Node objMergeContentNode;
	private CfgMergeContent objCfgMergeContent;
	
	public MergeContent()
	{
		// Both references stay null until the setters are called.
		objMergeContentNode = null;
		objCfgMergeContent = null;
	}
	
	public MergeContent(Node objMergeContentNode, CfgMergeContent objMergeContent)
	{
		this.objMergeContentNode = objMergeContentNode;
		this.objCfgMergeContent = objMergeContent;
	}

	public Node getMergeContentNode() 
	{
		return objMergeContentNode;
	}

	public void setMergeContentNode(Node objMergeContentNode) 
	{
		this.objMergeContentNode = objMergeContentNode;
	}

	public CfgMergeContent getCfgMergeContent() 
	{
		return objCfgMergeContent;
	}

	public void setCfgMergeContent(CfgMergeContent objMergeContent) 
	{
		this.objCfgMergeContent = objMergeContent;
	}	
}
