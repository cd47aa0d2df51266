/*
 * Renders a parsed transaction log tree as nested HTML divs inside a scrolling widget, sends
 * browser events back to the rendered element under the pointer, and patches the DOM when a
 * referenced node is loaded later. The constructor builds the render hierarchy from the parser,
 * opens the default sections and copies the hierarchy map into valuesMap and values. render writes
 * SafeHtml built from the first value into mainContainer, then mapDomElements binds every element
 * carrying __idx to its value, so valuesMap must hold every rendered id first.
 * requestReferenceUpdate stores a callback under the parser node id, and updateNodeReference
 * re-renders that node, swaps its DOM, remaps and fires the callback once.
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

/**
 * <p>Renders the log hierarchy as nested divs inside a scroll panel.</p>
 */
public class STLLogRendererDivContext extends ScrollPanel implements STLLogRenderer {

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Attributes
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected static final String ATTRIBUTE_IDX = "__idx";
	// The div wrapping around all children
	protected DivElement mainContainer;
	// The container for the new children to be inserted into the log
	protected Element newChildrenContainer = Document.get().createDivElement();

	/**
	 * Parser whose tree is shown; openNodes, filter and requestReferenceUpdate read it, and
	 * setStlViewDtoParser swaps it without rebuilding the hierarchy.
	 */
	protected STLViewDtoParser stlViewDtoParser;


	// The values "mapped" by their rendering id
	protected LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> valuesMap = new LinkedHashMap<>();
	/**
	 * Holds the same renderables as valuesMap in the map's iteration order; renderLog(int) reads
	 * the render id of its first entry as the splice position.
	 */
	protected List<STLRenderHtmlBuilderElementRenderable> values = new ArrayList<>();
	/**
	 * Built once in the constructor; it maps parser elements to render nodes and owns the log
	 * element whose descendants are filtered.
	 */
	protected STLLogRenderHierarchyDiv stlLogRenderHierarchy;
	/**
	 * Snapshot of the hierarchy as a list, taken right after create().
	 */
	protected List<STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchyList;
	/**
	 * Taken once after create(); updateNodeReference passes this same map object back into
	 * setValues before remapping the DOM.
	 */
	protected LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchyMap;

	/**
	 * Entries are added by requestReferenceUpdate and removed by updateNodeReference.
	 */
	protected HashMap<Long, STLLogRenderer.ReferenceUpdateFinishedCallback> referenceUpdateFinishedCallbacks = new HashMap<>();

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////


	public STLLogRendererDivContext(STLViewDtoParser stlViewDtoParser) {
		// ScrollPanel creates its own element with an inner child, into which mainContainer is
		// placed below.
		super();

		this.stlViewDtoParser = stlViewDtoParser;

		// Takes the full size of its parent so the log scrolls inside this panel.
		setWidth("100%");
		setHeight("100%");

		// Create the main element
		mainContainer = Document.get().createDivElement();

		// Add the main element to the widget
		final DivElement span = (DivElement) (Object)getElement().getChild(0).cast();
		// The cast through Object reaches the panel's first child element; putting mainContainer
		// there keeps the rendered log inside the scrolled area and inside this widget's element
		// for event checks.
		span.appendChild(mainContainer);

		// Sink events
		sinkEvents(Event.ONCLICK);
		// Click, mouse over and mouse out are sunk so onBrowserEvent receives them and can pass
		// them to the rendered element under the pointer.
		sinkEvents(Event.ONMOUSEOVER);
		sinkEvents(Event.ONMOUSEOUT);


		// RenderElements
		stlLogRenderHierarchy = new STLLogRenderHierarchyDiv(stlViewDtoParser, this);
		// create() must run before the getters below and before openNodes, which looks up render
		// nodes in the built hierarchy.
		stlLogRenderHierarchy.create();

		stlLogRenderHierarchyList = stlLogRenderHierarchy.getHierarchyAsList();
		stlLogRenderHierarchyMap = stlLogRenderHierarchy.getHierarchy();

		// Open flags are set before any render so renderValue emits these sections' children divs
		// as visible.
		openNodes(stlViewDtoParser);

		// Fills valuesMap so event dispatch and DOM mapping can resolve ids; nothing is drawn
		// until render is called.
		setValues(stlLogRenderHierarchyMap);

	}


	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Protected methods
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void openNode(STLRenderNodeText node) {
		// A null render node, for a parser element without one, is skipped so the other sections
		// still open.
		if (node != null) node.setOpen(true);
	}

