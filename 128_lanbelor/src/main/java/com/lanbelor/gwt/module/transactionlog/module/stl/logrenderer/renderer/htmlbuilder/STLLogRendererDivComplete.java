/*
 * Shows a parsed log tree as nested HTML divs inside a scroll panel and keeps each render element
 * linked to the DOM element that displays it. The constructor builds the render hierarchy, opens
 * the root, log and part nodes of every parser recursively, and copies the hierarchy's map, keyed
 * by render id, into valuesMap and values. A render call builds markup with SafeHtmlBuilder from
 * the first value, writes it into mainContainer, and then walks the new DOM in scheduler slices,
 * attaching every element that carries __idx to its value. Browser events climb from their target
 * to the nearest __idx element and go to that value. Reference updates re-render one node in the
 * detached newChildrenContainer, splice the result into place and remap from there.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder;

import com.google.gwt.core.client.Scheduler;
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
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNode;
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
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchyBase;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.element.STLRenderHtmlBuilderElementRenderable;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node.STLRenderHtmlBuilderNodeRenderable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The ScrollPanel's own element holds an inner div, and mainContainer is placed inside it, so
 * setVerticalScrollPosition in jumpToNode moves the rendered log; getLog hands out this widget
 * itself.
 */
public class STLLogRendererDivComplete extends ScrollPanel implements STLLogRenderer {

    /**
     * Read back from the DOM as a value's render id, which is the key of valuesMap. An empty value
     * marks an element that is not a value, such as the nodeChildren wrapper div written by
     * renderValue; the walk descends into such elements and the binary search ranks them by their
     * neighbour.
     */
    protected static final String ATTRIBUTE_IDX = "__idx";

    /** The Container Element */
    protected DivElement mainContainer;

    /** The Container for a new children of the Container Element */
    protected Element newChildrenContainer = Document.get().createDivElement();

    /** The STL Parser */
    protected STLViewDtoParser stlViewDtoParser;

    /**
     * Starts true to match the constructor's openNodes(..., true). Only openLog changes it
     * afterwards; filter and the constructor open nodes without touching it.
     */
    protected boolean isOpen = true;

    // ===================================

    protected LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> valuesMap = new LinkedHashMap<>();
    /**
     * Holds the same elements as valuesMap, in the map's iteration order. renderLog(int) reads the
     * render id of its first entry as the splice position.
     */
    protected List<STLRenderHtmlBuilderElementRenderable> values = new ArrayList<>();

    /**
     * Owns the render elements; the constructor registers this renderer with it and runs create()
     * before any lookups are made.
     */
    protected STLLogRenderHierarchyBase<STLRenderHtmlBuilderNodeRenderable, STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchy;
    protected List<STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchyList;
    /**
     * Captured after create(). Both the constructor and each reference update pass it to
     * setValues, which rebuilds valuesMap and values from it.
     */
    protected LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchyMap;

    /**
     * Keyed by the parser node reference id (getId, not getReferenceId). Entries are added by
     * requestReferenceUpdate and removed just before the callback runs in finish or fail. A second
     * request for the same id replaces the earlier callback.
     */
    protected HashMap<Long, ReferenceUpdateFinishedCallback> referenceUpdateFinishedCallbacks = new HashMap<>();

    // ===================================

    /** Objects used for DOM-Mapping: Do Not put it into the mapDomElement-Method, because the Scheduler executes it asynchronously */
    protected Element elementStartSibling = null;
    /**
     * The element the incremental walk handles next; null means the walk is over. Like the other
     * mapping fields, it belongs to the whole object, so any still-scheduled command reads
     * whatever the latest mapDomElements call set.
     */
    protected Element elementCurrent = null;
    /**
     * Scratch value for the next sibling while the walk climbs out of a finished subtree.
     */
    protected Element elementSibling = null;
    /**
     * Counts elements visited in the current scheduler slice; it is reset to zero at the start of
     * a walk and after every slice.
     */
    protected int counterDomMapper = 0;
    /**
     * Slice size for the incremental walk. For example, 60 visited elements take three execute
     * calls: 25, 25, then 10, with the last call returning false.
     */
    protected int workloadPerExecution = 25;

    protected RenderFinishedCallback callbackRenderFinished = null;

    // ===================================

    public STLLogRendererDivComplete(STLLogRenderHierarchyBase<STLRenderHtmlBuilderNodeRenderable, STLRenderHtmlBuilderElementRenderable> stlLogRenderHierarchy) {
        // The parser comes from the hierarchy; setStlViewDtoParser can replace it later without
        // rebuilding the hierarchy.
        this.stlViewDtoParser = stlLogRenderHierarchy.getStlViewDtoParser();

        this.setWidth("100%");
        this.setHeight("100%");

        // Created detached and attached below so that every write of rendered markup targets this
        // div, not the scroll panel's own structure.
        mainContainer = Document.get().createDivElement();

        // getChild(0) of the ScrollPanel element is its inner container div; appending there puts
        // the log inside the scrollable area.
        DivElement mainDiv = (DivElement)getElement().getChild(0).cast();
        mainDiv.appendChild(mainContainer);
        // Only click, mouseover and mouseout are sunk, so onBrowserEvent sees just these three
        // types bubbling up from the rendered markup.
        sinkEvents(Event.ONCLICK);
        sinkEvents(Event.ONMOUSEOVER);
        sinkEvents(Event.ONMOUSEOUT);

        this.stlLogRenderHierarchy = stlLogRenderHierarchy;
        this.stlLogRenderHierarchy.addLogRenderer(this);

        // Create Render-Structure and data mapping
        this.stlLogRenderHierarchy.create();
        // Both views of the structure are read only after create() has run.
        this.stlLogRenderHierarchyList = this.stlLogRenderHierarchy.getHierarchyAsList();
        this.stlLogRenderHierarchyMap = this.stlLogRenderHierarchy.getHierarchy();

        // Opens the root, log and part nodes of this parser and of every child parser before the
        // values are filled. Nothing is rendered here; a render call must follow.
        this.openNodes(stlViewDtoParser, true);
        this.setValues(stlLogRenderHierarchyMap);
    }

