package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element.STLGuiTreeElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

import java.util.List;

/**
 * A bold tree node for one timed log part. It collects the part's lines as child elements and,
 * once stopPart runs, shows its duration and its share of the overall total.
 */
public class STLGuiTreeNodePart extends STLGuiTreeNodeTextLog {

    // constants
    private final String REFID_TOKEN = "[{_RefID:";
    /**
     * The token length is used to skip past the token when cutting out the reference id.
     */
    private final int REFID_TOKEN_LENGTH = REFID_TOKEN.length();

    private final String SUBTHREADREF_TOKEN = "[{_SubThreadRef:";
    private final int SUBTHREADREF_TOKEN_LENGTH = SUBTHREADREF_TOKEN.length();

    // view DTO of this part
    private STLViewDto stlViewDto = null;



    private int position = 0;

    // this is only valid for the actual line it's only there to make sure the assignment to the last valid
    // log level is fine
    private String lastValidLogLevel = "";

    // duration of this log part
    private int duration = 0;

    // percentage of this logpart
    private double percentage = 0;

    // total durations of this log part's childs
    private int durationChildParts = 0;
    private double percentageChildParts = 0;

    /**
     * This stays at Integer.MIN_VALUE until stopPart finds child durations, so the own-time suffix
     * is shown only when child parts exist and leave time over.
     */
    private int durationPart = Integer.MIN_VALUE;

    // start line of this log part
    private String startPartDisplay = null;

    // constructor
    public STLGuiTreeNodePart(String line, int stlPartDepth, STLViewDto stlViewDto) {
        // Integer.MAX_VALUE is the starting log level, so any valid level from addLogLine lowers
        // it. If none does, stopPart turns it into -1.
        super(line, Integer.MAX_VALUE);
        // The part depth is shown in square brackets at the start of the label.
        position = stlPartDepth;
        this.stlViewDto = stlViewDto;

        labelText.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
    }

