package com.lanbelor.gwt.module.transactionlog.module.stl.logparser;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLogImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler.STLBufferLineHandlerBase;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler.STLLogBufferLineHandlerContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler.STLLogBufferLineHandlerContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.linehandler.STLLogBufferLineHandlerSubthread;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodePart;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodePartImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferSubthread;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeTextLogImpl;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.translog.query.obj.STLBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds a node tree from one STLBuffer text. Part start and stop lines open and close nested
 * STLParserNodeParts. All other lines become children of the part that is active at the time.
 */
public class STLLogBufferParser {
	
	private final String EMPTY_LOG_CONTENT = "WRITE: [NoStartPart:NoStartPart] STLPart.START\\nINFO: EMPTY LOG\\nWRITE: [WRITE: [NoStopPart:NoStopPart] STLPart.STOP:doneIn :1.ms"; 
	
	private boolean isFinished = false;

	protected final String STL_PART_START = "STLPart.START";
	
	protected final String STL_PART_STOP = "STLPart.STOP:doneIn";
	
	protected final String SYSTEM_LINE_SEPERATOR = "\n";
	
	/** 
	 * The LinkedHashMap that contains all the parser nodes of this parser by their ID.
	 */
	protected LinkedHashMap<Long, STLParserNode> stlParserNodes = null;
	
	protected LinkedHashMap<Long, STLParserNodePart> stlParserNodeParts = new LinkedHashMap<Long, STLParserNodePart>();

	protected LinkedHashMap<Long, STLParserNodeRefBufferContent> stlParserNodeRefBufferContents = new LinkedHashMap<Long, STLParserNodeRefBufferContent>();
	
	protected LinkedHashMap<Long, STLParserNodeRefBufferSubthread> stlParserNodeRefBufferSubthreads = new LinkedHashMap<Long, STLParserNodeRefBufferSubthread>();
	
	protected LinkedHashMap<Long, STLParserNodeRefContext> stlParserNodeRefContexts = new LinkedHashMap<Long, STLParserNodeRefContext>();
	
	protected int totalDuration  = 0;
	
	protected int lowestLogLevel = 0;
	
	protected int stlPartDepth = 0;
	
	protected STLParserNodePart activeStlPart = null;
	
	/** 
	 * A Map containing all the parts that were started but not stopped in this tree 
	 */
	protected HashMap<Long, STLParserNodePart> notStoppedParts = new HashMap<Long, STLParserNodePart>();
	
	/**
	 * The previous valid LogLevel-String
	 */
	protected String lastValidLogLevel = "";
	
	/**
	 * The STLViewDtoParser this element is a child of.
	 */
	protected STLViewDtoParser stlViewDtoParser;
	
	protected STLViewDto stlViewDto;

	protected STLBuffer stlBuffer;

	protected STLParserNodeTextLog rootElement;
	
	protected STLParserNode parent;
	
	protected List<STLBufferLineHandlerBase<?>> stlLogBufferLineHandlers = new ArrayList<STLBufferLineHandlerBase<?>>();
	
	protected List<IsFinishedListener> isFinishedListeners = new ArrayList<>();

	/**
	 * The order here matters. The parser registers itself with stlViewDtoParser before
	 * extractInformation parses "DUR" and "LV", which throws if either value is not numeric. The
	 * line handlers are created last.
	 */
	public STLLogBufferParser(STLViewDtoParser stlViewDtoParser, STLBuffer stlBuffer, STLParserNode parent) {
		super();
		
		this.stlViewDtoParser = stlViewDtoParser;
		this.stlViewDto = stlViewDtoParser.getStlViewDto();
		this.stlBuffer = stlBuffer;
		this.parent = parent;
		
		stlViewDtoParser.setStlLogBufferParser(this);
		
		extractInformation();
		
		populateStlBufferLineHandlers();
		
	}
	
