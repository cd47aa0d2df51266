/*
 * Turns a log render hierarchy into one plain-text dump. render clears the buffer, keeps the
 * hierarchy, then appends the header, date, metadata and log sections in that fixed order and
 * returns the text. renderHierarchy walks elements depth-first and picks an addLine variant by the
 * parser element's type. addLine prefixes each line with a log-level tag padded to a common width
 * and with indentation for its depth. The buffer and hierarchy are instance state that each render
 * call replaces.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder;

import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchy;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

public class STLLogRendererText
{
	/**
	 * Output buffer, recreated by reset; it stays null until the first reset.
	 */
	protected StringBuilder sb;
	protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();
	/**
	 * The section methods read the hierarchy from here, so it must be set before they run; reset
	 * clears it to null.
	 */
	protected STLLogRenderHierarchy<STLRenderElement> logHierarchy;

	public STLLogRendererText(){ }

	/**
	 * forceLogNodesOpen affects only the log section; the metadata section is always rendered with
	 * every node expanded.
	 */
	public String render(STLLogRenderHierarchy<STLRenderElement> logHierarchy, boolean forceLogNodesOpen)
	{
		// Must run first: on the first call sb is still null, and on later calls it would still
		// hold the previous output.
		reset();
		this.logHierarchy = logHierarchy;

		renderHeader();			
		renderDate();
		renderMetadata();
		renderLog(forceLogNodesOpen);

		return sb.toString();
	}

	protected void renderHeader()
	{
		sb.append("###########################################################################" + "\n");
		sb.append("# Spirit-Transaction-Log" + "\n");
		sb.append("###########################################################################" + "\n");
	}

	protected void renderDate()
	{
		sb.append("===========================================================================" + "\n");
		sb.append("= Date" + "\n");
		sb.append("===========================================================================" + "\n");
		// When the parser holds no view DTO, a placeholder line is written instead of a date.
		STLViewDto stlViewDto = logHierarchy.getStlViewDtoParser().getStlViewDto();
		if(stlViewDto != null)
		{
			sb.append(stlViewDto.getCreationDate() + "\n");
		} else
		{
			sb.append("No Date available" + "\n");
		}

	}

	protected void renderMetadata()
	{
		sb.append("===========================================================================" + "\n");
		sb.append("= MetaData" + "\n");
		sb.append("===========================================================================" + "\n");
		if(logHierarchy.getRootElement() != null)
		{
			// The root element's own text serves as the header line.
			sb.append(logHierarchy.getRootElement().getParserElement().getText() + "\n");
		} else
		{
			sb.append("No header available!" + "\n");
		}
		
		if(logHierarchy.getMetadataElement() != null)
		{
			// Passing true renders the whole metadata subtree, whatever each node's open state.
			renderHierarchy(logHierarchy.getMetadataElement(), true);
		} else
		{
			sb.append("No MetaData available" + "\n");
		}
	}

	protected void renderLog(boolean forceLogNodesOpen)
	{
		sb.append("===========================================================================" + "\n");
		sb.append("= Log start" + "\n");
		sb.append("===========================================================================" + "\n");
		if(logHierarchy.getLogElement() != null)
		{
			renderHierarchy(logHierarchy.getLogElement(), forceLogNodesOpen);
		} else
		{
			sb.append("No Log available" + "\n");
		}

		sb.append("===========================================================================" + "\n");
		sb.append("= Log end" + "\n");
		sb.append("===========================================================================" + "\n");
	}
	
	/**
	 * Node types print their own line and then recurse into their children; other element types
	 * print and stop. The TextLog types are tested before the plain Text types and are the only
	 * branches that pass a log level.
	 */
	protected void renderHierarchy(STLRenderElement renderElement, boolean forceNodesOpen)
	{
		STLParserElement currentParserElement = renderElement.getParserElement();
		
		if(currentParserElement instanceof STLParserNode)
		{
			// Assumes every element whose parser element is a node is an STLRenderNodeText;
			// anything else throws ClassCastException.
			STLRenderNodeText currentNode = (STLRenderNodeText) renderElement;
			
			STLParserNode currentParserNode = (STLParserNode)currentParserElement;
			
			if(currentParserNode instanceof STLParserNodeTextLog)
			{
				STLParserNodeTextLog currentConcreteParserElement = (STLParserNodeTextLog) currentParserElement;
				addLine(sb, true, currentNode.isOpen(), renderElement.getDepth(), currentConcreteParserElement.getText(), currentConcreteParserElement.getLogLevel());
				
			} else if(currentParserNode instanceof STLParserNodeText)
			{
				STLParserNodeText currentConcreteParserElement = (STLParserNodeText) currentParserElement;
				addLine(sb, true, currentNode.isOpen(), renderElement.getDepth(), currentConcreteParserElement.getText(), null);
			} 

			// Children are skipped only when the node is closed and not forced open; their depth
			// comes from each element, not from this recursion.
			if(currentNode.isOpen() || forceNodesOpen)
			{
				for(STLRenderElement currentChildElement : currentNode.getRenderChildren())
				{
					renderHierarchy(currentChildElement, forceNodesOpen);
				}
			}
		} else if(currentParserElement instanceof STLParserElementRefBufferContent)
		{
			STLParserElementRefBufferContent currentConcreteParserElement = (STLParserElementRefBufferContent) currentParserElement;
			addElementRefBufferContent(sb,renderElement.getDepth(),currentConcreteParserElement.getText(), null);
		} else if(currentParserElement instanceof STLParserElementTextLog)
		{
			STLParserElementTextLog currentConcreteParserElement = (STLParserElementTextLog) currentParserElement;
			addElement(sb,renderElement.getDepth(),currentConcreteParserElement.getText(),currentConcreteParserElement.getLogLevel());
		} else if(currentParserElement instanceof STLParserElementText)
		{
			STLParserElementText currentConcreteParserElement = (STLParserElementText) currentParserElement;
			addElement(sb,renderElement.getDepth(),currentConcreteParserElement.getText(), null);
		}
	}	

	public void reset()
	{
		sb = new StringBuilder();
		logHierarchy = null;
	}

	protected void addNode(StringBuilder sb, boolean node, boolean nodeOpen, int depth, String line, Integer logLevel)
	{
		addLine(sb,node,nodeOpen,depth,line, logLevel);
	}

	protected void addElement(StringBuilder sb, int depth, String line, Integer logLevel)
	{
		addLine(sb,false,false,depth,line, logLevel);
	}
	
	/**
	 * The content is framed by start and end separator lines at the same depth. It is split on
	 * "\n" so that each content line gets its own indentation prefix; split drops trailing empty
	 * lines.
	 */
	protected void addElementRefBufferContent(StringBuilder sb, int depth, String line, Integer logLevel)
	{
		String contentLineSeperatorStart = "###########################################-CONTENT-START-##############################################";
		String contentLineSeperatorEnd  = "############################################-CONTENT-END-###############################################";
		addLine(sb,false,false,depth,contentLineSeperatorStart, logLevel);
		
		String[] contentLines = line.split("\n");
		for (int i = 0; i < contentLines.length; i++)
		{
			addLine(sb,false,false,depth,contentLines[i], logLevel);
		}
		
		addLine(sb,false,false,depth,contentLineSeperatorEnd, logLevel);
	}

	protected void addLine(StringBuilder sb, boolean node, boolean nodeOpen, int depth, String line, Integer logLevel)
	{	
		String lineToAppend = "";
		
		// The tag is padded to the longest level name. For example, with a maximum length of 5,
		// "INFO" gets one extra space after "[INFO]: ", so the text starts in the same column as
		// for longer levels. A negative difference adds no padding.
		if(logLevel != null)
		{
			String logLevelString = logLevelManager.getLogLevel(logLevel).getString();
			lineToAppend += "[" + logLevelString + "]: ";
			
			int additionalLength = logLevelManager.getLogLevelMaxLength() - logLevelString.length();
			for (int i = 0; i < additionalLength; i++)
			{
				lineToAppend += " ";
			}
			lineToAppend += line; 
		} else
		{
			lineToAppend = line;
		}
		
		// Leaf lines use " |-- "; node lines use " +-- ".
		String nodeLine = " |-- ";
		String nodeSign = "";
		if(node)
		{
			nodeLine = " +-- ";
		}

		// Example: a node at depth 2 with text "Start" and no level becomes " |  |  +-- Start"
		// followed by a newline.
		sb.append(shifting(depth) + nodeLine + nodeSign + lineToAppend + "\n");
	}

	/**
	 * Each depth level adds the three characters " | "; zero or a negative amount gives an empty
	 * string.
	 */
	protected String shifting(int amount)
	{
		StringBuilder shifting = new StringBuilder();
		for(int i = 0; i < amount; i++)
		{
			shifting.append(" | ");
		}
		return shifting.toString();
	}

}