	/**
	 * Opens root, metadata, log and every part node of this parser, then recurses into each child
	 * parser so nested logs open the same sections at every depth.
	 */
	protected void openNodes(STLViewDtoParser stlViewDtoParser) {

		openNodeRoot(stlViewDtoParser);
		openNodeMetadata(stlViewDtoParser);
		openNodeLog(stlViewDtoParser);
		openNodeParts(stlViewDtoParser);

		for (STLViewDtoParser currentParser : stlViewDtoParser.getChildParsers()) {

			openNodes(currentParser);

		}

	}

	protected void openNodeRoot(STLViewDtoParser stlViewDtoParser) {

		openNode(
				stlLogRenderHierarchy.getRenderNode(
						stlViewDtoParser.getRootElement()));

	}

	protected void openNodeMetadata(STLViewDtoParser stlViewDtoParser) {

		openNode(
				stlLogRenderHierarchy.getRenderNode(
						stlViewDtoParser.getMetadataElement()));

	}

	protected void openNodeStoredContents(STLViewDtoParser stlViewDtoParser) {

		openNode(
				stlLogRenderHierarchy.getRenderNode(
						stlViewDtoParser.getStoredContentsElement()));

	}

	protected void openNodeLog(STLViewDtoParser stlViewDtoParser) {

		openNode(
				stlLogRenderHierarchy.getRenderNode(
						stlViewDtoParser.getLogElement()));

	}

	/**
	 * Opens the render node of every part in the buffer parser's part map, in that map's iteration
	 * order.
	 */
	protected void openNodeParts(STLViewDtoParser stlViewDtoParser) {

		for (STLParserNodePart currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeParts().values()) {

			openNode(
					stlLogRenderHierarchy.getRenderNode(
							currentElement));

		}

	}

	protected void openNodeRefContexts(STLViewDtoParser stlViewDtoParser) {

		for (STLParserNodeRefContext currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeRefContexts().values()) {

			openNode(
					stlLogRenderHierarchy.getRenderNode(
							currentElement));

		}

	}

	protected void openNodeRefBufferSubthreads(STLViewDtoParser stlViewDtoParser) {

		for (STLParserNodeRefBufferSubthread currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeRefBufferSubthreads().values()) {

			openNode(
					stlLogRenderHierarchy.getRenderNode(
							currentElement));

		}

	}

	/**
	 * Builds the markup from the first entry of valuesMap, the hierarchy root, passing startIndex
	 * to renderValue as its starting counter; the whole tree under that root is emitted. valuesMap
	 * must not be empty, or iterator().next() throws NoSuchElementException.
	 */
	protected void renderValues(SafeHtmlBuilder sb, List<STLRenderHtmlBuilderElementRenderable> values, int startIndex) throws UnsupportedOperationException {

		System.out.println("renderValues-startIndex " + startIndex);

		int length = valuesMap.size();

		System.out.println("values-size: " + length);

		int end = length;

		// Only the first value is rendered; its children are rendered recursively
		STLRenderHtmlBuilderElementRenderable value = valuesMap.values().iterator().next();

		renderValue(startIndex, sb, value);

	}