	protected void populateStlBufferLineHandlers() {
		// Handlers are tried in list order, and the first non-null result wins. Each one writes
		// into the shared map, which the matching getter returns.
		stlLogBufferLineHandlers.add(new STLLogBufferLineHandlerContent(stlViewDtoParser, this, stlParserNodeRefBufferContents));
		stlLogBufferLineHandlers.add(new STLLogBufferLineHandlerSubthread(stlViewDtoParser, this, stlParserNodeRefBufferSubthreads));
		stlLogBufferLineHandlers.add(new STLLogBufferLineHandlerContext(stlViewDtoParser, this, stlParserNodeRefContexts));
	}

	protected void extractInformation() {
		totalDuration = getTotalDuration(stlViewDto);
		lowestLogLevel = getLowestLogLevel(stlViewDto);
	}
	
	public void registerStlParserNodePart(STLParserNodePart stlParserNodePart) {
		stlParserNodeParts.put(activeStlPart.getId(), activeStlPart);
	}
	
	/**
	 * Built once on first call and then cached, so nodes registered after that call do not show
	 * up. Maps are merged in this order: parts, contents, subthreads, contexts. An id found in a
	 * later map replaces the earlier entry.
	 */
	public LinkedHashMap<Long, STLParserNode> getParserNodes() {
		if(stlParserNodes == null) {
			stlParserNodes = new LinkedHashMap<Long, STLParserNode>();
			stlParserNodes.putAll(stlParserNodeParts);
			stlParserNodes.putAll(stlParserNodeRefBufferContents);
			stlParserNodes.putAll(stlParserNodeRefBufferSubthreads);
			stlParserNodes.putAll(stlParserNodeRefContexts);
		}
		return stlParserNodes;
	}
	
	public LinkedHashMap<Long, STLParserNodePart> getParserNodeParts() {
		return stlParserNodeParts;
	}
	
	public LinkedHashMap<Long, STLParserNodeRefBufferContent> getParserNodeRefBufferContents() {
		return stlParserNodeRefBufferContents;
	}
	
	public LinkedHashMap<Long, STLParserNodeRefBufferSubthread> getParserNodeRefBufferSubthreads() {
		return stlParserNodeRefBufferSubthreads;
	}
	
	public LinkedHashMap<Long, STLParserNodeRefContext> getParserNodeRefContexts() {
		return stlParserNodeRefContexts;
	}
	
	/**
	 * Searches and returns the lowest LogLevel (Integer) in the STLDto from the stlDto contained in the given STLViewDto.
	 * 
	 * @param stlViewDto the STLViewDto to search for the lowest LogLevel.
	 * @return the lowest LogLevel found or 2147483647 if no LogLevel is found.
	 */
	protected int getLowestLogLevel(STLViewDto stlViewDto) {
		//get the LogLevel values
		String[] stlDtoLogLevels = stlViewDto.getStlDto().getMultiTag("LV");
		
		// Integer.MAX_VALUE is returned when there is no "LV" tag.
		int lowestLogLevel = Integer.MAX_VALUE;
		
		if(stlDtoLogLevels != null) {
			for(String stringLogLevel: stlDtoLogLevels) {
				int currentlogLevel = Integer.parseInt(stringLogLevel);
				if(currentlogLevel < lowestLogLevel) {
					lowestLogLevel = currentlogLevel;
				}				
			}			
		}
		return lowestLogLevel;
	}
	
	/**
	 * Reads the total duration from the STLDto contained in the given STLViewDto.
	 * @param stlViewDto the STLViewDto to get the value from
	 * @return the total duration.
	 */
	protected int getTotalDuration(STLViewDto stlViewDto) {		
		return Integer.parseInt((String) stlViewDto.getStlDto().get("DUR"));
	}

