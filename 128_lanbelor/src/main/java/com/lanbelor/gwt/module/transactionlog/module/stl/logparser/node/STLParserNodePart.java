package com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node;

/**
 * Text-log node that carries timing: its own duration and percentage, plus values summed over its
 * parts.
 */
public interface STLParserNodePart extends STLParserNodeTextLog
{

	// Top level display
	void setPartDepth(int partDepth);
	int getPartDepth();

	// Duration Setter/Getter
	void setDuration(int duration);
	int getDuration();

	// Duration of all parts
	void setPartDuration(int partDuration);
	int getPartDuration();

	// Start display
	void setPartStartDisplay(String partStartDisplay);
	String getPartStartDisplay();

	// Percentage Setter/Getter
	void setPercentage(double percentage);
	double getPercentage();

	// Percentage of all part
	void setPartPercentage(double partPercentage);
	double getPartPercentage();

}
