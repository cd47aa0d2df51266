/*
 * Shows a parsed transaction log as a scrollable tree of nested HTML divs and maps each rendered
 * element back to its render value by the "__idx" attribute. The constructor builds the render
 * hierarchy, opens the default nodes and copies the hierarchy map into valuesMap and values;
 * nothing is drawn until render is called. Rendering builds markup recursively from the first
 * value, writes it into mainContainer, and then mapDomElements attaches each indexed element to
 * its value. Browser events bubble up to the nearest indexed element and are passed to that value.
 * A reference update renders one node's subtree into the detached newChildrenContainer and swaps
 * it into the live tree.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder;

import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodePart;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefBufferSubthread;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRefContext;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementFilterable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilter;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.node.STLRenderNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchy;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.STLLogRenderHierarchyDiv;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementRenderable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeRenderable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class STLLogRendererDiv extends ScrollPanel implements STLLogRenderer {

	/**
	 * Attribute that holds a value's render id on its element; onBrowserEvent, searchElement and
	 * mapDomElements read it back to find the value.
	 */
	protected static final String ATTRIBUTE_IDX = "__idx";
	/**
	 * Holds the rendered tree and sits inside the ScrollPanel's own scrolling child div, so its
	 * content is what scrolls.
	 */
	protected DivElement mainContainer;
	/**
	 * Detached scratch div: new markup is parsed here first, then its children are moved into the
	 * live tree by replaceChildren or updateNodeReference; it is emptied at the start of
	 * updateNodeReference.
	 */
	protected Element newChildrenContainer;
	
	protected STLViewDtoParser stlViewDtoParser;
	
	/**
	 * Render id to value, in the hierarchy map's iteration order; its first entry is the one
	 * renderValues starts from, and every __idx found in the DOM must be a key here.
	 */
	protected LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> valuesMap;
	/**
	 * The same values as valuesMap, in the same order; renderLog(int) reads the render id of
	 * element 0.
	 */
	protected List<STLRenderHtmlBuilderElementRenderable> values;
	
	protected STLLogRenderHierarchyDiv stlLogRenderHierarchy;
	protected List<STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchyList;
	/**
	 * Captured once in the constructor; setValues is run again from this same map after each
	 * reference update, so valuesMap reflects the map's contents at that time.
	 */
	protected LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchyMap;
	
	/**
	 * Keyed by the parser node reference's getId(); requestReferenceUpdate stores entries and
	 * updateNodeReference reads and removes them.
	 */
	protected HashMap<Long, ReferenceUpdateFinishedCallback> referenceUpdateFinishedCallbacks;
	
	/**
	 * The order matters: the hierarchy must be created before openNodes looks up render nodes in
	 * it, and setValues copies the map only after the nodes are opened.
	 */
	public STLLogRendererDiv(STLViewDtoParser stlViewDtoParser) {
		
		this.newChildrenContainer = Document.get().createDivElement();
		this.valuesMap = new LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable>();
		this.values = new ArrayList<STLRenderHtmlBuilderElementRenderable>();
		this.referenceUpdateFinishedCallbacks = new HashMap<Long, STLLogRenderer.ReferenceUpdateFinishedCallback>();
		
		this.stlViewDtoParser = stlViewDtoParser;
	
		//div containing all children
		this.setWidth("100%");
		this.setHeight("100%");
		
		mainContainer = Document.get().createDivElement();
		
		// get the child div of the ScrollPanel
		DivElement element = getElement().getChild(0).cast();
		// the div is guaranteed to be there and will be the one that
		// shows the overflow
		element.appendChild(mainContainer);
		
		// Without sinking these, onBrowserEvent would not receive clicks or hover changes to
		// forward to the values.
		sinkEvents(Event.ONCLICK); 
		sinkEvents(Event.ONMOUSEOVER);
		sinkEvents(Event.ONMOUSEOUT);
		
		stlLogRenderHierarchy = new STLLogRenderHierarchyDiv(stlViewDtoParser, this);
		stlLogRenderHierarchy.create();
		
		stlLogRenderHierarchyList = stlLogRenderHierarchy.getHierarchyAsList();
		stlLogRenderHierarchyMap = stlLogRenderHierarchy.getHierarchy();
		
		openNodes(stlViewDtoParser);
		
		setValues(stlLogRenderHierarchyMap);
	}

	/**
	 * Skips null, so callers can pass a hierarchy lookup result straight in.
	 */
	protected void openNode(STLRenderNodeText node) {
		if(node != null) {
			node.setOpen(true);
		}
	}
	
	/**
	 * Opens the root, metadata, log and part nodes of this parser, then recurses depth-first into
	 * each child parser; stored contents, reference contexts and subthreads are left as they are.
	 */
	protected void openNodes(STLViewDtoParser stlViewDtoParser) {
		
		openNodeRoot(stlViewDtoParser);
		openNodeMetadata(stlViewDtoParser);
		openNodeLog(stlViewDtoParser);
		openNodeParts(stlViewDtoParser);
		
		for(STLViewDtoParser currentParser : stlViewDtoParser.getChildParsers()) {
			openNodes(currentParser);
		}
	}
	
	protected void openNodeRoot(STLViewDtoParser stlViewDtoParser) {
		openNode(stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getRootElement()));
	}
	protected void openNodeMetadata(STLViewDtoParser stlViewDtoParser) {
		openNode(stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getMetadataElement()));
	}
	protected void openNodeStoredContents(STLViewDtoParser stlViewDtoParser) {
		openNode(stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getStoredContentsElement()));
	}
	protected void openNodeLog(STLViewDtoParser stlViewDtoParser) {
		openNode(stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getLogElement()));
	}
	protected void openNodeParts(STLViewDtoParser stlViewDtoParser) {
		
		for(STLParserNodePart currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeParts().values()) {
			openNode(stlLogRenderHierarchy.getRenderNode(currentElement));
		}
	}
	
	protected void openNodeRefContexts(STLViewDtoParser stlViewDtoParser) {
		
		for(STLParserNodeRefContext currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeRefContexts().values()) {
			openNode(stlLogRenderHierarchy.getRenderNode(currentElement));
		}
	}
	
	protected void openNodeRefBufferSubthreads(STLViewDtoParser stlViewDtoParser) {
		
		for(STLParserNodeRefBufferSubthread currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeRefBufferSubthreads().values()) {
			openNode(stlLogRenderHierarchy.getRenderNode(currentElement));
		}
	}

	/**
	 * Starts from the first entry of valuesMap, the root in map order; renderValue's recursion
	 * emits everything below it. An empty valuesMap makes next() throw NoSuchElementException.
	 */
	protected void renderValues(SafeHtmlBuilder sb, List<STLRenderHtmlBuilderElementRenderable> values, int startIndex) throws UnsupportedOperationException {
		
		System.out.println("renderValues-startIndex " + startIndex);
		
		int length = valuesMap.size();
		int end = length;
		
		System.out.println("values-size: " + length);
		
		STLRenderHtmlBuilderElementRenderable value = valuesMap.values().iterator().next();
		
		renderValue(startIndex, sb, value);
	}
	
	/**
	 * Writes the value through its own render with its render id; a node with children is followed
	 * by a div marked nodeChildren that holds the children in list order and is hidden while the
	 * node is closed. index counts the values written: a root at 0 with two leaf children gives
	 * the children 1 and 2, and 2 is returned.
	 */
	protected int renderValue(int index, SafeHtmlBuilder sb,  STLRenderHtmlBuilderElementRenderable value) {
		
		value.render((int) value.getRenderId(), sb);
		
		if(value instanceof STLRenderHtmlBuilderNodeRenderable) {
			STLRenderHtmlBuilderNodeRenderable node = (STLRenderHtmlBuilderNodeRenderable) value;
		 
			if(node != null && node.hasRenderChildren()) {
				String styleChildeNodeShown;
				if(node.isOpen()) {
					styleChildeNodeShown = "display: inherit;";
				} else {
					styleChildeNodeShown = "display: none;";
				}
				
				sb.appendHtmlConstant("<div nodeChildren=\"nodeChildren\" style=\"" + styleChildeNodeShown + "\">");
				
				List<STLRenderElement> nodeChildren = node.getRenderChildren();
				
				for(int i = 0; i < nodeChildren.size(); i++) {
					index++;
					// Each render child must be an STLRenderHtmlBuilderElementRenderable, or this
					// cast throws ClassCastException.
					STLRenderHtmlBuilderElementRenderable currentChild = (STLRenderHtmlBuilderElementRenderable) nodeChildren.get(i);
					index = renderValue(index, sb, currentChild);
				}
				sb.appendHtmlConstant("</div>");
			}
		}
		
		return index;
	}
	
	/**
	 * Full redraw: the whole tree replaces mainContainer's content.
	 */
	protected void renderLog() {
		System.out.println("renderChildren");
		SafeHtmlBuilder sb = new SafeHtmlBuilder();

		renderValues(sb, values, 0);

		// while detached, route events of the new content to this widget only during the update
		if (!isAttached()) {
			DOM.setEventListener(getElement(), this);
		}
		mainContainer.setInnerSafeHtml(sb.toSafeHtml());
		if (!isAttached()) {
			DOM.setEventListener(getElement(), null);
		}
	}
	
	/**
	 * Builds markup for the whole tree and either replaces everything or splices it into the
	 * existing top-level children.
	 */
	protected void renderLog(int startIndex) {
		
		System.out.println("renderLog-startIndex: " + startIndex);
		
		SafeHtmlBuilder sb = new SafeHtmlBuilder();

		renderValues(sb, values, startIndex);
		
		// Index 0 replaces the whole content. The markup always holds the whole tree from the first
		// value, the root, so any other index splices it in at the root's index.
		if(startIndex == 0) {
			SpiritGwtApplicationAccess.get().log().debug("replaceAllChildren: " + startIndex);
			replaceAllChildren(sb.toSafeHtml());
		
		} else {
			SpiritGwtApplicationAccess.get().log().debug("replaceChildren: " + startIndex);
			replaceChildren(values, (int) values.get(0).getRenderId(), sb.toSafeHtml());	
		}		
	}
		
	/**
	 * Parses the markup into the scratch div, finds the live top-level element whose __idx equals
	 * start, removes every sibling after it, and then moves the new children in. The first one
	 * replaces the found element; because its later siblings are gone, toReplace then becomes null
	 * and the rest are appended.
	 */
	protected void replaceChildren(List<STLRenderHtmlBuilderElementRenderable> values, int start, SafeHtml html) {
		
		// Same temporary listener as in renderLog, set here on the scratch div while its content
		// is assigned.
		DOM.setEventListener(newChildrenContainer, this);
		newChildrenContainer.setInnerSafeHtml(html);
		DOM.setEventListener(newChildrenContainer, null);
		
		
		int childCount = mainContainer.getChildCount();
		SpiritGwtApplicationAccess.get().log().debug("replaceChildren: mainContainer.getChildCount(): " + childCount);
		Element toReplace = null;
		
		
		SpiritGwtApplicationAccess.get().log().debug("replaceChildren: startIndex || mainContainer-Children " + start + " || " + childCount);
		// Searches only when start is below the number of top-level children; for example, start 5
		// with 3 children skips the search, and all new children are appended.
		if(start < childCount) {
			
			toReplace = searchElement(mainContainer.getChildNodes(), start);
			if(toReplace != null) {
				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: toReplace-idx: " + toReplace.getAttribute(ATTRIBUTE_IDX));
			} else {
				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: toReplace-idx: not found");
			}
			
			Node nextSibling = toReplace != null ? toReplace.getNextSibling() : null;
			
			while (nextSibling != null) {
				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: removing child-idx: " + Element.as(nextSibling).getAttribute(ATTRIBUTE_IDX));
				Node currentSibling = nextSibling;
				nextSibling = currentSibling.getNextSibling();
				mainContainer.removeChild(currentSibling);
			}
		}
		
		int count = newChildrenContainer.getChildCount();
		SpiritGwtApplicationAccess.get().log().debug("replaceChildren: newChildrenContainer.getChildCount(): " + count);
		// count is read before the loop because each move takes getChild(0) out of the scratch
		// div, which shrinks it and keeps the children in order.
		for(int i = 0; i < count; i++) {
			
			
			if(toReplace == null) {
				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: appending: " + Element.as(newChildrenContainer.getChild(0)).getAttribute(ATTRIBUTE_IDX));
				mainContainer.appendChild(newChildrenContainer.getChild(0));
				
			} else {
				Element nextSibling = toReplace.getNextSiblingElement();
				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: replacing: Old || New " + toReplace.getAttribute(ATTRIBUTE_IDX) + " || " + Element.as(newChildrenContainer.getChild(0)).getAttribute(ATTRIBUTE_IDX));
				mainContainer.replaceChild(newChildrenContainer.getChild(0), toReplace);
				toReplace = nextSibling;
			}
		}
	}
	
	/**
	 * Same assignment as renderLog(), for markup that is already built.
	 */
	protected void replaceAllChildren(SafeHtml safeHtml) {
		
		if (!isAttached()) {
			DOM.setEventListener(getElement(), this);
		}
		
		mainContainer.setInnerSafeHtml(safeHtml);
		
		if (!isAttached()) {
			DOM.setEventListener(getElement(), null);
		}
	}
	
	/**
	 * Gets clicks and mouse-over and mouse-out events for the whole tree and passes each to the
	 * value under the pointer.
	 */
	@Override
	public void onBrowserEvent(Event event) {
		
		EventTarget eventTarget = event.getEventTarget();
		// Text nodes and other non-element targets can't carry __idx, so they are dropped.
		if (!Element.is(eventTarget)) {
			return;
		}
		Element target = Element.as(eventTarget);
		
		// If this isn't one of our children, ignore it.
		if (! (getElement().isOrHasChild(Element.as(eventTarget)))) {
			return;
		}
		super.onBrowserEvent(event);
		// GWT's getAttribute returns an empty string for a missing attribute, so an empty string
		// means no index; if the walk runs off the top, idxString stays empty.
		String idxString = "";
		Element cellTarget = target;
		// Walks from the target up to the nearest element with an index; a click on text inside
		// the element with __idx "12" ends at that element, and the value with key 12 gets the
		// event along with that element.
		while ((cellTarget != null) && (idxString = cellTarget.getAttribute(ATTRIBUTE_IDX)).length() == 0) {
			cellTarget = cellTarget.getParentElement();
		}

		// Ignore this event if we aren't inside a value.
		if (idxString.length() > 0) {
			long idx = Long.parseLong(idxString);
			STLRenderHtmlBuilderElementRenderable value = valuesMap.get(idx);
			if (value != null) {
				value.onBrowserEvent((int) idx, cellTarget, event, this);
			}
		}
	}
	
	/**
	 * Replaces both collections with the given map's entries, in its iteration order, so the list
	 * and the map always hold the same values.
	 */
	public void setValues(LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> values) {
		System.out.println("setValues");
		this.valuesMap.clear();
		this.valuesMap.putAll(values);
		
		this.values.clear();
		this.values.addAll(values.values());
	}
	

	/**
	 * mapDomElements must follow renderLog, because assigning new inner HTML discards the elements
	 * the values pointed to.
	 */
	@Override
	public void render(int startIndex) {
		
		System.out.println( "render-index " + startIndex);
		
		long start = System.currentTimeMillis();
		renderLog(startIndex);
		mapDomElements(mainContainer.getFirstChildElement());
		long end = System.currentTimeMillis() - start;
		SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): " + end);
	}

	/**
	 * Full render from the root, timed and logged.
	 */
	@Override
	public void render() {
		
		System.out.println("render");
		long start = System.currentTimeMillis();
		renderLog(0);
		// Both render variants refresh the DOM mapping afterwards.
		mapDomElements(mainContainer.getFirstChildElement());
		long end = System.currentTimeMillis() - start;
		SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): " + end);
	}
	
	@Override
	public void render(int start, RenderFinishedCallback callback) {
	}

	@Override
	public void render(RenderFinishedCallback callback) {
	}

	/**
	 * The panel itself is the widget to add to a layout.
	 */
	@Override
	public Widget getLog() {
		return this;
	}

	/**
	 * Delegates to the hierarchy.
	 */
	@Override
	public boolean isFinished() {
		return this.stlLogRenderHierarchy.isFinished();
	}

	@Override
	public void openLog(boolean open) {
	}

	@Override public void openNode(STLParserNodeText node, boolean open) { 
	}

	@Override public boolean isOpen() {
		return false;
	}
	
	/**
	 * A null element is ignored; otherwise the jump goes by the parser element's id.
	 */
	@Override
	public void jumpToNode(STLParserElement element) {
		
		if(element == null) { return; }
		
		jumpToNode(element.getId());
	}
	
	@Override
	public void jumpToNode(long parserElementId) {
		
		// Ancestors are opened through setOpen, which also shows their mapped child wrappers.
		// Nothing is rendered here, so the element must already have been mapped by mapDomElements.
		final STLRenderElement renderElement = stlLogRenderHierarchy.getRenderElement(parserElementId);
		
		System.out.println("jumpToNode-RenderElement: " + renderElement.getParserElement().getText() );
		
		// Opens every ancestor up to the root so that the target's wrappers are shown before its
		// position is measured.
		STLRenderNodeText parent = renderElement.getRenderParent();
		
		while(parent != null) {
			parent.setOpen(true);
			parent = parent.getRenderParent();
		}
		
		System.out.println("jumpToNode-render");

		System.out.println("jumpToNode-scrollingTo");
		// This is the element last attached by mapDomElements.
		final Element foundElement = renderElement.getDomElement();
		
		System.out.println("FoundElement: " + foundElement.getAttribute(ATTRIBUTE_IDX));
		
		int absoluteTopElement = foundElement.getAbsoluteTop();
		int absoluteTopScroll = getAbsoluteTop();
		int offsetTopElement = foundElement.getOffsetTop();
		
		System.out.println("jumpToNode-scrollingTo-absoluteTopElement: " + absoluteTopElement);
		System.out.println("jumpToNode-scrollingTo-offsetTopElement: " + offsetTopElement);
		System.out.println("jumpToNode-scrollingTo-absoluteTopScroll: " + absoluteTopScroll);
		
		// offsetTop is measured from the ScrollPanel's relatively positioned container, that is from
		// the top of the scrolled content.
		setVerticalScrollPosition(offsetTopElement);
		
		// highlight the found element briefly
		foundElement.getStyle().setBackgroundColor("lightblue");
		// The highlight is cleared 1500 ms later by a one-shot timer.
		Timer t = new Timer() {
			public void run() {
				foundElement.getStyle().clearBackgroundColor();
			}
		};
		t.schedule(1500);
		
	}
	
	/**
	 * Looks up the element by the parser element's id.
	 */
	public Element getRenderDomElement(STLParserElement parserElement) {
		
		return getRenderDomElement(Long.valueOf(parserElement.getId()));
	}
	
	/**
	 * A null id throws NullPointerException when it is unboxed; the result is whatever
	 * mapDomElements last attached to that render element.
	 */
	public Element getRenderDomElement(Long parserElementId) {
		
		return stlLogRenderHierarchy.getRenderElement(parserElementId.longValue()).getDomElement();
	}
	
	/**
	 * Binary search over sibling elements whose __idx values rise from left to right; nodes
	 * without an index are placed using the element just before them. With children [idx 0,
	 * wrapper, idx 7], searching for 7 hits the wrapper at middle 1, sees 7 > 0, moves min to 2
	 * and finds idx 7; searching for 0 goes left from the wrapper to idx 0. Null is returned when
	 * nothing matches.
	 */
	protected Element searchElement(NodeList<Node> nodes, int idToFind) {
		if (nodes == null || nodes.getLength() < 1) {
		    return null;
		}

		int min = 0;
		int max = nodes.getLength() - 1;

		while (min <= max) {
		    int middle = (min + max) / 2;
		    Element elementMiddle = Element.as(nodes.getItem(middle));

		    String middleIdx = elementMiddle.getAttribute(ATTRIBUTE_IDX);

		    // A children wrapper has no id; it ranks right after the node element before it.
		    if (middleIdx.isEmpty()) {
		        if (middle > 0 && idToFind > Integer.parseInt(Element.as(nodes.getItem(middle - 1)).getAttribute(ATTRIBUTE_IDX))) {
		            min = middle + 1;
		        } else {
		            max = middle - 1;
		        }
		        continue;
		    }

		    // Ids are parsed as int here, while onBrowserEvent and mapDomElements parse them as
		    // long.
		    int middleId = Integer.parseInt(middleIdx);

		    if (idToFind > middleId) {
		        min = middle + 1;
		    } else if (idToFind < middleId) {
		        max = middle - 1;
		    } else {
		        return elementMiddle;
		    }
		}

		return null;
	}

	/**
	 * Walks the tree and attaches each indexed element to its value without descending into it;
	 * unindexed elements, such as nodeChildren wrappers, are entered. Siblings are visited by
	 * recursion too, so the stack grows with the number of siblings as well as with the depth. An
	 * index missing from valuesMap throws NullPointerException.
	 */
	protected void mapDomElements(Element element) {

		if(element == null) {
			return;
		}

		String idxAttribute = element.getAttribute(ATTRIBUTE_IDX);

		if(! idxAttribute.isEmpty()) {
			long idx = Long.parseLong(idxAttribute);
			valuesMap.get(idx).setDomElement(element);

		} else {
			mapDomElements(element.getFirstChildElement());
		}

		mapDomElements(element.getNextSiblingElement());
	}
	
	/**
	 * Replaces the parser that filter and requestReferenceUpdate use; the hierarchy and valuesMap
	 * built from the constructor's parser are not rebuilt.
	 */
	@Override
	public void setStlViewDtoParser(STLViewDtoParser parser) {
		stlViewDtoParser = parser;
	}
	
	@Override
	public STLViewDtoParser getStlViewDtoParser() {
		return stlViewDtoParser;
	}

	/**
	 * Applies the filters in order to each filterable below the log element, stopping at the first
	 * one that filters it out. The flag is set after every filter, so with [A, B] where A keeps
	 * the element and B rejects it, the flag ends true. An empty filter list leaves every flag as
	 * it was. Nothing is rendered here.
	 */
	@Override
	public void filter(List<STLRenderFilter> filters) {
		
		long start = System.currentTimeMillis();
		
		List<STLRenderNodeText> nodes = stlLogRenderHierarchy.getLogElement().getRenderChildrenNodeAll();
		List<STLRenderElementFilterable> filterables = stlLogRenderHierarchy.getLogElement().getRenderChildrenFilterableAll();
		
		System.out.println("getRenderChildrenNodeAll(): " + nodes.size());
		System.out.println("getRenderChildrenFilterableAll(): " + filterables.size());
		
		// Debug output of every node's text.
		for(STLRenderNodeText currentElementNode : nodes) {
			System.out.println("filter-STLRenderNodeText: " + currentElementNode.getParserElement().getText());
		}
		
		for(STLRenderElementFilterable currentElementFilterable : filterables) {
			
			boolean filteredOut = false;
			for(STLRenderFilter currentFilter : filters) {
				filteredOut = currentFilter.filterOut(currentElementFilterable);
				currentElementFilterable.setFilteredOut(filteredOut);
				
				if(filteredOut) {
					break;
				}
			}
		}
		
		// Opens the default nodes again after filtering.
		openNodes(stlViewDtoParser);
		
		long end = System.currentTimeMillis() - start;
		SpiritGwtApplicationAccess.get().log().debug("Filter-Duration (ms): " + end);
	}
	
	/**
	 * Clears the filtered-out state of every filterable below the log element; it neither opens
	 * nodes nor renders.
	 */
	@Override
	public void resetFilter() {
		
		long start = System.currentTimeMillis();
		
		for(STLRenderElementFilterable currentElementFilterable : stlLogRenderHierarchy.getLogElement().getRenderChildrenFilterableAll()) {
			currentElementFilterable.resetFilteredOut();
		}
		
		long end = System.currentTimeMillis() - start;
		SpiritGwtApplicationAccess.get().log().debug("ResetFilter-Duration (ms): " + end);
	}
	
	/**
	 * A null reference is ignored entirely and its callback is never called. The callback is
	 * stored by getId(), not by the logged reference id, and a second request for the same id
	 * before the update replaces the first callback; updateNodeReference is where the stored
	 * callback is taken and answered.
	 */
	@Override
	public <R> void requestReferenceUpdate(STLParserNodeRef<R> parserNodeReference, ReferenceUpdateFinishedCallback referenceUpdateFinishedCallback) {
		
		if(parserNodeReference != null) {
			
			SpiritGwtApplicationAccess.get().log().debug(getClass().getSimpleName() + "-requestReferenceUpdate-Id: " + parserNodeReference.getReferenceId());
		
			if(referenceUpdateFinishedCallback != null) {
				referenceUpdateFinishedCallbacks.put(parserNodeReference.getId(), referenceUpdateFinishedCallback);
			}
			
			stlViewDtoParser.loadAndUpdateNodeReference(parserNodeReference);
		}
	}
	
	@Override
	public <R> void updateNodeReference(STLParserNodeRef<R> parserNodeReference) {
		
		// Empties the shared scratch div so that its first child and the one after it belong to
		// this update.
		newChildrenContainer.removeAllChildren();
		SafeHtmlBuilder sb = new SafeHtmlBuilder();
		
		// The render node is found by the reference's id, and its render id is the key in the
		// hierarchy map; a missing map entry leaves nodeRenderable null and takes the failure
		// branch.
		STLRenderHtmlBuilderNodeRenderable nodeRenderable = (STLRenderHtmlBuilderNodeRenderable) stlLogRenderHierarchy.getHierarchy().get(stlLogRenderHierarchy.getRenderNode(parserNodeReference.getId()).getRenderId());
		
		// The callback is removed before either branch, so it is answered at most once.
		ReferenceUpdateFinishedCallback callback = referenceUpdateFinishedCallbacks.remove(parserNodeReference.getId());
		
		if(nodeRenderable != null) {
			
			// index only seeds renderValue's count; the ids in the markup come from each value's
			// render id.
			int index = 0;
			renderValue(index, sb, nodeRenderable);
			
			DOM.setEventListener(newChildrenContainer, this);
			newChildrenContainer.setInnerSafeHtml(sb.toSafeHtml());
			DOM.setEventListener(newChildrenContainer, null);
			
			SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-html:");
			SpiritGwtApplicationAccess.get().log().debug(sb.toSafeHtml().asString());
			
			try {
				// Expects the scratch div to hold the node's new element followed by its children
				// wrapper. The old wrapper goes first; the new wrapper is inserted after the old
				// element while that element is still in place as the anchor, and only then is the
				// old element replaced. Any exception here is logged and passed to the callback.
				Element parentElement = nodeRenderable.getDomElement().getParentElement();
				Element oldChildrenWrapper = nodeRenderable.getDomElement().getNextSiblingElement();
				if(oldChildrenWrapper != null && oldChildrenWrapper.hasAttribute("nodeChildren")) {
					parentElement.removeChild(oldChildrenWrapper);
				}
				parentElement.insertAfter(newChildrenContainer.getFirstChild().getNextSibling(), nodeRenderable.getDomElement());
				parentElement.replaceChild(newChildrenContainer.getFirstChild(), nodeRenderable.getDomElement());
				
				// refresh the values and their DOM mapping after the replacement
				setValues(stlLogRenderHierarchyMap);
				// Rebinds the values to the new elements, starting at the parent and moving on
				// through its following siblings.
				mapDomElements(parentElement);
				
			} catch (Exception e) {
				SpiritGwtApplicationAccess.get().log().warn("updateNodeReference: DOM replacement failed for " + parserNodeReference.getId() + ": " + e.getMessage());
				if(callback != null) {
					callback.onUpdateFailed(e);
				}
				return;
			}
			
			// This runs only after a successful replacement.
			if(callback != null) {
				callback.onUpdateFinished();
			}
			
		} else {
			SpiritGwtApplicationAccess.get().log().warn("newChildrenContainer-html: No nodeRenderable found for " + parserNodeReference.getId());
			
			if(callback != null) {
				callback.onUpdateFailed(new Exception("No nodeRenderable found for " + parserNodeReference.getId()));
			}
		}
	}

	/**
	 * Returns the div hierarchy built in the constructor.
	 */
	@Override
	public STLLogRenderHierarchy<? extends STLRenderElement> getLogRenderHierarchy() {
		return this.stlLogRenderHierarchy;
	}
}