	/**
	 * Sets the RootElement for the STLParser and if a parent is given it adds the rootElement as a child to the parent.
	 * 
	 * @param rootElement
	 */
	protected void setRootElement(STLParserNodeTextLog rootElement) {
		if(rootElement == null) {
			throw new IllegalArgumentException("Given RootElement to set for the MySTLTree is NULL!");
		}
		
		this.rootElement = rootElement;
		
		if(parent != null) {
			// When a parent is given, the root is attached to it at the moment it is set.
			parent.addChild(rootElement);
		}
	}

	
	/**
	 * The main method that parses the stlBuffer and therefore builds up the STLTree for the given STLViewDTo of this STLTreeParser
	 * 
	 */
	public void parse() {
		
		// Splits on "\n" only. Trailing empty lines are dropped by String.split.
		String[] lines = stlBuffer.getBuffer().split(SYSTEM_LINE_SEPERATOR);
		
		for(String currentLine: lines) {
			parseLine(currentLine);
		}
		
		// A fallback root is set before the listeners run, so they never see a null root.
		if(this.rootElement == null) {
			setRootElement(new STLParserNodeTextLogImpl(stlViewDtoParser, "STLBuffer contained nothing parseable."));
		}
		
		handleNotStoppedParts();
		
		parsingFinished();
	}

	public STLParserNodeTextLog getRootElement() {
		return rootElement;
	}

	/**
	 * Handles those STLParts which were started but not stopped.
	 */
	protected void handleNotStoppedParts() {
		if(notStoppedParts == null) {
			throw new IllegalArgumentException("The NotStoppedParts-Map is NULL!");
		}
		
		Iterator<STLParserNodePart> iterator = notStoppedParts.values().iterator();
		while(iterator.hasNext()) {
			STLParserNodePart notStoppedStlTreePart = iterator.next();
			// For example "[1] Foo" becomes "[1] Foo (NOT STOPPED) : -1.ms".
			notStoppedStlTreePart.setText(notStoppedStlTreePart.getText() + " (NOT STOPPED) : -1.ms");
		}
		
		notStoppedParts.clear();
	}

	/**
	 * Called when the parsing process is finished.
	 * Will set the isFinished to true and call all the hanging IsFinishedListeners.
	 * 
	 * (No check if the rootElement is NULL because if then check in parse() will handle this.
	 *  If no parseable STLBuffer information was found a "dummy"-Element will be generated with an Note saying: STLBuffer contained nothing parseable.)
	 */
	protected void parsingFinished() {
		this.isFinished = true;
		handleIsFinishedListeners();
	}
	
	public void addIsFinishedListener(IsFinishedListener isFinishedListener) {
		if(isFinishedListener == null) {
			throw new IllegalArgumentException("Given IsFinishedListener to add to the MySTLTextTreeParser is NULL!");
		}
		
		if(isFinishedListeners.contains(isFinishedListener)) {
			throw new IllegalArgumentException("Given IsFinishedListener already exists within the MySTLTextTreeParser!");
		}
		
		// After parse() has finished, a new listener is called right away and never stored. Adding
		// the same listener twice is rejected.
		if(isFinished) {
			isFinishedListener.isFinished();
		} else {
			isFinishedListeners.add(isFinishedListener);
		}
	}
	
	protected void handleIsFinishedListeners() {
		// Iterates over a copy so each listener can be removed during the loop. Each listener
		// fires exactly once.
		for(IsFinishedListener currentIsFinishedListener: new ArrayList<>(isFinishedListeners)) {
			currentIsFinishedListener.isFinished();
			isFinishedListeners.remove(currentIsFinishedListener);
		}
	}
	
	/**
	 * Handles the given line and calls the corresponding handler method depending on the type of Line.
	 * 
	 * @param line the String-line to parse
	 */
	protected void parseLine(String line) {		
		// The start check comes first. A start line must end with the marker, while a stop line
		// only has to contain it.
		if(line.endsWith(STL_PART_START)) {
			startPart(line);
		} else if(line.indexOf(STL_PART_STOP) != -1) {
			stopPart(line);
		} else {
			addLogLine(line);
		}
	}
	
