/*
 * Wraps a UiBinder-built dialog box that previews the buffers of one STL buffer group.
 * setBufferGroup fills the list box with the group's buffers and selects the first one. Each list
 * change event passes the current group and the selected buffer to the registered
 * SelectionChangeHandler, which can then supply text through setContentText. showLoadingIndicator
 * and hideLoadingIndicator swap the text area and the loading indicator inside the split panel, so
 * they are meant to be called in pairs.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.stlcontentpreviewdialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.SpiritDialogBoxBase;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;

import java.io.IOException;

public class STLContentPreviewDialog {

    interface STLContentPreviewDialogUiBinder extends UiBinder<Widget, STLContentPreviewDialog> {
    }

    /**
     * Created once through GWT.create and shared by every dialog instance.
     */
    private static STLContentPreviewDialogUiBinder uiBinder = GWT
            .create(STLContentPreviewDialogUiBinder.class);

    @UiField protected SpiritDialogBoxBase dialogBox;
    @UiField protected SplitLayoutPanel    splitLayoutPanel;
    @UiField protected TextArea            textArea;

    protected LoadingIndicator loadingIndicator = new LoadingIndicator();

    /**
     * With provided=true, UiBinder uses this instance instead of creating one; the field
     * initializer runs before the constructor's createAndBindUi call.
     */
    @UiField(provided=true)
    protected ObjectListBox<BufferRefParser> listBox = new ObjectListBox<BufferRefParser>(new Renderer<BufferRefParser>() {
        @Override
        public String render(BufferRefParser object) {
            // The item label is the buffer ID; a null entry renders as null.
            if (object != null)
                return object.getBufferID();

            return null;
        }

        @Override
        public void render(BufferRefParser object, Appendable appendable) throws IOException {
            // If render returns null, Appendable.append appends the four characters "null".
            appendable.append(render(object));
        }
    });

    protected STLDtoBufferGroup bufferGroup;

    protected SelectionChangeHandler selectionChangeHandler;

    public STLContentPreviewDialog() {
        // This must run first because it fills the @UiField fields used below. The returned root
        // widget is dropped, since display goes through dialogBox.
        uiBinder.createAndBindUi(this);

        System.out.println("Width: " + Window.getClientWidth() + "    Height: " + Window.getClientHeight());

        listBox.setVisibleItemCount(2);

        // This lets a double-click on the splitter collapse or restore the list box.
        splitLayoutPanel.setWidgetToggleDisplayAllowed(listBox, true);

        listBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                // The handler is optional; with none set, selection changes only update the list
                // box itself.
                if (selectionChangeHandler != null)
                    selectionChangeHandler.onSelectionChange(bufferGroup, (BufferRefParser) listBox.getSelectedValue());
            }
        });
    }

    public void center() {
        dialogBox.center();
    }

    public void show() {
        dialogBox.show();
    }

    public void hide() {
        dialogBox.hide();
    }

    public void setCaption(String text) {
        dialogBox.setText(text);
    }

    @UiHandler("buttonClose")
    public void handleClick(ClickEvent event) {
        dialogBox.hide();
    }

    public void setBufferGroup(STLDtoBufferGroup bufferGroup) {
        // Passing a group equal to the current one does nothing, so the current selection and text
        // stay. On the first call the field is null and the group is always taken.
        if (this.bufferGroup == null || !this.bufferGroup.equals(bufferGroup)) {
            // different buffer group has been selected
            this.bufferGroup = bufferGroup;

            // Old content is cleared so that text from the previous group is not shown against the
            // new buffers.
            setContentText("");

            listBox.setItems(bufferGroup.getBuffers());

            // An empty group leaves the list box without a selection.
            if (listBox.getItems().size() > 0)
                listBox.setSelectedValue(listBox.getItems().get(0), true);
        }
    }

    public void setContentText(String text) {
        textArea.setText(text);
    }

    public void clearContentText() {
        textArea.setText("");
    }

    /**
     * @param selectionChangeHandler the selectionChangeHandler to set
     */
    public void setSelectionChangeHandler(SelectionChangeHandler selectionChangeHandler) {
        this.selectionChangeHandler = selectionChangeHandler;
    }

    public void showLoadingIndicator() {
        // The text area is taken out while loading; hideLoadingIndicator puts it back.
        splitLayoutPanel.remove(textArea);
        splitLayoutPanel.add(loadingIndicator);
    }

    public void hideLoadingIndicator() {
        splitLayoutPanel.remove(loadingIndicator);
        splitLayoutPanel.add(textArea);
    }

    public interface SelectionChangeHandler {

        /**
         * @param bufferGroup       buffer group currently shown
         * @param selectedBuffer    buffer selected in the listbox
         */
        void onSelectionChange(STLDtoBufferGroup    bufferGroup,
                               BufferRefParser      selectedBuffer);

    }

}
