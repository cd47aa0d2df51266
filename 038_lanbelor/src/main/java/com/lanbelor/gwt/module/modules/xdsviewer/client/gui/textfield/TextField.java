package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.textfield;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.DragEndHandler;
import com.google.gwt.event.dom.client.DragEnterHandler;
import com.google.gwt.event.dom.client.DragHandler;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.GestureChangeHandler;
import com.google.gwt.event.dom.client.GestureEndHandler;
import com.google.gwt.event.dom.client.GestureStartHandler;
import com.google.gwt.event.dom.client.HasAllDragAndDropHandlers;
import com.google.gwt.event.dom.client.HasAllFocusHandlers;
import com.google.gwt.event.dom.client.HasAllGestureHandlers;
import com.google.gwt.event.dom.client.HasAllKeyHandlers;
import com.google.gwt.event.dom.client.HasAllMouseHandlers;
import com.google.gwt.event.dom.client.HasAllTouchHandlers;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasDoubleClickHandlers;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.label.Label;

/**
 * A Text field with label and auto layout position.
 * It generates a unique id for the text field.
 */
public class TextField extends Composite implements HasText, HasEnabled, Focusable, HasChangeHandlers, HasClickHandlers, HasDoubleClickHandlers, HasAllDragAndDropHandlers, HasAllFocusHandlers, HasAllGestureHandlers, HasAllKeyHandlers, HasAllMouseHandlers, HasAllTouchHandlers
{
    /**
     * The panel
     */
    protected FlowPanel panel;

    /**
     * Text label
     */
    protected Label label;

    /**
     * Text box
     */
    protected TextBox textBox;

    /**
     * Text label status
     */
    protected Label labelStatus;

    /**
     * Is text field read only state?
     */
    protected boolean readOnly = false;

    /**
     * Is text field enabled?
     */
    protected boolean enabled = true;

    public TextField()
    {
        // Null text and null label leave the text box and the label empty.
        this(null, null);
    }

    public TextField(String text, String label)
    {

        // Initialize panel
        panel = new FlowPanel();
        // Flex column stacks the label, text box and status label vertically in the order they are
        // added.
        panel.getElement().getStyle().setDisplay(Style.Display.FLEX);
        // No typed setter is used for flex direction, so the camelCase property name is set
        // directly.
        panel.getElement().getStyle().setProperty("flexDirection", "column");
        // Must run before setStyleName and getElement, which act on the panel's element.
        initWidget(panel);

        // Set style name
        setStyleName("text-field");

        // Generate text field id
        String textFieldId = Document.get().createUniqueId();
        // The wrapper gets the generated id and the text box derives its own from it. A wrapper id
        // X gives the box X_tb.
        getElement().setId(textFieldId);

        // Set text box
        textBox = new TextBox();
        textBox.getElement().setId(textFieldId + "_tb");
        // A null text leaves the box empty instead of passing null to it.
        if (text != null)
        {
            textBox.setText(text);
        }

        // Set label
        this.label = new Label();
        // Must run after the text box id is set, so the label's for attribute names the box.
        // Clicking the label then focuses the box. setLabel later changes only the text, not this
        // link.
        this.label.setFor(textBox.getElement().getId());
        if (label != null)
        {
            this.label.setText(label);
        }

        // Set status label
        labelStatus = new Label();

        // Add all widgets
        panel.add(this.label);
        // Label, box and status are added in this order, which is also their top-to-bottom order.
        panel.add(textBox);
        panel.add(labelStatus);
    }

    /**
     * A utility method to set a text field with error.
     *
     * @param error The error message
     */
    public void setError(String error)
    {
        // Set status text
        labelStatus.setText(error);
        // Inline colors override the stylesheet. setError and setSuccess overwrite each other's
        // colors, and only clearErrorOrSuccess removes them.
        labelStatus.getElement().getStyle().setColor("red");

        // Change border textbox to red
        textBox.getElement().getStyle().setBorderColor("red");
    }