	/**
	 * Appends one value's markup and, for a node with children, a wrapper div holding each child
	 * rendered depth-first; the returned counter is the input plus one per descendant visited.
	 * Example: called with 0 on a node whose first child has one child and whose second child is a
	 * leaf, the first child gets 1 and returns 2, the second gets 3, so 3 is returned.
	 */
	protected int renderValue(int index, SafeHtmlBuilder sb, STLRenderHtmlBuilderElementRenderable value) {

		// The value renders with its own render id narrowed to int, not with the counter, so its
		// markup is keyed by the hierarchy id wherever rendering starts.
		value.render((int)value.getRenderId(), sb);

		if (value instanceof STLRenderHtmlBuilderNodeRenderable) {

			STLRenderHtmlBuilderNodeRenderable node = (STLRenderHtmlBuilderNodeRenderable)value;

			if (node.hasRenderChildren()) {

				String styleChildeNodeShown;

				// Closed nodes still emit their children markup, only hidden, so the children
				// exist in the DOM and only their visibility depends on isOpen at render time.
				if (node.isOpen()) styleChildeNodeShown = "display: inherit;";
				else styleChildeNodeShown = "display: none;";

				// The nodeChildren attribute marks this wrapper for updateNodeReference; the
				// wrapper has no __idx, which is why searchElement and mapDomElements treat
				// index-less elements as children containers.
				sb.appendHtmlConstant("<div nodeChildren=\"nodeChildren\" style=\"" + styleChildeNodeShown + "\">");

				final List<STLRenderElement> nodeChildren = node.getRenderChildren();

				for (int i = 0; i < nodeChildren.size(); i++) {

					index++;
					// Every child must implement the renderable type, or this cast throws
					// ClassCastException.
					STLRenderHtmlBuilderElementRenderable currentChild = (STLRenderHtmlBuilderElementRenderable) nodeChildren.get(i);

					index = renderValue(index, sb, currentChild);

				}

				sb.appendHtmlConstant("</div>");// CHILDREN END

			}

		}

		return index;
		
	}	

	/**
	 * Renders the whole tree and replaces mainContainer's content in one write; while the widget
	 * is detached, the element's listener points at this widget only for the duration of the
	 * write.
	 */
	protected void renderLog() {

		System.out.println("renderChildren");

		SafeHtmlBuilder sb = new SafeHtmlBuilder();
		renderValues(sb, values, 0);
		
		if (!isAttached()) DOM.setEventListener(getElement(), this);
		mainContainer.setInnerSafeHtml(sb.toSafeHtml());
		if (!isAttached()) DOM.setEventListener(getElement(), null);

	}

	/**
	 * A startIndex of 0 replaces mainContainer's whole content; any other value splices the new
	 * markup into the existing children through replaceChildren.
	 */
	protected void renderLog(int startIndex) {

		System.out.println("renderLog-startIndex: " + startIndex);

		SafeHtmlBuilder sb = new SafeHtmlBuilder();
		renderValues(sb, values, startIndex);
		
		if (startIndex == 0) {

			SpiritGwtApplicationAccess.get().log().debug("replaceAllChildren: "+startIndex);

			replaceAllChildren(sb.toSafeHtml());

		} else {

			SpiritGwtApplicationAccess.get().log().debug("replaceChildren: "+startIndex);

			// The markup always holds the whole tree from the first value, the root, so it is
			// spliced in at the root's index.
			replaceChildren(values, (int) values.get(0).getRenderId(), sb.toSafeHtml());

		}

	}

