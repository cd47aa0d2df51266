/*
 * Pairs a DOM node with the CfgCompareNode configuration entry it belongs to, plus a checked flag,
 * as a Serializable holder with plain getters and setters.
 */
package com.lanbelor.ehr.base.plugin.cda.merge.data;

import com.lanbelor.ehr.base.plugin.cda.merge.config.CfgCompareNode;

import java.io.Serializable;

import org.w3c.dom.Node;

public class CompareNode implements Serializable
{
	private static final long serialVersionUID = -7116540462155826510L;
	private Node objCompareNode;
	private CfgCompareNode objCfgCompareNode;
	/**
	 * Both constructors start this at false, and only setChecked changes it afterwards.
	 */
	private boolean bolChecked;
	
	public CompareNode()
	{
		// The no-argument constructor leaves both references null until the setters supply them.
		objCompareNode = null;
		objCfgCompareNode = null;
		bolChecked = false;
	}
	
	public CompareNode(Node objCompareNode, CfgCompareNode objCfgCompareNode)
	{
		this.objCompareNode = objCompareNode;
		this.objCfgCompareNode = objCfgCompareNode;
		bolChecked = false;
	}

	public Node getCompareNode() 
	{
		return objCompareNode;
	}

	public void setCompareNode(Node objCompareNode) 
	{
		this.objCompareNode = objCompareNode;
	}

	public CfgCompareNode getCfgCompareNode() 
	{
		return objCfgCompareNode;
	}

	public void setCfgCompareNode(CfgCompareNode objCfgCompareNode) 
	{
		this.objCfgCompareNode = objCfgCompareNode;
	}

	public boolean isChecked() 
	{
		return bolChecked;
	}

	public void setChecked(boolean bolChecked) 
	{
		this.bolChecked = bolChecked;
	}	
}