    /**
     * A utility method to set a text field with success (validated).
     *
     * @param success The success message
     */
    public void setSuccess(String success)
    {
        // Set status text
        labelStatus.setText(success);
        labelStatus.getElement().getStyle().setColor("green");

        // Change border textbox to green
        textBox.getElement().getStyle().setBorderColor("green");
    }

    /**
     * A utility method to unset error or success from text field.
     */
    public void clearErrorOrSuccess()
    {
        // Clear status text
        labelStatus.setText("");
        // Removing the inline values, rather than setting another color, lets the stylesheet
        // colors apply again.
        labelStatus.getElement().getStyle().clearColor();

        // Remove border textbox color
        textBox.getElement().getStyle().clearBorderColor();
    }

    /**
     * Gets the text of text field.
     *
     * @return The text of text field
     */
    @Override
    public String getText()
    {
        return textBox.getText();
    }

    /**
     * Sets the text of text field.
     *
     * @param text The text of text field
     */
    @Override
    public void setText(String text)
    {
        textBox.setText(text);
    }

    /**
     * Sets the text of the label.
     *
     * @param label The label of text field
     */
    public void setLabel(String label)
    {
        this.label.setText(label);
    }

    /**
     * Gets the text of the label.
     *
     * @return The label of text field
     */
    public String getLabel()
    {
        return label.getText();
    }

    /**
     * Sets if the inner text box should be read only.
     *
     * @param readOnly To turn on/off readonly mode
     */
    public void setReadOnly(boolean readOnly)
    {
        // The flag only tracks calls made through this method. Changing the box through
        // getTextBox() can make isReadOnly disagree with the box.
        this.readOnly = readOnly;
        textBox.setReadOnly(readOnly);
    }

    /**
     * Retrieves if the inner text box is in readonly mode.
     *
     * @return If inner textbox is in readonly mode
     */
    public boolean isReadOnly()
    {
        // Reports the stored flag, not the box's current state.
        return readOnly;
    }

    /**
     * Retrieves the label widget.
     *
     * @return The label widget
     */
    public Label getLabelWidget()
    {
        return label;
    }

    /**
     * Retrieves the text box widget.
     *
     * @return The text box widget
     */
    public TextBox getTextBox()
    {
        // Changes made directly on the returned box bypass the readOnly and enabled flags kept
        // here.
        return textBox;
    }

    /**
     * Retrieves the error label widget.
     *
     * @return The error label widget
     */
    public Label getErrorLabelWidget()
    {
        // The same label also shows success messages.
        return labelStatus;
    }

    /**
     * Gets the tab index.
     *
     * @return The tab index
     */
    @Override
    public int getTabIndex()
    {
        // Tab index, access key and focus all go to the inner box, the only input element.
        return textBox.getTabIndex();
    }

    /**
     * Sets the access key for the text field.
     *
     * @param key The access-key
     */
    @Override
    public void setAccessKey(char key)
    {
        textBox.setAccessKey(key);
    }

    /**
     * Sets the focus for the text field.
     *
     * @param focused To set focus on the text field
     */
    @Override
    public void setFocus(boolean focused)
    {
        textBox.setFocus(focused);
    }

    /**
     * Sets the tab index for the text field.
     *
     * @param index The tab index to be set for text field
     */
    @Override
    public void setTabIndex(int index)
    {
        textBox.setTabIndex(index);
    }

    /**
     * Get status of this widget (enabled or disabled).
     *
     * @return truth that this widget is enabled or not
     */
    @Override
    public boolean isEnabled()
    {
        // Reports the stored flag, which is set only through setEnabled.
        return enabled;
    }

    /**
     * Set this widget enabled or disabled.
     *
     * @param enabled the enabled to set
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // The flag and the box are updated together so isEnabled matches the box.
        this.enabled = enabled;
        textBox.setEnabled(enabled);
    }

    /**
     * Every handler method delegates to the inner box, so events come from the text box. Handlers
     * never fire for clicks on the label or the status label.
     */
    @Override
    public HandlerRegistration addChangeHandler(ChangeHandler handler)
    {
        return textBox.addChangeHandler(handler);
    }