	/**
	 * Parses the markup into the detached container, finds the child of mainContainer whose __idx
	 * equals start, drops every sibling after it, then moves the parsed elements over. Example:
	 * children with __idx 0, 1, 2 and start 1 with three parsed elements: 2 is removed, 1 is
	 * replaced by the first new element and the other two are appended. If start is not found,
	 * every parsed element is appended.
	 */
	protected void replaceChildren(List<STLRenderHtmlBuilderElementRenderable> values, int start, SafeHtml html) {

		// Render the new children into the temporary container
		DOM.setEventListener(newChildrenContainer, this);
		// Setting inner HTML on the detached container turns the markup into DOM nodes that can
		// then be moved one by one into mainContainer.
		newChildrenContainer.setInnerSafeHtml(html);
		DOM.setEventListener(newChildrenContainer, null);

		// Remove old children not reusable
		final int childCount = mainContainer.getChildCount();

		SpiritGwtApplicationAccess.get().log().debug("replaceChildren: mainContainer.getChildCount(): "+childCount);

		Element toReplace = null;

		SpiritGwtApplicationAccess.get().log().debug("replaceChildren: startIndex || mainContainer-Children "+start+" || "+ childCount);

		// The render id is compared with the current child count; only when it is lower is a
		// matching child searched for.
		if (start < childCount) {

			// Get the first element to be replaced
			toReplace = searchElement(mainContainer.getChildNodes(), start);

			if (toReplace != null) {

				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: toReplace-idx: "+ toReplace.getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX));

			} else {

				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: toReplace-idx: not found");

			}


			// Remove all the children after the first one to be replaced
			Node nextSibling = toReplace == null ? null : toReplace.getNextSibling();

			while (nextSibling != null) {

				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: removing child-idx: "+ Element.as(nextSibling).getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX));

				Node currentSibling = nextSibling;
				nextSibling = currentSibling.getNextSibling();
				mainContainer.removeChild(currentSibling);

			}

		}

		// Append all the children
		int count = newChildrenContainer.getChildCount();

		SpiritGwtApplicationAccess.get().log().debug("replaceChildren: newChildrenContainer.getChildCount(): "+count);
		// Each step takes child 0 because moving a node out of the container shifts the rest down;
		// count is read first so the loop runs once per parsed element.
		for (int i = 0; i < count; i++) {
			if (toReplace == null) {

				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: appending: "+ Element.as(newChildrenContainer.getChild(0)).getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX));

				mainContainer.appendChild(newChildrenContainer.getChild(0));
			}
			else {
				// The next sibling is read before replacing, since toReplace leaves the DOM; after
				// the removal loop it is null, so only the first new element replaces and the rest
				// are appended.
				Element nextSibling = toReplace.getNextSiblingElement();

				SpiritGwtApplicationAccess.get().log().debug("replaceChildren: replacing: Old || New "+toReplace.getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX)+" || "+Element.as(newChildrenContainer.getChild(0)).getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX));

				mainContainer.replaceChild(newChildrenContainer.getChild(0), toReplace);
				toReplace = nextSibling;
			}
		}
		
	}	

	/**
	 * Overwrites all of mainContainer's content, with the same temporary listener binding as
	 * renderLog while detached.
	 */
	protected void replaceAllChildren(SafeHtml safeHtml) {

		if (!isAttached()) DOM.setEventListener(getElement(), this);
		mainContainer.setInnerSafeHtml(safeHtml);
		if (!isAttached()) DOM.setEventListener(getElement(), null);

	}

	/**
	 * Events whose target is not an element or lies outside this widget are dropped before
	 * ScrollPanel's own handling runs.
	 */
	@Override
	public void onBrowserEvent(Event event) {

		EventTarget eventTarget = event.getEventTarget();

		if (!Element.is(eventTarget)) return;

		Element target = Element.as(eventTarget);

		if (!getElement().isOrHasChild(Element.as(eventTarget))) return;

		super.onBrowserEvent(event);

		// Find the cell where this event occurred
		String idxString = "";
		// Climbs from the target through its parents to the nearest element with a non-empty
		// __idx; if none is found, idxString stays empty and nothing is dispatched. Example: a
		// click on a span inside the div with __idx 42 goes to value 42 with that div as
		// cellTarget.
		Element cellTarget = target;

		while (cellTarget!= null && (idxString = cellTarget.getAttribute(ATTRIBUTE_IDX)).length() == 0) cellTarget = cellTarget.getParentElement();

		if (idxString.length() > 0) {
			long idx = Long.parseLong(idxString);

			STLRenderHtmlBuilderElementRenderable value = valuesMap.get(idx);

			// Only ids present in valuesMap get the event; the id is passed narrowed to int
			// together with the element that carries it.
			if (value != null) value.onBrowserEvent((int) idx, cellTarget, event, this);

		}

	}


	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setValues(LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> values) {

		System.out.println("setValues");

		// Both collections are cleared before copying, so they mirror exactly the last map given,
		// in that map's iteration order.
		this.valuesMap.clear();
		this.valuesMap.putAll(values);

		this.values.clear();
		this.values.addAll(values.values());

	}

	/**
	 * After the markup is written, mapping from mainContainer's first child binds every render
	 * element to its new DOM element; the elapsed milliseconds for both steps are logged at debug
	 * level.
	 */
	@Override
	public void render(int startIndex) {

		System.out.println("render-index " + startIndex);

		long start = System.currentTimeMillis();

		// Redraw
		renderLog(startIndex);

		// Map the actual dom elements to their values
		mapDomElements(mainContainer.getFirstChildElement());

		long end = System.currentTimeMillis() - start;

		SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): "+end);

	}


	/**
	 * Same steps as render(0): the whole content is replaced, then remapped.
	 */
	@Override
	public void render() {

		System.out.println("render");

		long start = System.currentTimeMillis();

		// Redraw
		renderLog(0);

		// Map the actual dom elements to their values
		Element mainContainerFirst = mainContainer.getFirstChildElement();

		mapDomElements(mainContainerFirst);

		long end = System.currentTimeMillis() - start;

		SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): "+end);

	}

	/**
	 * Uses the parser element's id to find its render element and returns the DOM element last
	 * bound to it by mapDomElements.
	 */
	public Element getRenderDomElement(final STLParserElement parserElement) {

		return getRenderDomElement(
				Long.valueOf(
						parserElement.getId()));

	}

	public Element getRenderDomElement(final Long parserElementId) {

		return stlLogRenderHierarchy.getRenderElement(parserElementId.longValue()).getDomElement();

	}


	/**
	 * The widget itself is the log view.
	 */
	@Override
	public Widget getLog() {
		return this;
	}


	/**
	 * Delegates to the hierarchy's finished state.
	 */
	@Override
	public boolean isFinished() {

		return stlLogRenderHierarchy.isFinished();

	}

	// Binary search over the children by their index attribute
	protected Element searchElement(NodeList<Node> nodes, int idToFind) {

		// Assumes children are ordered by ascending __idx, each index-less children div right
		// after its node element. Example: children 0, div, 5 searching 5: middle 1 is the div,
		// its left neighbour 0 is lower so min becomes 2, then middle 2 matches.
		if (nodes == null || nodes.getLength() < 1) return null;

		int min = 0;
		int max = nodes.getLength() - 1;

		while (min <= max) {

			int middle = (min + max) / 2;

			Element elementMiddle = Element.as(nodes.getItem(middle));

			String middleIdx = elementMiddle.getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX);

			// A children div has no index; it ranks right after the node element before it
			if (middleIdx.isEmpty()) {
				// An index-less element at position 0 has no left neighbour, so the search moves
				// left; a left neighbour without __idx makes parseInt throw.
				if (middle > 0 && idToFind > Integer.parseInt(Element.as(nodes.getItem(middle - 1)).getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX))) min = middle + 1;
				else max = middle - 1;
				continue;
			}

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
	 * Walks elements depth-first: one with __idx is bound to its value and its subtree is not
	 * entered, one without is descended into, and siblings are visited by recursion. Every __idx
	 * found must exist in valuesMap, or get() returns null and setDomElement throws.
	 */
	protected void mapDomElements(Element element) {

		if (element == null) return;

		String idxAttribute = element.getAttribute(ATTRIBUTE_IDX);

		if (!idxAttribute.isEmpty()) {

			long idx = Long.parseLong(idxAttribute);
			valuesMap.get(idx).setDomElement(element);

		} else {

			mapDomElements(element.getFirstChildElement());

		}

		mapDomElements(element.getNextSiblingElement());

	}
	
	/**
	 * Replaces only the parser reference; the hierarchy built in the constructor stays as it is.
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
	 * Has no effect here; nodes are opened through openNodes and jumpToNode.
	 */
	@Override
	public void openNode(STLParserNodeText node, boolean open) {

		return;

	}

	/**
	 * Has no effect here.
	 */
	@Override
	public void openLog(boolean open) {

		return;

	}

	@Override
	public boolean isOpen() {

		return false;

	}

	/**
	 * Applies the filters in order to each filterable under the log element and stores each
	 * result; the first filter that filters it out ends the loop, so an element is hidden if any
	 * filter says so. An empty filter list leaves every flag unchanged. The default sections are
	 * then re-opened; the DOM is not re-rendered here.
	 */
	@Override
	public void filter(List<STLRenderFilter> filters) {

		long start = System.currentTimeMillis();

		List<STLRenderNodeText> nodes = stlLogRenderHierarchy.getLogElement().getRenderChildrenNodeAll();
		List<STLRenderElementFilterable> filterables = stlLogRenderHierarchy.getLogElement().getRenderChildrenFilterableAll();

		System.out.println("getRenderChildrenNodeAll(): " + nodes.size());
		System.out.println("getRenderChildrenFilterableAll(): " + filterables.size());

		for (STLRenderNodeText currentElementNode : nodes) {

			System.out.println("filter-STLRenderNodeText: " + currentElementNode.getParserElement().getText());

		}

		for (STLRenderElementFilterable currentElementFilterable : filterables) {

			boolean filteredOut = false;

			for (STLRenderFilter currentFilter : filters) {

				filteredOut = currentFilter.filterOut(currentElementFilterable);
				currentElementFilterable.setFilteredOut(filteredOut);

				if (filteredOut) break;

			}

		}

		openNodes(stlViewDtoParser);

		long end = System.currentTimeMillis() - start;

		SpiritGwtApplicationAccess.get().log().debug("Filter-Duration (ms): "+end);

	}

	/**
	 * Clears the filtered-out state of every filterable under the log element; it neither re-opens
	 * nodes nor re-renders.
	 */
	@Override
	public void resetFilter() {

		long start = System.currentTimeMillis();

		for (STLRenderElementFilterable currentElementFilterable : stlLogRenderHierarchy.getLogElement().getRenderChildrenFilterableAll()) {

			currentElementFilterable.resetFilteredOut();

		}

		long end = System.currentTimeMillis() - start;

		SpiritGwtApplicationAccess.get().log().debug("ResetFilter-Duration (ms): "+end);

	}

	/**
	 * Null is ignored; otherwise the id overload does the work.
	 */
	@Override
	public void jumpToNode(STLParserElement element) {

		if (element == null) return;

		jumpToNode(element.getId());

	}

	/**
	 * Opens each ancestor up to the root, scrolls to the element's offsetTop and highlights it;
	 * since nothing is rendered here, the element must already be bound by an earlier render or
	 * reference update.
	 */
	@Override
	public void jumpToNode(long parserElementId) {

		STLRenderElement renderElement = stlLogRenderHierarchy.getRenderElement(parserElementId);

		System.out.println("jumpToNode-RenderElement: " + renderElement.getParserElement().getText());

		STLRenderNodeText parent = renderElement.getRenderParent();

		while (parent != null) {

			// setOpen also shows the mapped children div of each ancestor. The DOM is not
			// re-rendered here.
			parent.setOpen(true);

			parent = parent.getRenderParent();

		}

		System.out.println("jumpToNode-render");

		System.out.println("jumpToNode-scrollingTo");

		Element foundElement = renderElement.getDomElement();

		System.out.println("FoundElement: " + foundElement.getAttribute(STLLogRendererDivContext.ATTRIBUTE_IDX));

		int absoluteTopElement = foundElement.getAbsoluteTop();

		int absoluteTopScroll = getAbsoluteTop();

		int offsetTopElement = foundElement.getOffsetTop();


		System.out.println("jumpToNode-scrollingTo-absoluteTopElement: " + absoluteTopElement);
		System.out.println("jumpToNode-scrollingTo-offsetTopElement: " + offsetTopElement);
		System.out.println("jumpToNode-scrollingTo-absoluteTopScroll: " + absoluteTopScroll);

		setVerticalScrollPosition(offsetTopElement);

		foundElement.getStyle().setBackgroundColor("lightblue");

		// The timer clears the highlight 1500 ms later.
		Timer t = new Timer() {
            public void run() {
            	foundElement.getStyle().clearBackgroundColor();
            }
        };

        t.schedule(1500);

	}

	/**
	 * Does nothing; the callback is not invoked.
	 */
	@Override
	public void render(int start, RenderFinishedCallback callback) {

		return;

	}


	/**
	 * Does nothing; the callback is not invoked.
	 */
	@Override
	public void render(RenderFinishedCallback callback) {

		return;

	}

	/**
	 * Null references are ignored. A callback is stored under the parser node id, not the
	 * reference id, which is only logged, and replaces one already waiting for that id; then the
	 * parser is asked to load the reference.
	 */
	@Override
	public <R> void requestReferenceUpdate(STLParserNodeRef<R> parserNodeReference, ReferenceUpdateFinishedCallback referenceUpdateFinishedCallback) {

		if (parserNodeReference == null) return;

		SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-requestReferenceUpdate-Id: " + parserNodeReference.getReferenceId());

		if (referenceUpdateFinishedCallback != null)
			referenceUpdateFinishedCallbacks.put(parserNodeReference.getId(), referenceUpdateFinishedCallback);

		stlViewDtoParser.loadAndUpdateNodeReference(parserNodeReference);

	}

	/**
	 * Re-renders the node of the given reference and replaces its old DOM elements.
	 * @param parserNodeReference
	 */
	@Override
	public <R> void updateNodeReference(STLParserNodeRef<R> parserNodeReference) {

		// The scratch container is emptied so it holds only this node's markup.
		newChildrenContainer.removeAllChildren();

		SafeHtmlBuilder sb = new SafeHtmlBuilder();

		// Finds the render node for the reference's parser id, then its renderable in the
		// hierarchy map by render id; a missing entry leads to the failure branch.
		STLRenderHtmlBuilderNodeRenderable nodeRenderable = (STLRenderHtmlBuilderNodeRenderable) stlLogRenderHierarchy.getHierarchy().get(
				stlLogRenderHierarchy.getRenderNode(
						parserNodeReference.getId()).getRenderId());

		// The waiting callback is removed up front, so it fires at most once, on success or on
		// failure.
		ReferenceUpdateFinishedCallback callback = referenceUpdateFinishedCallbacks.remove(parserNodeReference.getId());

		if (nodeRenderable != null) {

			// Render node reference
			renderValue(0, sb, nodeRenderable);
			// Parsing into the detached container gives the node element first and, when it has
			// children, its children div second.
			DOM.setEventListener(newChildrenContainer, this);
			newChildrenContainer.setInnerSafeHtml(sb.toSafeHtml());
			DOM.setEventListener(newChildrenContainer, null);
			SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-html:");
			SpiritGwtApplicationAccess.get().log().debug(sb.toSafeHtml().asString());

			try {

				// The node's current DOM element, bound by an earlier mapping, anchors the swap;
				// any exception here goes to the failure branch.
				Element parentElement = nodeRenderable.getDomElement().getParentElement();

				// The old children wrapper is removed only when the node's next sibling carries
				// the nodeChildren marker.
				Element oldChildren = nodeRenderable.getDomElement().getNextSiblingElement();
				if (oldChildren != null && oldChildren.hasAttribute("nodeChildren")) parentElement.removeChild(oldChildren);

				// The new children div is placed after the old node element first, then the old
				// node element is replaced by the new one, leaving node then div in place.
				parentElement.insertAfter(newChildrenContainer.getFirstChild().getNextSibling(), nodeRenderable.getDomElement());
				parentElement.replaceChild(newChildrenContainer.getFirstChild(), nodeRenderable.getDomElement());

				// valuesMap is refilled and the parent subtree remapped so events and later
				// lookups reach the new elements.
				setValues(stlLogRenderHierarchyMap);
				mapDomElements(parentElement);


			} catch (Exception e) {

				// The failure is logged and reported; returning here skips onUpdateFinished.
				SpiritGwtApplicationAccess.get().log().warn("updateNodeReference: DOM replacement failed for " + parserNodeReference.getId() + ": " + e.getMessage());
				if (callback != null) callback.onUpdateFailed(e);
				return;

			}

			// This runs only after a successful replacement.
			if (callback != null) callback.onUpdateFinished();

		} else {

			// With no renderable, the failure is logged and the callback gets a new exception
			// naming the id.
			SpiritGwtApplicationAccess.get().log().warn("newChildrenContainer-html: No nodeRenderable found for " + parserNodeReference.getId());

			if (callback != null) callback.onUpdateFailed(new Exception("No nodeRenderable found for " + parserNodeReference.getId()));

		}


		return;

	}

	/**
	 * Exposes the div hierarchy built in the constructor.
	 */
	@Override
	public STLLogRenderHierarchy<? extends STLRenderElement> getLogRenderHierarchy() {
		return stlLogRenderHierarchy;
	}

}
