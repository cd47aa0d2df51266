/*
 * UiBinder composite that shows the jump targets in an object list box next to a jump button. The
 * list box is built in code before binding, because the template expects it to be supplied. Both
 * widgets forward their events to handler fields that callers may set at any time. setJumpElements
 * refills the list and switches the button on only when there is at least one item.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.contextjump;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;

import java.io.IOException;
import java.util.List;

public class ElementJumpPanelImpl extends Composite implements ElementJumpPanel {

    interface ElementJumpPanelImplUiBinder extends UiBinder<Widget, ElementJumpPanelImpl> {
    }

    private static ElementJumpPanelImplUiBinder uiBinder = GWT.create(ElementJumpPanelImplUiBinder.class);

    /**
     * Filled in by uiBinder.createAndBindUi.
     */
    @UiField
    protected HTMLPanel panel;
    /**
     * provided = true means the binder uses this instance instead of creating one, so it has to
     * exist before binding.
     */
    @UiField(provided = true)
    protected ObjectListBox<STLParserNodeText> listBoxJumpElements;
    @UiField
    protected Button buttonJump;
    /**
     * Caller-supplied targets for forwarded events. They may stay null, and then the events are
     * dropped.
     */
    protected ClickHandler clickHandlerButtonJump;
    protected ChangeHandler changeHandlerListBoxJump;

    /**
     * The list box is built first because the binder needs it. buttonJump is only set after
     * createAndBindUi, so initButtonJump must come last.
     */
    public ElementJumpPanelImpl() {
        initListBoxJumpElements();
        initWidget(uiBinder.createAndBindUi(this));
        initButtonJump();
    }

    protected void initButtonJump() {
        // The button starts disabled and only setJumpElements enables it, so a click cannot happen
        // while no target is listed.
        buttonJump.setEnabled(false);
        buttonJump.addClickHandler(new ClickHandler() {
            // The handler is read when the event fires, so setting or replacing it after
            // construction takes effect without re-registering.
            @Override
            public void onClick(ClickEvent event) {
                if (clickHandlerButtonJump != null) {
                    clickHandlerButtonJump.onClick(event);
                }
            }
        });
    }

    protected void initListBoxJumpElements() {
        // The renderer turns each node into its display text. A null entry is shown as "No
        // Context".
        listBoxJumpElements = new ObjectListBox<STLParserNodeText>(new Renderer<STLParserNodeText>() {
            @Override
            public String render(STLParserNodeText object) {
                if (object != null) {
                    return object.getText();
                }
                return "No Context";
            }

            @Override
            public void render(STLParserNodeText object, Appendable appendable) throws IOException {
                // The streaming variant reuses the string renderer so both paths give the same
                // label.
                appendable.append(render(object));
            }
        });
        // Forwards selection changes to the caller's handler, checked for null when each event
        // fires.
        listBoxJumpElements.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                if (changeHandlerListBoxJump != null) {
                    changeHandlerListBoxJump.onChange(event);
                }
            }
        });
    }

    @Override
    public STLParserNodeText getSelectedJumpElement() {
        return listBoxJumpElements.getSelectedValue();
    }

    @Override
    public void setJumpElements(List<STLParserNodeText> jumpElements) {
        // The button state is taken from the list box's item count after the update, not from the
        // argument. For example, an empty list disables the button and three nodes enable it.
        listBoxJumpElements.setItems(jumpElements);
        
        if(listBoxJumpElements.getItems().size() == 0) {
            buttonJump.setEnabled(false);
        } else {
            buttonJump.setEnabled(true);
        }
    }

    @Override
    public void setClickHandlerButtonJump(ClickHandler clickHandlerButtonJump) {
        this.clickHandlerButtonJump = clickHandlerButtonJump;
    }

    @Override
    public void setChangeHandlerListBoxJump(ChangeHandler changeHandlerListBoxJump) {
        this.changeHandlerListBoxJump = changeHandlerListBoxJump;
    }
    
    
}
