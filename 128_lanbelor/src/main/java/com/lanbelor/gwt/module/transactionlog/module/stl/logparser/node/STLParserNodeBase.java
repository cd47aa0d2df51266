package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Parent calls are forwarded to the wrapped element, so that element must be set before any parent
 * method runs. Children are keyed by id and kept in insertion order.
 */
public abstract class STLParserNodeBase implements STLParserNode
{

	// Elements
	protected STLParserElement element;
	/**
	 * Insertion order is kept, so child lists come out in the order the children were added.
	 * Putting a second child with the same id replaces the first one but keeps the first one's
	 * position.
	 */
	protected LinkedHashMap<Long, STLParserElement> children = new LinkedHashMap<Long, STLParserElement>();

	// XXX: Parent setter/getter
	@Override
	public void setParent(STLParserNode parent)
	{
		// Parent forwarder
		element.setParent(parent);
	}
	@Override
	public STLParserNode getParent()
	{
		// Parent forwarder
		return element.getParent();
	}
	@Override
	public boolean hasParent()
	{
		// Parent forwarder
		return element.hasParent();
	}

	// XXX: Children setters
	@Override
	public void addChild(STLParserElement element)
	{
		// Simple add children
		children.put(element.getId(), element);
		// Set the parent in the element
		element.setParent(this);
	}
	/**
	 * Each element goes through addChild, so each one gets this node as its parent. When ids
	 * repeat, only the last element with that id stays.
	 */
	@Override
	public void addChildren(List<STLParserElement> elements)
	{
		// Add children iterator
		for (STLParserElement currentElement : elements)
		{
			// adds a new child using the addChild
			addChild(currentElement);
		}
	}

	// XXX: Children requester
	@Override
	public boolean hasChildren()
	{
		// Checks for childrens
		return children.values().size() > 0;
	}
	@Override
	public STLParserElement getChild(long id)
	{
		// Simple returns children
		return children.get(id);
	}
	/**
	 * Returns a fresh list, so changing it does not add or remove children.
	 */
	@Override
	public List<STLParserElement> getChildren()
	{
		// Simple returns children
		return new ArrayList<STLParserElement>(children.values());
	}
	/**
	 * Looks at direct children only and keeps their insertion order.
	 */
	@Override
	public List<STLParserNode> getChildrenNode()
	{
		// Elements found
		List<STLParserNode> foundElements = new ArrayList<STLParserNode>();
		// For each
		for (STLParserElement currentElement : this.getChildren())
		{
			// If Node
			if (currentElement instanceof STLParserNode)
			{
				// Cast
				STLParserNode currentElementEasy = (STLParserNode) currentElement;
				// Add
				foundElements.add(currentElementEasy);
			}
		}
		// Return found elements
		return foundElements;
	}
	/**
	 * Depth-first: a node is listed before its own descendants, and those come before its next
	 * sibling.
	 */
	@Override
	public List<STLParserNode> getChildrenNodeRecursive()
	{
		// Elements found
		List<STLParserNode> foundElements = new ArrayList<STLParserNode>();
		// For each
		for (STLParserElement currentElement : this.getChildren())
		{
			// If Node
			if (currentElement instanceof STLParserNode)
			{
				// Cast
				STLParserNode currentElementEasy = (STLParserNode) currentElement;
				// Add
				foundElements.add(currentElementEasy);
				System.out.println("getChildrenNodeRecursive: Found NodePart: " + currentElementEasy.getId());
				// Check for children..
				if (currentElementEasy.hasChildren())
				{
					// Check the children
					foundElements.addAll(currentElementEasy.getChildrenNodeRecursive());
				}
			}
		}
		// Return found elements
		return foundElements;
	}
	@Override
	public List<STLParserNodePart> getChildrenNodePart()
	{
		// Elements found
		List<STLParserNodePart> foundElements = new ArrayList<STLParserNodePart>();
		// For each
		for (STLParserElement currentElement : this.getChildren())
		{
			// If NodePart
			if (currentElement instanceof STLParserNodePart)
			{
				// Cast
				STLParserNodePart currentElementEasy = (STLParserNodePart) currentElement;
				// Add
				foundElements.add(currentElementEasy);
			}
		}
		// Return found elements
		return foundElements;
	}
	/**
	 * Descends only through NodeParts. A NodePart below a node of another kind is never reached.
	 */
	@Override
	public List<STLParserNodePart> getChildrenNodePartRecursive()
	{
		// Elements found
		List<STLParserNodePart> foundElements = new ArrayList<STLParserNodePart>();
		// For each
		for (STLParserElement currentElement : this.getChildren())
		{
			// If NodePart
			if (currentElement instanceof STLParserNodePart)
			{
				// Cast
				STLParserNodePart currentElementEasy = (STLParserNodePart) currentElement;
				// Add
				foundElements.add(currentElementEasy);
				System.out.println("getChildrenNodePartRecursive: Found NodePart: " + currentElementEasy.getText());
				// Check for children..
				if (currentElementEasy.hasChildren())
				{
					// Check the children
					foundElements.addAll(currentElementEasy.getChildrenNodePartRecursive());
				}
			}
		}
		// Return found elements
		return foundElements;
	}
	/**
	 * Keeps every child node that is not a reference. Children that are not nodes, such as text,
	 * are skipped.
	 */
	@Override
	public List<STLParserNode> getChildrenNodeNoContent()
	{
		// Elements found
		List<STLParserNode> foundElements = new ArrayList<STLParserNode>();
		// For each
		for (STLParserElement currentElement : this.getChildren())
		{
			// If not a reference
			if (!(currentElement instanceof STLParserNodeRef<?>) && currentElement instanceof STLParserNode)
			{
				// Cast
				STLParserNode currentElementEasy = (STLParserNode) currentElement;
				// Add
				foundElements.add(currentElementEasy);
			}
		}
		// Return found elements
		return foundElements;
	}
	/**
	 * Direct text children only. Text inside child nodes is not collected.
	 */
	@Override
	public List<STLParserElementText> getChildrenText()
	{
		// Elements found
		List<STLParserElementText> foundElements = new ArrayList<STLParserElementText>();
		// For each
		for (STLParserElement currentElement : this.getChildren())
		{
			// If Text
			if (currentElement instanceof STLParserElementText)
			{
				// Cast
				STLParserElementText currentElementEasy = (STLParserElementText) currentElement;
				// Add
				foundElements.add(currentElementEasy);
			}
		}
		// Return found elements
		return foundElements;
	}

}