    protected void initDefaultState() {
        setOpen(true);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public int getDurationPart() {
        return durationPart;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getStartPartDisplay() {
        return startPartDisplay;
    }

    public void setDuration(String startPartDisplay) {
        this.startPartDisplay = startPartDisplay;
    }

    private int getPartDuration(String line) {

        // Takes the text after the last colon and parses the whole milliseconds before the first
        // dot, e.g. "...: 125.40 ms" gives 125. A line without a dot after the last colon, or with
        // a non-numeric value there, throws.
        String partDuration = line.substring(line.lastIndexOf(":") + 1 );

        int milliseconds = Integer.parseInt(partDuration.substring(0,partDuration.indexOf(".")).trim());

        return milliseconds;
    }

    private String getPartStartDisplay(String line) {
        // Returns the text between the first '[' and the first ']' of the line, without the
        // brackets.
        return line.substring(line.indexOf("[")+1, line.indexOf("]"));
    }

    private double getPercentage(int totalDuration) {
        // Rounded whole-number percent of the total, e.g. 100.0/400*50 = 12.5, rounded to 13.
        return Math.round( 100.0/(totalDuration)* duration);
    }

    private double getPercentagePart(int totalDuration) {
        // Same rounding, but for the part's own time, which is its duration minus its child parts'
        // durations.
        return Math.round( 100.0/(totalDuration)* (duration - durationChildParts));
    }

    private String getPartTime(int partDuration, int totalDuration) {
        // For example, 50 of 400 gives "50.ms 13%".
        return partDuration + ".ms "+Math.round( 100.0/(totalDuration)* partDuration) + "%";
    }

    public static void startPart(String logLine)  {

        // First line should be the overall STL start.
    }

    /**
     * Must run after all child parts are added and stopped, since it sums their durations. It also
     * replaces the label text.
     */
    public void stopPart(String line, int totalDuration) {
        // Last line should be the overall STL stop.

        duration = getPartDuration(line);

        // set our start part display info
        startPartDisplay = getPartStartDisplay(line);

        // set our percentage
        percentage = getPercentage(totalDuration);

        // now set the correct log level on this STL part
        if (getLogLevel() == Integer.MAX_VALUE) {
            setLogLevel(-1); // -1 is show always
        }

        // Only child parts count here; text and buffer elements add nothing to the child total.
        List<STLGuiTreeNodePart> children = getChildrenNodeParts();

        for(STLGuiTreeNodePart partChild : children) {
            // This adds onto the field, so each call to stopPart adds the children's durations
            // again.
            durationChildParts += partChild.getDuration();
        }

        // Without child durations the own-time fields keep their defaults, and the label shows
        // only the total.
        if(durationChildParts > 0) {
            percentageChildParts =  getPercentagePart(totalDuration);
            durationPart = duration - durationChildParts;
        }

        if(durationPart > 0) {
            // For example, position 2 taking 400 of 1000 ms with children taking 300 gives "[2]
            // start [400.ms 40%] [100.ms 10%]".
            setText("[" + getPosition() + "] " + getStartPartDisplay() + " [" + getPartTime(getDuration(), totalDuration) + "] [" + durationPart + ".ms " + (int) percentageChildParts + "%]");
        } else {
            setText("[" + getPosition() + "] " + getStartPartDisplay() + " [" + getPartTime(getDuration(), totalDuration) + "]");
        }

    }


    /**
     * A leading "level:" prefix is stripped only if the log level manager knows the level. Other
     * lines keep their text and inherit the last valid level, so continuation lines of a multiline
     * entry share the first line's level.
     */
    public void addLogLine(String line, String filter) {

        if(line == null) {
            throw new IllegalArgumentException("Given LogLine to add to the STL-Part is NULL!");
        }


        String logLine = line;

        // see if the line contains a time and level
        // if not (u.ind.) then we use the level of the last line
        int i = logLine.indexOf(":");
        String level = "";
        if (i != -1) {

            // check if this level is valid
            level = logLine.substring(0, i);
            // A prefix whose level maps to -1 is not taken as a level, and the colon stays in the
            // text.
            if (-1 != logLevelManager.getLogLevel(level).getInteger()) {

                // if it is a valid level set it as last valid level
                lastValidLogLevel = level;

                // then set the rest of the line as line
                logLine = logLine.substring(i + 1).trim();

            } else {
                // not a valid level so don't change the valid one
            }

        } else {
            // there are formattings wherein only the first line of a multiline transaction log text has a timestamp,
            // so we use the "lastvalidlogLevel"
        }




        // check for SubThreadRef
        if((i = logLine.indexOf(SUBTHREADREF_TOKEN)) != -1) {

            //seems to be a line containing a SubThreadRef
            //so we extract the ID and look up the referenced buffer
            String refID = logLine.substring(i + SUBTHREADREF_TOKEN_LENGTH,logLine.length());

            // SubThreadRef is checked before RefID and adds no element. Its id runs to the end of
            // the line and is matched against the end of each BREF entry.
            getBufferRefForId(refID,false);


        // check for BufferRef
        } else if((i = logLine.indexOf(REFID_TOKEN)) != -1) {

            //seems to be a line containing a BufferRef
            //so we extract the ID
            String refID = logLine.substring(i + REFID_TOKEN_LENGTH,logLine.length() - 3);

            System.out.println("REFID_TOKEN: Extracted ID: " + refID);

            //put the contents of the tagged buffer as subbuffer element
            STLGuiTreeNode bufferRefElement = getBufferRefForId(refID,true);

            System.out.println("REFID_TOKEN: BufferRefElement: " + bufferRefElement);

            // The RefID id leaves out the last three characters of the line and is matched against
            // the start of each BREF entry. If no entry matches, the line adds nothing.
            if (bufferRefElement != null) {
                addElement(bufferRefElement);
            }

        } else {
            // add the remaining txt as default

            int logLevelInt = logLevelManager.getLogLevel(lastValidLogLevel).getInteger();

            // if there is a higher log level and it's not the "always" level (constant -1)
            if(logLevelInt > -1 &&  logLevelInt < getLogLevel()) {

                // A lower number wins, so the part takes the lowest valid level among its lines
                // and ignores -1.
                setLogLevel( logLevelInt );
            }

            // The element gets the last valid level, even when this line had no level prefix of
            // its own.
            addElement(new STLGuiTreeElementTextLog(logLine, logLevelInt));
        }
    }

    private STLGuiTreeNodeRefBuffer getBufferRefForId(String bufferRefId, boolean startsWith) {

        // Returns a content node for the first BREF entry that matches, or null when the tag is
        // absent or nothing matches.
        String[] bufferRefs = stlViewDto.getStlDto().getMultiTag("BREF");

        if(bufferRefs != null) {

            // iterate over all bufferRefs of this context to find the buffer
            boolean idFound = false;
            for (String bRef : bufferRefs) {

                if(startsWith) {
                    idFound = bRef.startsWith(bufferRefId);
                } else {
                    idFound = bRef.endsWith(bufferRefId);
                }

                if (idFound) {

                    // create a bufferRefParser to get information about the buffer
                    BufferRefParser bufferRefParser = new BufferRefParser(bRef);

                    // get the appropriate buffer ref tree element and return it
                    STLGuiTreeNodeRefBuffer stlTreeElementBufferRef = new STLGuiTreeNodeRefBufferContent(bufferRefParser, stlViewDto);

                    return stlTreeElementBufferRef;
                }

            }
        }

        return null;
    }

    public double getPercentage() {
        return percentage;
    }

    public double getPercentagePart() {
        return percentageChildParts;
    }
}