    /**
     * Opens/closes the given Node, only works with a STLRenderNodeText
     * @param node
     */
    protected void openNode(STLRenderNodeText node, boolean open) {
        // Null nodes are ignored, so callers can pass a getRenderNode result straight through
        // without checking it first.
        if (node != null) {
            node.setOpen(open);
        }
    }

    /**
     * Iterates through the complete Tree and opens or closes all nodes
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodes(STLViewDtoParser stlViewDtoParser, boolean open) {
        // Only root, log and part nodes are opened; metadata, stored contents, reference contexts
        // and subthread references keep their state. See openNodeAll for a broader set.
        this.openNodeRoot(stlViewDtoParser, open);

        this.openNodeLog(stlViewDtoParser, open);

        this.openNodeParts(stlViewDtoParser, open);

        // Recurses into child parsers, so the whole nesting of parsers is covered, however deep it
        // goes.
        for (STLViewDtoParser currentParser : stlViewDtoParser.getChildParsers()) {
            this.openNodes(currentParser, open);
        }
    }

    /**
     * Opens/closes the root Node of the given StlViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeRoot(STLViewDtoParser stlViewDtoParser, boolean open) {
        this.openNode(this.stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getRootElement()), open);
    }

    /**
     * Opens/closes the Metadata Node of the given StlViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeMetadata(STLViewDtoParser stlViewDtoParser, boolean open) {
        this.openNode(this.stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getMetadataElement()), open);
    }

    /**
     * Opens/closes the StoredContent Node of the given StlViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeStoredContents(STLViewDtoParser stlViewDtoParser, boolean open) {
        this.openNode(this.stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getStoredContentsElement()), open);
    }

    /**
     * Opens/closes the Log Node of the given StlViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeLog(STLViewDtoParser stlViewDtoParser, boolean open) {
        this.openNode(this.stlLogRenderHierarchy.getRenderNode(stlViewDtoParser.getLogElement()), open);
    }

    /**
     * Opens/closes all STLParserNodePart Nodes of the given STLViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeParts(STLViewDtoParser stlViewDtoParser, boolean open) {
        // Parts live in the log buffer parser. A parser without one skips this step, while its
        // root and log nodes are still handled by openNodes.
        if (this.checkStlViewDtoParserLogBufferParserAvailability(stlViewDtoParser)) {
            for (STLParserNodePart currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeParts().values()) {
                this.openNode(this.stlLogRenderHierarchy.getRenderNode(currentElement), open);
            }
        }
    }

    /**
     * Opens/closes all STLParserNodeRefContext Nodes of the given STLViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeRefContexts(STLViewDtoParser stlViewDtoParser, boolean open) {
        if (this.checkStlViewDtoParserLogBufferParserAvailability(stlViewDtoParser)) {
            for (STLParserNodeRefContext currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeRefContexts().values()) {
                this.openNode(this.stlLogRenderHierarchy.getRenderNode(currentElement), open);
            }
        }
    }

    /**
     * Opens/closes all STLParserNodeRefBufferSubthread Nodes of the given STLViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeRefBufferSubthreads(STLViewDtoParser stlViewDtoParser, boolean open) {
        if (this.checkStlViewDtoParserLogBufferParserAvailability(stlViewDtoParser)) {
            for (STLParserNodeRefBufferSubthread currentElement : stlViewDtoParser.getStlLogBufferParser().getParserNodeRefBufferSubthreads().values()) {
                this.openNode(this.stlLogRenderHierarchy.getRenderNode(currentElement), open);
            }
        }
    }

    /**
     * Opens/closes all Nodes of the given STLViewDtoParser
     * @param stlViewDtoParser
     * @param open
     */
    protected void openNodeAll(STLViewDtoParser stlViewDtoParser, boolean open) {
        // Unlike openNodes, this also covers metadata, stored contents and every node from
        // getNodesAll by id, but it does not recurse into child parsers.
        this.openNodeRoot(stlViewDtoParser, open);
        this.openNodeMetadata(stlViewDtoParser, open);
        this.openNodeStoredContents(stlViewDtoParser, open);
        this.openNodeLog(stlViewDtoParser, open);

        for (STLParserNode currentElement : stlViewDtoParser.getNodesAll()) {
            this.openNode(this.stlLogRenderHierarchy.getRenderNode(currentElement.getId()), open);
        }
    }

    /**
     * Returns true if the given STLViewDtoParser has a defined STLLogBufferParser
     * @param stlViewDtoParser
     * @return
     */
    protected boolean checkStlViewDtoParserLogBufferParserAvailability(STLViewDtoParser stlViewDtoParser) {
        // A null parser counts as unavailable, so the openNode... helpers tolerate it without
        // throwing.
        if ((stlViewDtoParser != null)
                && (stlViewDtoParser.getStlLogBufferParser() != null)) {
            return true;
        }
        return false;
    }

    /**
     * Renders only the first entry of valuesMap in insertion order and passes startIndex as the
     * starting counter; the whole tree appears because renderValue recurses through the render
     * children. The values argument is not read. An empty valuesMap makes iterator().next() throw
     * NoSuchElementException.
     */
    protected void renderValues(SafeHtmlBuilder sb, List<STLRenderHtmlBuilderElementRenderable> values, int startIndex) throws UnsupportedOperationException {
        System.out.println("renderValues-startIndex " + startIndex);
        int length = valuesMap.size();
        int end = length;

        System.out.println("values-size: " + length);

        // The first inserted entry is taken as the root of everything that is written out.
        STLRenderHtmlBuilderElementRenderable value = valuesMap.values().iterator().next();
        renderValue(startIndex, sb, value);
    }

