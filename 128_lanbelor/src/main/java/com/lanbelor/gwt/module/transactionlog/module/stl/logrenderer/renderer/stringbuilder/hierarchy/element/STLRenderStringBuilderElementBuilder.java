/*
 * Formats one log line into a caller's StringBuilder: ten spaces of indentation per depth level,
 * an optional "[+] " node marker, then an optional log-level prefix padded for alignment, the text
 * and a newline.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.stringbuilder.hierarchy.element;

import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;

public class STLRenderStringBuilderElementBuilder
{
	
	protected STLLogLevelManager logLevelManager = STLLogLevelManager.get();

	public void addLine(StringBuilder sb, boolean node, int depth, String line, Integer logLevel)
	{
		String lineToAppend = "";
		if(logLevel != null)
		{
			String s = logLevelManager.getLogLevel(logLevel).getString();
			lineToAppend += "[" + s + "]: ";
			// Pads after the prefix so texts line up; e.g. a longest label of 5 characters and a
			// 4-character label add one space. A negative difference adds none.
			int additionalLength = logLevelManager.getLogLevelMaxLength() - s.length();
			for(int i=0;i<additionalLength;i++)
				lineToAppend+=" ";
			lineToAppend += line;
		}
		else
			lineToAppend = line;

		String nodeSign = "";
		if(node)
			nodeSign="[+] ";
		sb.append(shifting(depth)+nodeSign+lineToAppend+"\n");
	}

	private String shifting(int amount)
	{
		StringBuilder shifting = new StringBuilder();
		for(int i=0;i<amount;i++)
			shifting.append("          ");
		return shifting.toString();
	}


}