    /**
     * Not an interface override, because this class does not declare a value-change handler
     * interface. The handler is still registered on the inner box.
     */
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler)
    {
        return textBox.addValueChangeHandler(handler);
    }

    @Override
    public HandlerRegistration addDoubleClickHandler(DoubleClickHandler handler)
    {
        return textBox.addDoubleClickHandler(handler);
    }

    /**
     * The event source seen by the handler is the inner TextBox, not this TextField.
     */
    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
        return textBox.addClickHandler(handler);
    }

    @Override
    public HandlerRegistration addDragEndHandler(DragEndHandler handler)
    {
        return textBox.addDragEndHandler(handler);
    }

    @Override
    public HandlerRegistration addDragEnterHandler(DragEnterHandler handler)
    {
        return textBox.addDragEnterHandler(handler);
    }

    @Override
    public HandlerRegistration addDragLeaveHandler(DragLeaveHandler handler)
    {
        return textBox.addDragLeaveHandler(handler);
    }

    @Override
    public HandlerRegistration addDragHandler(DragHandler handler)
    {
        return textBox.addDragHandler(handler);
    }

    @Override
    public HandlerRegistration addDragOverHandler(DragOverHandler handler)
    {
        return textBox.addDragOverHandler(handler);
    }

    @Override
    public HandlerRegistration addDragStartHandler(DragStartHandler handler)
    {
        return textBox.addDragStartHandler(handler);
    }

    @Override
    public HandlerRegistration addDropHandler(DropHandler handler)
    {
        return textBox.addDropHandler(handler);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler)
    {
        return textBox.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler)
    {
        return textBox.addBlurHandler(handler);
    }

    @Override
    public HandlerRegistration addGestureStartHandler(GestureStartHandler handler)
    {
        return textBox.addGestureStartHandler(handler);
    }

    @Override
    public HandlerRegistration addGestureChangeHandler(GestureChangeHandler handler)
    {
        return textBox.addGestureChangeHandler(handler);
    }

    @Override
    public HandlerRegistration addGestureEndHandler(GestureEndHandler handler)
    {
        return textBox.addGestureEndHandler(handler);
    }

    @Override
    public HandlerRegistration addKeyUpHandler(KeyUpHandler handler)
    {
        return textBox.addKeyUpHandler(handler);
    }

    @Override
    public HandlerRegistration addKeyDownHandler(KeyDownHandler handler)
    {
        return textBox.addKeyDownHandler(handler);
    }

    @Override
    public HandlerRegistration addKeyPressHandler(KeyPressHandler handler)
    {
        return textBox.addKeyPressHandler(handler);
    }

    @Override
    public HandlerRegistration addMouseDownHandler(MouseDownHandler handler)
    {
        return textBox.addMouseDownHandler(handler);
    }

    @Override
    public HandlerRegistration addMouseUpHandler(MouseUpHandler handler)
    {
        return textBox.addMouseUpHandler(handler);
    }

    @Override
    public HandlerRegistration addMouseOutHandler(MouseOutHandler handler)
    {
        return textBox.addMouseOutHandler(handler);
    }

    @Override
    public HandlerRegistration addMouseOverHandler(MouseOverHandler handler)
    {
        return textBox.addMouseOverHandler(handler);
    }

    @Override
    public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler)
    {
        return textBox.addMouseMoveHandler(handler);
    }

    @Override
    public HandlerRegistration addMouseWheelHandler(MouseWheelHandler handler)
    {
        return textBox.addMouseWheelHandler(handler);
    }

    @Override
    public HandlerRegistration addTouchStartHandler(TouchStartHandler handler)
    {
        return textBox.addTouchStartHandler(handler);
    }

    @Override
    public HandlerRegistration addTouchMoveHandler(TouchMoveHandler handler)
    {
        return textBox.addTouchMoveHandler(handler);
    }

    @Override
    public HandlerRegistration addTouchEndHandler(TouchEndHandler handler)
    {
        return textBox.addTouchEndHandler(handler);
    }

    @Override
    public HandlerRegistration addTouchCancelHandler(TouchCancelHandler handler)
    {
        return textBox.addTouchCancelHandler(handler);
    }
}