    /**
     * Writes the value under its own render id and, for a node that has children, wraps them in
     * one div and recurses depth first. The index is increased once per child before each
     * recursion, so the result is the start plus the number of descendants. Example: a root with
     * child A (which has child A1) and child B, starting at 0. A is entered at 1, A1 raises it to
     * 2, and A returns 2. B is entered at 3, so the root returns 3. The counter is not used as the
     * render id.
     */
    protected int renderValue(int index, SafeHtmlBuilder sb, STLRenderHtmlBuilderElementRenderable value) {
        value.render((int) value.getRenderId(), sb);

        if(value instanceof STLRenderHtmlBuilderNodeRenderable) {
            STLRenderHtmlBuilderNodeRenderable node = (STLRenderHtmlBuilderNodeRenderable) value;

            if(node.hasRenderChildren()) {
                String styleChildeNodeShown;

                // Children of closed nodes are still written out, only hidden by style, so the
                // whole subtree exists in the DOM either way and can be mapped.
                if (node.isOpen()) {
                    styleChildeNodeShown = "display: inherit;";
                } else {
                    styleChildeNodeShown = "display: none;";
                }

                // The nodeChildren attribute is the marker updateNodeReference checks with
                // hasAttribute to find and remove an old children wrapper. It has no __idx, so the
                // DOM walk descends into it instead of mapping it.
                sb.appendHtmlConstant("<div nodeChildren=\"nodeChildren\" style=\"" + styleChildeNodeShown + "\">");

                List<STLRenderElement> nodeChildren = node.getRenderChildren();

                for (int i = 0; i < nodeChildren.size(); i++) {
                    {
                        index++;

                        // Every render child is expected to be an
                        // STLRenderHtmlBuilderElementRenderable; any other type fails this cast
                        // with ClassCastException.
                        STLRenderHtmlBuilderElementRenderable currentChild = (STLRenderHtmlBuilderElementRenderable) nodeChildren.get(i);
                        index = this.renderValue(index, sb, currentChild);
                    }
                }

                sb.appendHtmlConstant("</div>");
            }

        }

        return index;
    }

    protected void renderLog() {
        System.out.println("renderChildren");
        SafeHtmlBuilder sb = new SafeHtmlBuilder();
        this.renderValues(sb, this.values, 0);

        if(!this.isAttached()) {
            DOM.setEventListener(this.getElement(), this);
        }

        this.mainContainer.setInnerSafeHtml(sb.toSafeHtml());

        if(!this.isAttached()) {
            DOM.setEventListener(this.getElement(), null);
        }
    }

    /**
     * Start index 0 replaces the whole content. The markup always holds the whole tree from the
     * first value, the root, so any other value splices it in at the root's index. No DOM mapping
     * happens here.
     */
    protected void renderLog(int startIndex) {
        System.out.println("renderLog-startIndex: " + startIndex);

        SafeHtmlBuilder sb = new SafeHtmlBuilder();
        this.renderValues(sb, this.values, startIndex);

        if (startIndex == 0) {
            SpiritGwtApplicationAccess.get().log().debug("replaceAllChildren: " + startIndex);

            this.replaceAllChildren(sb.toSafeHtml());
        } else {
            SpiritGwtApplicationAccess.get().log().debug("replaceChildren: " + startIndex);

            // The splice position is the render id of the first value, not startIndex itself.
            this.replaceChildren(this.values, (int) this.values.get(0).getRenderId(), sb.toSafeHtml());
        }
    }

    /**
     * Parses the markup into the detached staging div, then finds the top-level child of
     * mainContainer whose __idx equals start and removes everything after it. The first staged
     * node replaces the found element; because its following siblings are already gone, toReplace
     * becomes null and the remaining staged nodes are appended. If start is not below the child
     * count or no match is found, every staged node is appended after the existing children.
     * Example: children idx 0 and a wrapper, start 0: the wrapper is removed, idx 0 is replaced
     * and the new wrapper is appended.
     */
    protected void replaceChildren(List<STLRenderHtmlBuilderElementRenderable> values, int start, SafeHtml html) {

        DOM.setEventListener(this.newChildrenContainer, this);
        newChildrenContainer.setInnerSafeHtml(html);
        DOM.setEventListener(this.newChildrenContainer, null);

        int childCount = this.mainContainer.getChildCount();

        SpiritGwtApplicationAccess.get().log().debug("replaceChildren: mainContainer.getChildCount(): " + childCount);

        Element toReplace = null;

        SpiritGwtApplicationAccess.get().log().debug("replaceChildren: startIndex || mainContainer-Children " + start + " || " + childCount);

        // Compares a render id with the number of top-level children; only when it is smaller is a
        // search run and trailing content removed.
        if (start < childCount) {
            toReplace = this.searchElement(this.mainContainer.getChildNodes(), start);

            if (toReplace != null) {
                SpiritGwtApplicationAccess.get().log().debug("replaceChildren: toReplace-idx: " + toReplace.getAttribute(ATTRIBUTE_IDX));
            }else{
                SpiritGwtApplicationAccess.get().log().debug("replaceChildren: toReplace-idx: not found");
            }

            // Remove possible remaining elements
            Node nextSibling = (toReplace != null) ? toReplace.getNextSibling() : null;

            while (nextSibling != null) {
                SpiritGwtApplicationAccess.get().log().debug("replaceChildren: removing child-idx: " + Element.as(nextSibling).getAttribute(ATTRIBUTE_IDX));

                Node currentSibling = nextSibling;
                nextSibling = currentSibling.getNextSibling();
                this.mainContainer.removeChild(currentSibling);
            }
        }

        // The count is taken before the loop because each move takes a node out of the staging
        // div, which is also why getChild(0) is used on every pass.
        int count = newChildrenContainer.getChildCount();

        SpiritGwtApplicationAccess.get().log().debug("replaceChildren: newChildrenContainer.getChildCount(): " + count);

        for (int i = 0; i < count; i++) {
            if (toReplace == null) {
                // Append remaining ones
                SpiritGwtApplicationAccess.get().log().debug("replaceChildren: appending: " + Element.as(newChildrenContainer.getChild(0)).getAttribute(ATTRIBUTE_IDX));

                this.mainContainer.appendChild(newChildrenContainer.getChild(0));
            } else {
                // Read before replaceChild, because the replaced element is detached afterwards
                // and no longer has siblings in mainContainer.
                Element nextSibling = toReplace.getNextSiblingElement();

                // Replace current Child with new one from Newchildcontainer
                SpiritGwtApplicationAccess.get().log().debug(
                        "replaceChildren: replacing: Old || New "
                                + toReplace.getAttribute(ATTRIBUTE_IDX)
                                + " || "
                                + Element.as(newChildrenContainer.getChild(0)).getAttribute(ATTRIBUTE_IDX));

                this.mainContainer.replaceChild(newChildrenContainer.getChild(0), toReplace);

                toReplace = nextSibling;
            }
        }

    }

