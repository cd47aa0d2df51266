/*
 * Node for a reference to another context, labelled "CONTEXT: " plus the ID. Its loaded check and
 * lookup go through the STLViewDto's manager, which returns another STLViewDto. The node has a
 * dashed border, and when it is added its background alternates between two colors depending on
 * the nearest enclosing context node, so nested contexts stand out. The constructor validates its
 * input, then calls initRef and addReference.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;

public class STLGuiTreeNodeRefContext extends STLGuiTreeNodeRefBase<STLViewDto> {

    protected final String BACKGROUND_COLOR_1 = "#F3F7FB";
    protected final String BACKGROUND_COLOR_2 = "White";

    protected String contextRefId = null;
    protected STLViewDto stlViewDto = null;
    protected String backgroundColor = BACKGROUND_COLOR_2;
    protected STLViewDto stlViewDtoNoContextLoad = null;

    public STLGuiTreeNodeRefContext(String referenceId, STLViewDto stlViewDto) {
        super("CONTEXT: " + referenceId, Integer.MAX_VALUE);

        // The ID must be neither null nor empty, and both the view DTO and its manager must be
        // non-null, because referenceLoaded and getLoadedReference go through the manager.
        if (referenceId == null) {
            throw new IllegalArgumentException("Given ReferenceId to set for the STLGuiTreeNodeRefContext is NULL!");
        }

        if (referenceId.length() == 0) {
            throw new IllegalArgumentException("Given ReferenceId to set for the STLGuiTreeNodeRefContext is empty!");
        }

        if (stlViewDto == null) {
            throw new IllegalArgumentException("Given STLViewDto to set for the STLGuiTreeNodeRefContext is NULL!");
        }

        if (stlViewDto.getStlDtoManager() == null) {
            throw new IllegalArgumentException("The STLContextDto of the given STLViewDto to set for the STLGuiTreeNodeRefContext is NULL!");
        }

        getElement().getStyle().setProperty("borderStyle", "dashed");
        getElement().getStyle().setProperty("borderWidth", "1px");

        contextRefId = referenceId;
        this.stlViewDto = stlViewDto;

        getLabel().getElement().getStyle().setColor("#486DCA");

        initRef();

        addReference();
    }

    public String getReferenceId() {
        return contextRefId;
    }

    public boolean referenceLoaded() {
        return stlViewDto.getStlDtoManager().loaded(getReferenceId());
    }

    public STLViewDto getLoadedReference(String referenceId) {
        return stlViewDto.getStlDtoManager().getStlViewDto(referenceId);
    }

    protected void registerReferenceLoadedListener(String referenceId, STLParserNodeRef.ReferenceLoadedCallback referenceLoadedListener) {
        // The listener is registered by the context ID through the view DTO's
        // addBufferLoadedListener.
        stlViewDto.addBufferLoadedListener(referenceId, referenceLoadedListener);
    }

    protected void loadReference(STLParserNodeRef.ReferenceLoadedCallback callback) {
    }

    protected void addRefAsElement(STLViewDto referenceObject) {
    }


    protected void initRef() {
    }

    public String getContextId() {
        return contextRefId;
    }

    public STLViewDto getStlViewDto() {
        return stlViewDto;
    }

    protected STLGuiTreeNodeRefContext getParentNodeContext() {
        // The walk starts at the parent, so this node never matches itself; it returns the nearest
        // enclosing context node, or null when the walk reaches the top.
        Widget currentNode = this;

        do {
            currentNode = currentNode.getParent();

            if (currentNode != null && currentNode instanceof STLGuiTreeNodeRefContext) {
                return (STLGuiTreeNodeRefContext) currentNode;
            }

        } while (currentNode != null);

        return null;
    }

    protected void setBackgroundColor(String color) {
        // The color is stored as well as applied as CSS, so that child contexts can read it back
        // through getBackgroundColor.
        if (color == null) {
            throw new IllegalArgumentException("The BackgroundColor to set for STLGuiTreeNodeRefContext the is NULL!");
        }

        backgroundColor = color;

        getElement().getStyle().setProperty("backgroundColor", color);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }


    protected void alternateBackgroundColor() {
        // Example: a top-level context gets #F3F7FB, its child context gets White, and the
        // grandchild gets #F3F7FB again. A parent whose stored color is anything other than
        // #F3F7FB, including the field's default White, makes this node #F3F7FB.
        STLGuiTreeNodeRefContext parentContext = getParentNodeContext();

        if (parentContext != null) {
            System.out.println("Comparing: " + parentContext.getBackgroundColor() + " || " + BACKGROUND_COLOR_1);

            if (parentContext.getBackgroundColor().equals(BACKGROUND_COLOR_1)) {
                System.out.println("Setting color: " + BACKGROUND_COLOR_2);
                setBackgroundColor(BACKGROUND_COLOR_2);
            } else {
                System.out.println("Setting color: " + BACKGROUND_COLOR_1);
                setBackgroundColor(BACKGROUND_COLOR_1);
            }
        } else {
            System.out.println("No ParentContext found");
            System.out.println("Setting color: " + BACKGROUND_COLOR_1);
            setBackgroundColor(BACKGROUND_COLOR_1);
        }
    }

    public void added() {
        // The color is chosen here and not in the constructor, because the parent chain that
        // getParentNodeContext walks does not exist while the node is being constructed.
        super.added();

        alternateBackgroundColor();
    }

}