	/**
	 * Handles a new part that is started.
	 * 
	 * @param line
	 */
	protected void startPart(String line) {
		// Depth is raised before the part is built, so a top-level part has depth 1.
		stlPartDepth ++;
		
		STLParserNodePart parentStlPart = activeStlPart;
		activeStlPart = new STLParserNodePartImpl(stlViewDtoParser, line, stlPartDepth);
		
		registerStlParserNodePart(activeStlPart);
		
		if(parentStlPart !=null) { 
			parentStlPart.addChild(activeStlPart);
		} else {
			// The first top-level part becomes the root. Later top-level parts are added under
			// that root.
			if(rootElement == null) {
				setRootElement(activeStlPart);
			} else {
				rootElement.addChild(activeStlPart);
			}
		}
				
		// Each part stays in this map until stopPart removes it. Any part left over is marked by
		// handleNotStoppedParts.
		notStoppedParts.put(activeStlPart.getId(), activeStlPart);
	}
	
	/**
	 * Handles the stopping of a STL-Part and therefore sets the important elements of the activeStlTreePart 
	 *     (Duration, Text (Start),  ...)
	 *     
	 * @param line
	 */
	protected void stopPart(String line) {
		// A stop line is ignored when no part is active or all parts are already stopped, and the
		// depth is left unchanged.
		if((activeStlPart != null) && (stlPartDepth > 0)) {
			
			stlPartDepth --;
			
			activeStlPart.setDuration(extractPartDuration(line));
			
			activeStlPart.setPartStartDisplay(extractPartStartDisplay(line));
			
			activeStlPart.setPercentage(calculatePartPercentage(totalDuration, activeStlPart.getDuration()));
			
			// Integer.MAX_VALUE means no level was found, as in getLowestLogLevel. It is stored as
			// -1.
			if(activeStlPart.getLogLevel() == Integer.MAX_VALUE) {
				activeStlPart.setLogLevel(-1);
			}
			
			// This must run after setDuration, because the part's own time is its duration minus
			// the durations of its child parts.
			calculateAndSetPartChildrenPercentage(activeStlPart);
			
			// The own-time block "[n.ms p%]" is shown only when the own duration is above zero.
			if(activeStlPart.getPartDuration() > 0) {
				activeStlPart.setText("[" + activeStlPart.getPartDepth() +"] " +  activeStlPart.getPartStartDisplay() + " [" + createPartTime(activeStlPart.getDuration(), totalDuration) + "] [" + activeStlPart.getPartDuration() + ".ms " + (int)activeStlPart.getPartPercentage() +"%]");
			} else {
				activeStlPart.setText("[" + activeStlPart.getPartDepth() +"] " +  activeStlPart.getPartStartDisplay() + " [" + createPartTime(activeStlPart.getDuration(), totalDuration) + "]");
			} 
			
			notStoppedParts.remove(activeStlPart.getId());
			
			// Only a part parent becomes the active part. At the outermost level, activeStlPart
			// keeps pointing at the stopped root, so later lines go under it as later top-level parts do.
			STLParserNode parentStlPart = activeStlPart.getParent();
			if((parentStlPart != null) && (parentStlPart instanceof STLParserNodePart)){
				activeStlPart = (STLParserNodePart)parentStlPart;
			} 
			
		}
	}
	
	/**
	 * Extracts the duration (in ms) from the given line.
	 * 
	 * @param line to extract the duration from.
	 * @return the duration for a STL-Part found in a STL-Part-Stop-Line.
	 */
	protected int extractPartDuration(String line) {
		// For example "...STLPart.STOP:doneIn :12.ms" gives "12.ms" after the last ':', and then
		// 12. The text after the last ':' must contain a '.'.
		String partDuration = line.substring(line.lastIndexOf(':')+1);
		int milliseconds = Integer.parseInt(partDuration.substring(0, partDuration.indexOf('.')).trim());
		return milliseconds;
	}
	
	/**
	 * Extracts the information between the first "[" and "]" characters and add it as a STL-Part-Start-Display.
	 * 
	 * @param line
	 * @return
	 */
	protected String extractPartStartDisplay(String line) {
		// For example "WRITE: [Svc:run] STLPart.STOP:doneIn :5.ms" gives "Svc:run". The line must
		// contain both '[' and ']'.
		return line.substring(line.indexOf('[') + 1, line.indexOf(']'));
	}
	
