/*
 * Describes one node of a source document, along with the index of that document and the compare
 * nodes and merge-content entries attached to it.
 */
package com.lanbelor.ehr.base.plugin.cda.merge.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class SourceNode implements Serializable
{
	private static final long serialVersionUID = 1479829547446146839L;
	private Node objSrcNode;
	private ArrayList<CompareNode> objCompareNodeList;
	private ArrayList<MergeContent> objMergeContentList;
	private int intDocIndex;
	
	public SourceNode()
	{
		objSrcNode = null;
		// -1 marks that no document index has been assigned yet.
		intDocIndex = -1;
		// The two shorter constructors each create fresh empty lists, so these getters never
		// return null unless a setter stores null.
		objCompareNodeList = new ArrayList<CompareNode>();
		objMergeContentList = new ArrayList<MergeContent>();
	}

	public SourceNode(Node objSrcNode, int intDocIndex)
	{
		this.objSrcNode = objSrcNode;
		this.intDocIndex = intDocIndex;
		objCompareNodeList = new ArrayList<CompareNode>();
		objMergeContentList = new ArrayList<MergeContent>();
	}
	
	public SourceNode(Node objSrcNode, int intDocumentIndex, ArrayList<CompareNode> objCompareNodeList, ArrayList<MergeContent> objMergeContentList)
	{
		this.objSrcNode = objSrcNode;
		this.intDocIndex = intDocumentIndex;
		// The caller's lists are stored by reference rather than copied, so later changes through
		// either reference are visible to both.
		this.objCompareNodeList = objCompareNodeList;
		this.objMergeContentList = objMergeContentList;
	}

	public Node getSrcNode() 
	{
		return objSrcNode;
	}

	public void setSrcNode(Node objSrcNode)
	{
		this.objSrcNode = objSrcNode;
	}

	public int getDocIndex() 
	{
		return intDocIndex;
	}

	public void setDocIndex(int intDocumentIndex) 
	{
		this.intDocIndex = intDocumentIndex;
	}

	public ArrayList<CompareNode> getCompareNodeList() 
	{
		// The live list is returned, so callers can add compare nodes to it in place.
		return objCompareNodeList;
	}

	public void setCompareNodeList(ArrayList<CompareNode> objCompareNodeList) 
	{
		this.objCompareNodeList = objCompareNodeList;
	}

	public ArrayList<MergeContent> getMergeContentList() 
	{
		return objMergeContentList;
	}

	public void setMergeContentList(ArrayList<MergeContent> objMergeContentList) 
	{
		// The list reference is replaced as passed, and any earlier list is dropped.
		this.objMergeContentList = objMergeContentList;
	}		
}