    /**
     * Replaces the whole content of mainContainer. While the widget is detached, its element gets
     * this widget as event listener only for the duration of the write and is cleared afterwards;
     * an attached widget already has one through GWT's attach handling.
     */
    protected void replaceAllChildren(SafeHtml safeHtml) {
        if(!this.isAttached()) {
            DOM.setEventListener(this.getElement(), this);
        }

        this.mainContainer.setInnerSafeHtml(safeHtml);

        if(!this.isAttached()) {
            DOM.setEventListener(this.getElement(), null);
        }
    }

    @Override
    public void onBrowserEvent(Event event) {
        EventTarget eventTarget = event.getEventTarget();

        // Event targets that are not elements are ignored before any cast is tried.
        if (!Element.is(eventTarget)) {
            return;
        }

        Element target = Element.as(eventTarget);

        // Only events from inside this widget are handled; super keeps the ScrollPanel's own
        // handling before the log-specific dispatch.
        if (getElement().isOrHasChild(Element.as(eventTarget))) {
            super.onBrowserEvent(event);

            String idxString = "";
            Element cellTarget;
            // Empty-bodied loop that climbs from the target through its ancestors to the first
            // element with a non-empty __idx. Example: a click on a span inside an element with
            // __idx 12 ends with cellTarget at that element and idxString "12". If no ancestor has
            // one, idxString stays empty and cellTarget ends as null.
            for (cellTarget = target; cellTarget != null
                    && (idxString = cellTarget.getAttribute(ATTRIBUTE_IDX)).length() == 0; cellTarget = cellTarget
                    .getParentElement()) {
            }

            if (idxString.length() > 0) {
                long idx = Long.parseLong(idxString);

                // Ids without a value in valuesMap are ignored. The value receives the element
                // that carries the index, not the raw target, together with this renderer.
                STLRenderHtmlBuilderElementRenderable value = this.valuesMap.get(idx);
                if (value != null) {
                    value.onBrowserEvent((int) idx, cellTarget, event, this);
                }
            }
        }
    }

    /**
     * Clears both collections and refills them from the same map in its iteration order, so
     * values.get(0) becomes the map's first inserted entry.
     */
    public void setValues(LinkedHashMap<Long, STLRenderHtmlBuilderElementRenderable> values) {
        System.out.println("setValues");
        this.valuesMap.clear();
        this.valuesMap.putAll(values);

        this.values.clear();
        this.values.addAll(values.values());
    }