	/**
	 * Calculates the percentage (in relation to the totalDuration) the part has.
	 * 
	 * @param totalDuration the total Duration used as base.
	 * @param partDuration the duration of the current part to divide through the totalDuration.
	 * @return the percentage (in relation to the totalDuration) the part has as a double value.
	 */
	protected double calculatePartPercentage(int totalDuration, int partDuration) {
		// With totalDuration 200 and partDuration 50 this gives 25.0. The value is rounded to a
		// whole number.
		return Math.round((100/(double)totalDuration)*(double)partDuration);
	}
	
	
	/**
	 * Calculates the percentage for the {@link STLParserNodePart} child elements (only child elements of type {@link STLParserNodePart}) this part contains.
	 * 
	 * @param part the part to calculate the children percentage for.
	 */
	protected void calculateAndSetPartChildrenPercentage(STLParserNodePart part) {
		List<STLParserNodePart> partChildren = part.getChildrenNodePart();
		
		int durationChildParts = 0;
		
		for(STLParserNodePart currentPartChild: partChildren) {
			durationChildParts += currentPartChild.getDuration();
		}
		
		// With no child duration, the part's own duration and percentage are left untouched.
		if(durationChildParts > 0) {
			
			int partDuration = part.getDuration();
			
			// For example, a part of 100 ms whose child parts take 30 and 20 ms has 50 ms of its
			// own. With a total of 200 ms that is 25%.
			part.setPartPercentage(Math.round((100/(double)totalDuration)*(double)(partDuration - durationChildParts)));
			
			part.setPartDuration(partDuration - durationChildParts);
		}
	}
		
	protected String createPartTime(int partDuration, int totalDuration) {		
		// For example 50 and 200 give "50.ms 25%".
		return partDuration + ".ms " + Math.round((100/(double)totalDuration)*(double)partDuration) + "%";
	}	
	
	/**
	 * Method to add the given line to the activeStlPart.
	 * 
	 * Uses the first LineHandler from the List of LineHandlers that is able to handle the line, or a plain text log element if none was able to.
	 * 
	 * @param line the line to add to the activeStlPart, part of the activeSTLPart and therefore the stlTree.
	 */
	public void addLogLine(String line) {
		
		if(line == null) {
			throw new IllegalArgumentException("Given LogLine to add to the STL-Part is NULL!");
		}
		
		String logLine = line;
		
		int i = logLine.indexOf(":");
		
		String level = "";
		
		if(i != -1) {
			
			//get the LevelDescription and value
			level = logLine.substring(0,i);
				
			int j = stlViewDtoParser.getLogLevelManager().getLogLevel(level).getInteger();
			
			// The prefix before the first ':' is stripped only when the LogLevelManager accepts it
			// as a level. Otherwise the whole line is kept as text.
			if(-1 != j) {    
				
				//Because we know that the line already starts with a LogLevel descr. and the rest of the line doesn't matter at all at this point.
				// -> don't search for anything else behind the found logLevel in the first part.
				
				lastValidLogLevel = level;
				logLine = logLine.substring(i+1).trim();
			}
		}
		
		STLParserElement handledStlParserElement = null;
		
		for(STLBufferLineHandlerBase<?> currentLineHandler: stlLogBufferLineHandlers) {
			handledStlParserElement = currentLineHandler.handleLine(logLine);
			if(handledStlParserElement != null) {
				break;
			}
		}
		
		// Lines without their own level inherit the last valid level seen in this buffer.
		int logLevelInt = stlViewDtoParser.getLogLevelManager().getLogLevel(lastValidLogLevel).getInteger();
		
		if(handledStlParserElement == null) {
			handledStlParserElement = new STLParserElementTextLogImpl(stlViewDtoParser, logLine, logLevelInt);
		}
		
		// When no part is active, the element is built but not added to the tree.
		if(activeStlPart != null) {
			activeStlPart.addChild(handledStlParserElement);
		}		
	}
	
	public static interface IsFinishedListener {

		/**
		 * A call back method that is executed once the parser it was added to has finished parsing.
		 */
		public void isFinished();
	}
}
