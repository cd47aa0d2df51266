/*
 * Holds the timing figures for one part of a parsed text log: its own duration and percentage, the
 * duration and percentage of its child parts, a part depth and a start label. Each figure is a
 * plain field that callers set and read through the accessors, and nothing is computed here. Both
 * constructors pass Integer.MAX_VALUE to the superclass as the log level.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;

@SuppressWarnings("SameParameterValue")
public class STLParserNodePartImpl extends STLParserNodeTextLogImpl implements STLParserNodePart
{

	// Part values
	protected int partDepth;
	protected int duration = 0;
	protected double percentage = 0;
	protected int durationChildParts = 0;
	protected double percentageChildParts = 0;
	/**
	 * Starts at Integer.MIN_VALUE rather than 0, so getPartDuration returns that value until
	 * setPartDuration is called.
	 */
	protected int partDuration = Integer.MIN_VALUE;
	protected String partStartDisplay = null;

	// XXX: Constructor
	public STLParserNodePartImpl(STLViewDtoParser parser, int depth, String text, int partDepth)
	{
		// Super class
		super(parser, depth, text, Integer.MAX_VALUE);
		// Keep the partDepth
		this.partDepth = partDepth;
	}
	/**
	 * Shorthand that places the part at depth 0.
	 */
	public STLParserNodePartImpl(STLViewDtoParser parser, String text, int partDepth)
	{
		// 1 indirection
		this(parser, 0, text, partDepth);
	}

	// XXX: Part depth
	@Override
	public void setPartDepth(int partDepth)
	{
		// Keep the part depth
		this.partDepth = partDepth; 
	}
	@Override
	public int getPartDepth()
	{
		// Return the part depth
		return this.partDepth; 
	}

	// XXX: Getters
	@Override
	public int getDuration()
	{
		return duration;
	}
	@Override
	public int getPartDuration()
	{
		return partDuration;
	}

	// XXX: Duration/Percentage Setter
	@Override
	public void setDuration(int duration)
	{
		this.duration = duration;
	}
	@Override
	public String getPartStartDisplay()
	{
		return partStartDisplay;
	}
	@Override
	public double getPercentage()
	{
		return percentage;
	}

	// XXX: Part Display
	@Override
	public void setPartStartDisplay(String startPartDisplay)
	{
		this.partStartDisplay = startPartDisplay;
	}

	// XXX: Duration/Percentage Setter
	@Override
	public void setPercentage(double percentage)
	{
		this.percentage = percentage;
	}
	@Override
	public void setPartPercentage(double percentagePart)
	{
		// The part percentage is kept in percentageChildParts, which getPartPercentage reads back.
		this.percentageChildParts = percentagePart;
	}
	@Override
	public void setPartDuration(int durationPart)
	{
		this.partDuration = durationPart;
	}
	@Override
	public double getPartPercentage()
	{
		return percentageChildParts;
	}

}