    @Override
    public void render(int startIndex) {
        System.out.println("render-index " + startIndex);

        long start = System.currentTimeMillis();
        this.renderLog(startIndex);

        // Map the created DOM Elements after the rendering
        this.mapDomElements(mainContainer.getFirstChildElement());
        long end = System.currentTimeMillis() - start;

        SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): " + end);
    }

    @Override
    public void render(int start, RenderFinishedCallback callbackRenderFinished) {
        System.out.println("render");

        long startTime = System.currentTimeMillis();
        this.renderLog(start);

        // Map the created DOM Elements after the rendering
        this.mapDomElements(mainContainer.getFirstChildElement(), callbackRenderFinished);

        long endTime = System.currentTimeMillis() - startTime;

        SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): " + endTime);
    }

    protected void finishedRender() {

    }

    @Override
    public void render(RenderFinishedCallback callbackRenderFinished) {
        System.out.println("render");

        long start = System.currentTimeMillis();
        this.renderLog(0);

        // Map the created DOM Elements after the rendering
        this.mapDomElements(mainContainer.getFirstChildElement(), callbackRenderFinished);

        long end = System.currentTimeMillis() - start;

        SpiritGwtApplicationAccess.get().log().debug("Render-Duration (ms): " + end);
    }

    @Override
    public void render() {
        // The cast picks the callback overload over render(int); a null callback just skips the
        // notification after mapping.
        this.render((RenderFinishedCallback) null);
    }

    @Override
    public Widget getLog() {
        return this;
    }

    @Override
    public boolean isFinished() {
        return this.stlLogRenderHierarchy.isFinished();
    }

    @Override
    public void jumpToNode(STLParserElement element) {
        // A null element does nothing; otherwise the lookup goes by its parser id.
        if (element == null) {
            return;
        }

        this.jumpToNode(element.getId());
    }

    @Override
    public void jumpToNode(long parserElementId) {
        // Sets the open flag on every ancestor, but no render call follows here. Scrolling uses
        // the DOM element recorded by the last finished mapping, so the target must already be
        // mapped, or getDomElement returns nothing usable.
        STLRenderElement renderElement = this.stlLogRenderHierarchy.getRenderElement(parserElementId);

        System.out.println("jumpToNode-RenderElement: " + renderElement.getParserElement().getText());

        STLRenderNodeText parent = renderElement.getRenderParent();

        // Open all Parents
        while (parent != null) {
            parent.setOpen(true);
            parent = parent.getRenderParent();
        }

        System.out.println("jumpToNode-render");

        System.out.println("jumpToNode-scrollingTo");

        Element foundElement = renderElement.getDomElement();

        System.out.println("FoundElement: " + foundElement.getAttribute(ATTRIBUTE_IDX));

        int absoluteTopElement = foundElement.getAbsoluteTop();
        int absoluteTopScroll = this.getAbsoluteTop();
        int offsetTopElement = foundElement.getOffsetTop();

        System.out.println("jumpToNode-scrollingTo-absoluteTopElement: " + absoluteTopElement);
        System.out.println("jumpToNode-scrollingTo-offsetTopElement: " + offsetTopElement);
        System.out.println("jumpToNode-scrollingTo-absoluteTopScroll: " + absoluteTopScroll);

        // The offsetTop of the element is used as the scroll position; the absolute positions are
        // only printed.
        this.setVerticalScrollPosition(offsetTopElement);

        // Highlight the node for a short time
        foundElement.getStyle().setBackgroundColor("lightblue");
        Timer t = new Timer() {

            @Override
            public void run() {
                foundElement.getStyle().clearBackgroundColor();
            }
        };
        t.schedule(1500);
    }

    public Element getRenderDomElement(STLParserElement parserElement) {
        // A null parserElement fails here; the id must also resolve to a render element that has
        // already been mapped.
        return getRenderDomElement(parserElement.getId());
    }

    public Element getRenderDomElement(Long parserElementId) {
        return this.stlLogRenderHierarchy.getRenderElement(parserElementId).getDomElement();
    }

    /**
     * Binary search over the nodes by their numeric __idx. Every node must be an element whose
     * __idx parses as an int, in ascending order, or a children wrapper without __idx, which ranks
     * right after the element before it. Example: idx 0, 3,
     * 5, 9 and idToFind 5: middle 1 holds 3, so min becomes 2; middle 2 holds 5 and is returned.
     * Returns null when the list is null, empty or lacks the id.
     */
    protected Element searchElement(NodeList<Node> nodes, int idToFind) {
        if(nodes == null || nodes.getLength() < 1) {
            return null;
        }else{
            // Use binary search to get faster results
            int min = 0;
            int max = nodes.getLength() - 1;

            while(min <= max) {
                int middle = (min + max) / 2;
                Element elementMiddle = Element.as(nodes.getItem(middle));

                String middleIdx = elementMiddle.getAttribute(ATTRIBUTE_IDX);

                if(middleIdx.isEmpty()) {
                    // A wrapper without __idx is ranked by the node before it. Example: nodes idx
                    // 0, a wrapper and idx 7, searching 7: middle 1 is the wrapper, the previous
                    // node holds 0, 7 > 0, so min becomes 2, and middle 2 holds 7. A wrapper at
                    // position 0 always sends the search left.
                    if(middle > 0 && idToFind > Integer.parseInt(Element.as(nodes.getItem(middle - 1)).getAttribute(ATTRIBUTE_IDX))) {
                        min = middle + 1;
                    }else{
                        max = middle - 1;
                    }
                    continue;
                }

                int middleId = Integer.parseInt(middleIdx);

                if(idToFind > middleId) {
                    min = middle + 1;
                }else if(idToFind < middleId) {
                    max = middle - 1;
                }else{
                    return elementMiddle;
                }
            }
        }

        return null;
    }

    protected void mapDomElements(Element elementStart) {
        this.mapDomElements(elementStart, null);
    }

    /**
     * A null start returns at once, so the callback is never called. Otherwise the shared fields
     * are reset and a RepeatingCommand is scheduled that the scheduler calls again as long as it
     * returns true. An element with __idx is mapped and its subtree skipped; one without __idx is
     * entered at its first child element. After a mapped element the walk moves to its next
     * sibling, or climbs until an ancestor has one, stopping at the start element or its original
     * next sibling.
     */
    protected void mapDomElements(Element elementStart, final RenderFinishedCallback callbackRenderFinished) {
        if(elementStart == null) {
            return;
        }

        // Reset the DOM Objects, just to be sure
        elementStartSibling = null;
        elementCurrent = null;
        elementSibling = null;
        counterDomMapper = 0;

        // The start's original next sibling is remembered because, after a partial render, the
        // climb must stop there instead of walking on into older content.
        elementStartSibling = elementStart.getNextSiblingElement();

        elementCurrent = elementStart;
        elementSibling = null;

        Scheduler.get().scheduleIncremental(new Scheduler.RepeatingCommand() {
            public boolean execute() {
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: scheduleIncremental execute START");

                boolean continueExecution = false;

                // Map at most workloadPerExecution elements per execution to keep the browser responsive
                while((elementCurrent != null) && (counterDomMapper < workloadPerExecution)) {
                    if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
                        printLogText(elementCurrent);

                        if (elementStart.equals(elementCurrent)) {
                            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: FIRST is START-ELEMENT!");
                        }

                        if (elementCurrent.equals(elementStartSibling)) {
                            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current is START-SIBLING-ELEMENT!");
                        }
                    }

                    // mapElement returning false means this element is not a value, so the walk
                    // goes down into it instead of across.
                    if(!mapElement(elementCurrent)) {
                        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Map FirstChild");
                        elementCurrent = elementCurrent.getFirstChildElement();
                    }else{
                        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Map next Sibling");

                        elementSibling = elementCurrent.getNextSiblingElement();

                        while(elementSibling == null) {
                            elementCurrent = elementCurrent.getParentElement();

                            // Check for most outer Element
                            if ((elementCurrent != null)
                                    && !elementStart.equals(elementCurrent)
                                    && !elementCurrent.equals(elementStartSibling)) {
                                elementSibling = elementCurrent.getNextSiblingElement();
                            } else {
                                break;
                            }
                        }

                        elementCurrent = elementSibling;

                        if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
                            if (elementStart.equals(elementCurrent)) {
                                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current is START-ELEMENT!");
                            }
                            if (elementCurrent != null && elementCurrent.equals(elementStartSibling)) {
                                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current is START-SIBLING-ELEMENT!");
                            }

                            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current-ELEMENT!");
                            printLogTextElement(elementCurrent);
                        }
                    }

                    counterDomMapper++;
                    SpiritGwtApplicationAccess.get().log().debug("mapDomElement: counterDomMapper: " + counterDomMapper);
                }

                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Stopped at counterDomMapper: " + counterDomMapper);
                // The counter is reset so the next slice again gets the full workload.
                counterDomMapper = 0;

                if (elementCurrent == null) {
                    SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Stopped Element is NULL");

                    // The callback is deferred with scheduleEntry instead of being called inside
                    // the repeating command, so it runs after this command has returned false.
                    Scheduler.get().scheduleEntry(new Scheduler.ScheduledCommand() {
                        public void execute() {
                            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Call Callback");

                            if (callbackRenderFinished != null) {
                                callbackRenderFinished.finished(STLLogRendererDivComplete.this);
                            }
                        }
                    });

                    continueExecution = false;
                } else {
                    if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
                        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Stopped at Element");
                        printLogTextElement(elementCurrent);
                    }

                    // Returning true asks the scheduler to call execute again, resuming from
                    // elementCurrent.
                    continueExecution = true;
                }

                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: scheduleIncremental execute END");

                return continueExecution;
            }
        });
    }

    protected void mapDomElementsORG(Element elementStart) {
        if(elementStart == null) {
            return;
        }

        Element elementStartSibling = elementStart.getNextSiblingElement();

        Element elementCurrent = elementStart;
        Element elementSibling = null;

        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: START-ELEMENT!");
        printLogTextElement(elementStart);
        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: START-SIBLING-ELEMENT!");
        printLogTextElement(elementStartSibling);

        while((elementCurrent != null)) {
            printLogText(elementCurrent);

            if(elementStart.equals(elementCurrent)) {
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: FIRST is START-ELEMENT!");
            }

            if(elementCurrent.equals(elementStartSibling)) {
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current is START-SIBLING-ELEMENT!");
            }

            if(!mapElement(elementCurrent)) {
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Map FirstChild");
                elementCurrent = elementCurrent.getFirstChildElement();
            }else{
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Map next Sibling");
                elementSibling = elementCurrent.getNextSiblingElement();

                while(elementSibling == null) {
                    elementCurrent = elementCurrent.getParentElement();

                    // Check for most outer Element
                    if((elementCurrent == null)
                            || elementStart.equals(elementCurrent)
                            || elementCurrent.equals(elementStartSibling)) {
                        break;
                    }else{
                        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: WHILE");
                        printLogText(elementCurrent);
                    }

                    if(elementStart.equals(elementCurrent)) {
                        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: WHILE Current is START-ELEMENT!");
                    }

                    elementSibling = elementCurrent.getNextSiblingElement();
                }

                if(elementStart.equals(elementCurrent)) {
                    SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current is START-ELEMENT!");
                }

                if(elementCurrent.equals(elementStartSibling)) {
                    SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current is START-SIBLING-ELEMENT!");
                }

                elementCurrent = elementSibling;
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Current-ELEMENT!");
                printLogTextElement(elementCurrent);
            }
        }
    }

    /**
     * Debug only: it logs the parser text for an element's __idx, or a note when no value has that
     * id; elements without __idx log nothing.
     */
    protected void printLogText(Element element) {
        if(element == null) {
            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: PrintElementText: NULL");
            return;
        }

        String idxAttribute = element.getAttribute(ATTRIBUTE_IDX);
        if(!idxAttribute.isEmpty()) {
            long idx = Long.parseLong(idxAttribute);

            STLRenderHtmlBuilderElementRenderable myElement = this.valuesMap.get(idx);

            if(myElement != null) {
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: PrintElementText '" + idxAttribute + "': " + myElement.getParserElement().getText());
            }else{
                SpiritGwtApplicationAccess.get().log().debug("mapDomElement: PrintElementText '" + idxAttribute + "': No element found!");
            }
        }
    }

    protected void printLogTextElement(Element element) {
        if(element == null) {
            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: printLogTextSpan: NULL");
            return;
        }

        String idxAttribute = element.getAttribute(ATTRIBUTE_IDX);
        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: printLogTextSpan: IDX: '" + idxAttribute + "'");
    }

    /**
     * Do the actual mapping for the given element
     * @param element
     * @return true if the element has an index and was mapped
     */
    protected boolean mapElement(Element element) {
        // Every non-empty __idx must parse as a long and be a key of valuesMap; otherwise
        // parseLong or the lookup throws and the current walk stops.
        boolean mapped = false;

        String idxAttribute = element.getAttribute(ATTRIBUTE_IDX);
        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Element has idx: " + idxAttribute);

        if(!idxAttribute.isEmpty()) {
            long idx = Long.parseLong(idxAttribute);
            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Has a IDX -> mapping it");

            this.valuesMap.get(idx).setDomElement(element);

            mapped = true;
        }else{
            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Has no IDX -> do nothing");
        }

        return mapped;
    }

    protected void mapDomElementsOLD(Element element) {
        if(element == null) {
            return;
        }

        String idxAttribute = element.getAttribute(ATTRIBUTE_IDX);
        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Element has idx: " + idxAttribute);

        if(!idxAttribute.isEmpty()) {
            long idx = Long.parseLong(idxAttribute);
            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Has a IDX -> mapping it");

            this.valuesMap.get(idx).setDomElement(element);
        }else{
            SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Has no IDX -> start to map its children");

            this.mapDomElementsOLD(element.getFirstChildElement());
        }

        SpiritGwtApplicationAccess.get().log().debug("mapDomElement: Continue the mapping with the elements sibling");

        this.mapDomElementsOLD(element.getNextSiblingElement());
    }

    @Override
    public void setStlViewDtoParser(STLViewDtoParser parser) {
        // Replaces the parser that openLog, filter and requestReferenceUpdate use; the hierarchy
        // and the rendered markup stay as they are.
        this.stlViewDtoParser = parser;
    }

    @Override
    public STLViewDtoParser getStlViewDtoParser() {
        return this.stlViewDtoParser;
    }

    @Override
    public void filter(List<STLRenderFilter> filters) {
        long start = System.currentTimeMillis();

        List<STLRenderNodeText> nodes = this.stlLogRenderHierarchy.getLogElement().getRenderChildrenNodeAll();
        List<STLRenderElementFilterable> filterables = this.stlLogRenderHierarchy.getLogElement().getRenderChildrenFilterableAll();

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

                if (filteredOut) {
                    break;
                }
            }
        }

        // Open all nodes if the filter was applied
        this.openNodes(this.stlViewDtoParser, true);

        long end = System.currentTimeMillis() - start;

        SpiritGwtApplicationAccess.get().log().debug("Filter-Duration (ms): " + end);
    }

    @Override
    public void resetFilter() {
        long start = System.currentTimeMillis();

        for (STLRenderElementFilterable currentElementFilterable : this.stlLogRenderHierarchy.getLogElement().getRenderChildrenFilterableAll()) {
            currentElementFilterable.resetFilteredOut();
        }

        long end = System.currentTimeMillis() - start;

        SpiritGwtApplicationAccess.get().log().debug("ResetFilter-Duration (ms): " + end);
    }

    @Override
    public <R> void requestReferenceUpdate(STLParserNodeRef<R> parserNodeReference, ReferenceUpdateFinishedCallback referenceUpdateFinishedCallback) {
        if (parserNodeReference != null) {
            SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-requestReferenceUpdate-Id: " + parserNodeReference.getReferenceId());

            if (referenceUpdateFinishedCallback != null) {
                SpiritGwtApplicationAccess.get().log().debug(this.getClass().getSimpleName() + "-requestReferenceUpdate: Adding given ReferenceUpdateFinishedCallback");

                this.referenceUpdateFinishedCallbacks.put(parserNodeReference.getId(), referenceUpdateFinishedCallback);
            }
            this.stlViewDtoParser.loadAndUpdateNodeReference(parserNodeReference);
        }
    }

    @Override
    public <R> void updateNodeReference(STLParserNodeRef<R> parserNodeReference) {
        this.newChildrenContainer.removeAllChildren();

        SafeHtmlBuilder sb = new SafeHtmlBuilder();

        STLRenderHtmlBuilderNodeRenderable renderElement = (STLRenderHtmlBuilderNodeRenderable) this.stlLogRenderHierarchy.getHierarchy().get(this.stlLogRenderHierarchy.getRenderNode(parserNodeReference.getId()).getRenderId());
        STLLogRenderer.ReferenceUpdateFinishedCallback callback = this.referenceUpdateFinishedCallbacks.get(parserNodeReference.getId());

        if (SpiritGwtApplicationAccess.get().log().isDebugEnabled()) {
            SpiritGwtApplicationAccess.get().log().debug("STLLogRendererDivComplete-updateNodeReference: Found Callback for STLParserNodeRef " + parserNodeReference.getId());
        }

        if (renderElement != null) {
            SpiritGwtApplicationAccess.get().log().debug("STLLogRendererDivComplete-updateNodeReference: NodeRenderable found for STLParserNodeRef " + parserNodeReference.getId());

            // The index passed is irrelevant here, since only the markup is used and render ids
            // come from the values themselves.
            this.renderValue(0, sb, renderElement);

            // Render newChildren in a temporary container
            DOM.setEventListener(this.newChildrenContainer, this);

            this.newChildrenContainer.setInnerSafeHtml(sb.toSafeHtml());

            DOM.setEventListener(this.newChildrenContainer, null);

            SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-html:");
            SpiritGwtApplicationAccess.get().log().debug(sb.toSafeHtml().asString());

            try {
                Element nodeElement = renderElement.getDomElement();

                Element parentElement = nodeElement.getParentElement();

                if(parentElement == null) {
                    SpiritGwtApplicationAccess.get().log().warn("Node '" + renderElement.getParserElement().getText()+ "' has no ParentElement -> skipping it");

                    this.finishReferenceUpdateFinishedCallback(parserNodeReference, callback);
                } else {
                    // The old wrapper is recognised by its nodeChildren attribute, so a following
                    // sibling that is another node element is never removed.
                    Element oldChildrenWrapper = nodeElement.getNextSiblingElement();
                    if (oldChildrenWrapper != null && oldChildrenWrapper.hasAttribute("nodeChildren")) {
                        parentElement.removeChild(oldChildrenWrapper);
                    }

                    // Saved before any move, because the staging div's first child changes once
                    // nodes leave it; this saved node becomes the start of the new mapping.
                    Node firstChildNode = this.newChildrenContainer.getFirstChild();

                    SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-getFirstChild: " +  this.newChildrenContainer.getFirstChild());

                    if ((this.newChildrenContainer.getFirstChild() == null)
                            && (this.newChildrenContainer.getFirstChild().getNextSibling() == null)) {
                        SpiritGwtApplicationAccess.get().log().warn("There was a problem updating and parsing the node '"  + renderElement.getParserElement().getText() + "' -> skipping it");
                    } else {
                        if ((this.newChildrenContainer.getFirstChild() != null)
                                && (this.newChildrenContainer.getFirstChild().getNextSibling() != null)) {
                            SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-getFirstChild-getNodeName: " +this.newChildrenContainer.getFirstChild().getNodeName());
                            SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-getFirstChild-getNextSibling: " +this.newChildrenContainer.getFirstChild().getNextSibling());
                            SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-getFirstChild-getNextSibling-getNodeName: " +this.newChildrenContainer.getFirstChild().getNextSibling().getNodeName());

                            // It is important to insert here the Next sibling first and then use the first child to update
                            // the HTML given
                            parentElement.insertAfter(this.newChildrenContainer.getFirstChild().getNextSibling(), nodeElement);
                            parentElement.replaceChild(this.newChildrenContainer.getFirstChild(), nodeElement);

                        } else if (this.newChildrenContainer.getFirstChild() != null) {
                            SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-getFirstChild-getNodeName: " + this.newChildrenContainer.getFirstChild().getNodeName());
                            SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer-getFirstChild-getNextSibling: " + this.newChildrenContainer.getFirstChild().getNextSibling());

                            parentElement.replaceChild(this.newChildrenContainer.getFirstChild(), nodeElement);
                        }

                        // Set DOM-Values again with prefilled LinkedHashMap
                        this.setValues(this.stlLogRenderHierarchyMap);

                        SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer: Parent-Element");
                        printLogTextElement(parentElement);

                        SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer: Render-Element");
                        printLogTextElement(nodeElement);

                        SpiritGwtApplicationAccess.get().log().debug("newChildrenContainer: FirstChild-Element");
                        printLogTextElement((Element)firstChildNode);

                        this.mapDomElements((Element) firstChildNode);

                        this.mapDomElements((Element) firstChildNode,
                                new STLLogRenderer.RenderFinishedCallback() {
                                    @Override
                                    public void finished(STLLogRenderer stlRenderer) {
                                        SpiritGwtApplicationAccess.get().log().debug("STLLogRendererDivComplete-updateNodeReference: mapDomElements calls onFinished for " + parserNodeReference.getId());

                                        finishReferenceUpdateFinishedCallback(parserNodeReference, callback);
                                    }

                                    @Override
                                    public void failed(Throwable caught) {
                                        failReferenceUpdateFinishedCallback(parserNodeReference, callback, caught);
                                    }
                                });
                    }
                }
            }catch(Exception e) {
                this.failReferenceUpdateFinishedCallback(parserNodeReference, callback, e);
            }
        } else {
            SpiritGwtApplicationAccess.get().log().warn("newChildrenContainer-html: No NodeRenderable found for STLParserNodeRef " + parserNodeReference.getId());

            // Reports a failure with a new Exception naming the reference id, which also removes
            // the stored callback.
            this.failReferenceUpdateFinishedCallback(parserNodeReference, callback, new Exception("No nodeRenderable found for " + parserNodeReference.getId()));
        }
    }

    @Override
    public STLLogRenderHierarchy<? extends STLRenderElement> getLogRenderHierarchy() {
        return this.stlLogRenderHierarchy;
    }

    @Override
    public void openNode(STLParserNodeText node, boolean open) {
        // Maps the parser node to its render node first; a node without a render node is ignored
        // by openNode.
        this.openNode(this.stlLogRenderHierarchy.getRenderNode(node), open);
    }

    @Override
    public void openLog(boolean open) {
        // Opens or closes root, log and part nodes of every parser, then records the state for
        // isOpen.
        this.openNodes(this.stlViewDtoParser, open);

        // Set isOpen Flag
        this.isOpen = open;
    }

    @Override
    public boolean isOpen() {
        return this.isOpen;
    }

    protected void removeReferenceUpdateFinishedCallback(long id) {
        this.referenceUpdateFinishedCallbacks.remove(id);
    }

    /**
     * A null callback does nothing. Otherwise the entry is removed before onUpdateFinished runs,
     * so a callback that issues a new request for the same id keeps its new registration.
     */
    protected <R> void finishReferenceUpdateFinishedCallback(STLParserNodeRef<R> parserNodeReference, ReferenceUpdateFinishedCallback callback) {
        if (callback != null) {
            SpiritGwtApplicationAccess.get().log().debug("STLLogRendererDivComplete-updateNodeReference: Calling callback.onUpdateSuccess() for STLParserNodeRef " + parserNodeReference.getId());

            this.removeReferenceUpdateFinishedCallback(parserNodeReference.getId());

            callback.onUpdateFinished();
        }
    }

    /**
     * Mirrors the finish path, logging at warn level and passing the cause to onUpdateFailed after
     * the entry is removed.
     */
    protected <R> void failReferenceUpdateFinishedCallback(STLParserNodeRef<R> parserNodeReference, ReferenceUpdateFinishedCallback callback, Throwable caught) {
        if (callback != null) {
            SpiritGwtApplicationAccess.get().log().warn("STLLogRendererDivComplete-updateNodeReference: Calling callback.onUpdateFailed() for STLParserNodeRef " + parserNodeReference.getId());

            this.removeReferenceUpdateFinishedCallback(parserNodeReference.getId());

            callback.onUpdateFailed(caught);
        }
    }
}
