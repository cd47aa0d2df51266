/*
 * Builds the preset panel from a UiBinder template and keeps the presets in an ObjectListBox whose
 * first entry is a "None" sentinel. When the list box selection changes, the text area is refilled
 * with the chosen preset's fields and bracketed values, and the registered selection handler is
 * told. Presets come in through the two addPresetDistinctValues methods and leave through the
 * delete button or removeSelectedDistinctValues. The save button hands every non-sentinel preset
 * to the save handler. The constructor's order matters: CSS is injected first, then the provided
 * list box is created, and only after binding can the UiField buttons be wired.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.view.client.ProvidesKey;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.transactionlog.module.stl.preset.STLDistinctPresetItem;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.resources.ResourcesFilterPresetPanelDistinctValues;
import com.lanbelor.translog.query.obj.STLDistinct;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterPresetPanelDistValuesCompositeViewImpl extends SpiritWidgetCompositeView<FilterPresetPanelDistValuesComposite> implements FilterPresetPanelDistValuesComposite.FilterPresetPanelDistinctValuesCompositeView {

  /**
   * GWT generates the implementation of this binder from the template that belongs to this view
   * class.
   */
  interface FilterPresetPanelDistinctValuesCompositeViewImplUiBinder extends UiBinder<IsWidget, FilterPresetPanelDistValuesCompositeViewImpl> {
  }

  /**
   * The sentinel entry meaning "no preset". It is an instance field, so each view has its own, and
   * it is compared with equals. Removal, saving and the selection queries all skip it.
   */
  protected final STLDistinctPresetItem ITEM_DISTINCT_VALUES_NONE = new STLDistinctPresetItem("None");

  /**
   * Stays null until a caller sets it, and onListBoxDistinctValueFilterPresetChange checks for
   * null before calling it.
   */
  protected PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandlerDistinctValues;

  private static FilterPresetPanelDistinctValuesCompositeViewImplUiBinder uiBinder = GWT.create(FilterPresetPanelDistinctValuesCompositeViewImplUiBinder.class);

  @UiField
  protected ResourcesFilterPresetPanelDistinctValues resources = GWT.create(ResourcesFilterPresetPanelDistinctValues.class);

  /**
   * With provided = true, UiBinder uses this field instead of creating the widget, so it must be
   * assigned before createAndBindUi runs.
   */
  @UiField(provided = true)
  protected ObjectListBox<STLDistinctPresetItem> listBoxDistinctValueFilterPreset;

  @UiField
  protected TogglePanel togglePanel;

  @UiField
  protected Button buttonDeleteDistinctValueFilterPreset;

  @UiField
  protected TextBox textBoxDistinctValueFilterPreset;

  @UiField
  protected Button buttonAddDistinctValueFilterPreset;

  @UiField
  protected TextArea textAreaDistinctValueFilterPreset;

  @UiField
  protected Button buttonSavePresetDistinctValues;

  protected ActionHandler<List<STLDistinctPresetItem>> handlerSave;

  public FilterPresetPanelDistValuesCompositeViewImpl() {
    // The styles are injected before the template is bound so that its widgets are styled when
    // they are first shown.
    resources.css().ensureInjected();
    // Must run before binding, because the template expects the provided list box to exist
    // already.
    initListBoxDistinctValueFilterPreset();
    initWidget(uiBinder.createAndBindUi(this).asWidget());
    // Runs after binding because buttonSavePresetDistinctValues is only filled in by
    // createAndBindUi.
    initButtonSavePresetDistinctValues();

    // --- buttonDeleteDistinctValueFilterPreset
    buttonDeleteDistinctValueFilterPreset.setTitle("Remove the selected Preset");
    // The delete button is handled inside the view, while the add button's behaviour comes from
    // handlers that callers register.
    buttonDeleteDistinctValueFilterPreset.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        removeSelectedDistinctValues();
      }

    });

    // --- buttonAddDistinctValueFilterPreset
    buttonAddDistinctValueFilterPreset.setTitle("Add a Preset with a given Name");

    // --- togglePanel
    setOpen(false);
  }

  /**
   * Creates the list box with a renderer that shows each preset's display name and a key provider
   * that uses the item itself as its key, then adds the sentinel and the internal change handler.
   */
  protected void initListBoxDistinctValueFilterPreset() {
    listBoxDistinctValueFilterPreset = new ObjectListBox<STLDistinctPresetItem>(new Renderer<STLDistinctPresetItem>() {

      @Override
      public String render(STLDistinctPresetItem object) {
        // A null item renders as null instead of throwing.
        if(object != null) {
          return object.getDisplayName();
        } else {
          return null;
        }
      }

      @Override
      public void render(STLDistinctPresetItem object, Appendable appendable) throws IOException {
        appendable.append(render(object));
      }

    }, new ProvidesKey<STLDistinctPresetItem>() {

      @Override
      public Object getKey(STLDistinctPresetItem item) {
        // The item is its own key, so item equality decides which entry counts as a match.
        if(item != null) {
          return item;
        } else {
          return null;
        }
      }

    });
    // Added first, so "None" is the entry the list starts with.
    listBoxDistinctValueFilterPreset.addItem(ITEM_DISTINCT_VALUES_NONE);
    // This internal handler is always present; handlers from addChangeHandlerListBoxPreset are
    // added beside it.
    listBoxDistinctValueFilterPreset.addChangeHandler(new ChangeHandler() {

      @Override
      public void onChange(ChangeEvent event) {
        SpiritGwtApplicationAccess.get().log().debug("listBoxDistinctValueFilterPreset.addChangeHandler");
        onListBoxDistinctValueFilterPresetChange();
      }
    });
  }

  /**
   * Reacts to a new list box selection by refreshing the text area and then telling the selection
   * handler.
   */
  protected void onListBoxDistinctValueFilterPresetChange() {
    STLDistinctPresetItem selectedPreset = listBoxDistinctValueFilterPreset.getSelectedValue();
    if(selectedPreset != null) {
      // For the "None" entry fillTextArea only clears, so the text area ends up empty.
      fillTextArea(selectedPreset);
      // Writes each field name of the selected preset to the debug log.
      for(STLDistinct current : selectedPreset.getSTLDistincts()) {
        SpiritGwtApplicationAccess.get().log().debug(current.getField());
      }
    } else {
      clearTextArea();
    }

    if(presetSelectionChangedHandlerDistinctValues != null) {
      // Only a null selection sends null. The "None" entry passes its own distinct list, unlike
      // getSelectedPresetDistinctValues, which returns null for it.
      presetSelectionChangedHandlerDistinctValues.onSelectionChanged(selectedPreset != null ? selectedPreset.getSTLDistincts() : null);
    }
  }

  /**
   * Writes each field as "field:" on its own line, followed by one formatted value per line. For
   * example, field "host" with values "a" and "b" gives "host:\n [a]\n [b]\n".
   */
  protected void fillTextArea(STLDistinctPresetItem preset) {
    // Estimates the characters per line as one per 10 pixels of the text area's width, so 250 px
    // gives 25. A hidden area has width 0, which keeps each value on one line.
    int maxLineWidth = textAreaDistinctValueFilterPreset.getOffsetWidth() / 10;
    // Clears first, so a null or "None" preset leaves the text area empty.
    clearTextArea();
    if(preset != null && !ITEM_DISTINCT_VALUES_NONE.equals(preset)) {
      StringBuilder stringBuilder = new StringBuilder();
      for(STLDistinct current : preset.getSTLDistincts()) {
        stringBuilder.append(current.getField());
        stringBuilder.append(":\n");
        for(STLDistinctItem currentDistinctItem : current.getItems()) {

          stringBuilder.append(formatString(currentDistinctItem.getValue(), maxLineWidth));
          stringBuilder.append("\n");
        }
      }
      textAreaDistinctValueFilterPreset.setText(stringBuilder.toString());
    }
  }

  /**
   * Wraps the value in brackets; longer values are split into indented lines of at most
   * maxLineLength - 1 characters.
   */
  protected String formatString(String stringToFormat, int maxLineLength) {
    // Example with maxLineLength 5: "abc" gives " [abc]", "abcd" gives " [abcd]", and "abcdefghij"
    // gives " [abcd\n  efgh\n  ij]". A maxLineLength of 0 or 1 (a closed or narrow text area)
    // keeps the value on one line.
    StringBuilder stringBuilder = new StringBuilder();

    if(maxLineLength > 1 && stringToFormat.length() >= maxLineLength) {
      String tempString = stringToFormat;
      stringBuilder.append(" ");
      stringBuilder.append("[");
      stringBuilder.append(tempString.substring(0, maxLineLength - 1));
      tempString = tempString.substring(maxLineLength - 1);

      // Each pass moves maxLineLength - 1 characters to a new indented line. At least one
      // character always remains, so the last line is never empty.
      while(tempString.length() > maxLineLength - 1) {
        stringBuilder.append("\n");
        stringBuilder.append("  ");
        stringBuilder.append(tempString.substring(0, maxLineLength - 1));
        tempString = tempString.substring(maxLineLength - 1);
      }
      stringBuilder.append("\n");
      stringBuilder.append("  ");
      stringBuilder.append(tempString);
      stringBuilder.append("]");
    } else {
      stringBuilder.append(" ");
      stringBuilder.append("[");
      stringBuilder.append(stringToFormat);
      stringBuilder.append("]");
    }

    return stringBuilder.toString();
  }

  protected void clearTextArea() {
    textAreaDistinctValueFilterPreset.setText("");
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#addPresetDistinctValues(java.util.List)
   */
  @Override
  public void addPresetDistinctValues(List<STLDistinct> preset) {
    // Needs a non-empty list and a non-empty name. The name is not trimmed, so a name of only
    // spaces is accepted, and names that repeat are not checked.
    if(preset != null && preset.size() > 0 && !textBoxDistinctValueFilterPreset.getText().isEmpty()) {
      STLDistinctPresetItem distinctPresetItem = new STLDistinctPresetItem(textBoxDistinctValueFilterPreset.getText(), preset);
      addPresetDistinctValues(distinctPresetItem, true, true);
      // The name box is cleared only after a preset has been built from it.
      textBoxDistinctValueFilterPreset.setText("");
    }
  }

  @Override
  public void addPresetDistinctValues(STLDistinctPresetItem distinctPresetItem, boolean setSelected, boolean fireChangeEvent) {
    // Null items and items with no distinct entries are silently ignored.
    if(distinctPresetItem != null && distinctPresetItem.getSTLDistincts().size() > 0) {
      listBoxDistinctValueFilterPreset.addItem(distinctPresetItem);

      if(setSelected) {
        // fireChangeEvent is passed on to the list box and decides whether the selection change is
        // reported.
        listBoxDistinctValueFilterPreset.setSelectedValue(distinctPresetItem, fireChangeEvent);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#removeSelectedDistinctValues()
   */
  @Override
  public void removeSelectedDistinctValues() {
    STLDistinctPresetItem selectedPreset = listBoxDistinctValueFilterPreset.getSelectedValue();
    // The "None" entry can never be removed.
    if(selectedPreset != null && !ITEM_DISTINCT_VALUES_NONE.equals(selectedPreset)) {
      listBoxDistinctValueFilterPreset.removeItem(selectedPreset);
      // After removing a preset the selection falls back to "None", with the change event flag
      // set.
      listBoxDistinctValueFilterPreset.setSelectedValue(ITEM_DISTINCT_VALUES_NONE, true);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#getSelectedPresetDistinctValues()
   */
  @Override
  public List<STLDistinct> getSelectedPresetDistinctValues() {
    STLDistinctPresetItem selectedItem = listBoxDistinctValueFilterPreset.getSelectedValue();
    // Returns null both for no selection and for "None", so a non-null result is always a real
    // preset's list.
    if(selectedItem == null || ITEM_DISTINCT_VALUES_NONE.equals(selectedItem)) {
      return null;
    } else {
      return selectedItem.getSTLDistincts();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#setButtonAddPresetClickHandlerDistinctValues(com.google.gwt.event.dom.client.ClickHandler)
   */
  @Override
  public void setButtonAddPresetClickHandlerDistinctValues(ClickHandler clickHandler) {
    // Adds rather than replaces, so each call registers one more handler on the add button.
    buttonAddDistinctValueFilterPreset.addClickHandler(clickHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#setPresetSelectionChangedHandlerDistinctValues(com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues.PresetSelectionChangedHandler)
   */
  @Override
  public void setPresetSelectionChangedHandlerDistinctValues(PresetSelectionChangedHandler<List<STLDistinct>> presetSelectionChangedHandler) {
    // Replaces any earlier handler, since only one is kept.
    this.presetSelectionChangedHandlerDistinctValues = presetSelectionChangedHandler;
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#addChangeHandlerListBoxPreset(com.google.gwt.event.dom.client.ChangeHandler)
   */
  @Override
  public void addChangeHandlerListBoxPreset(ChangeHandler changeHandler) {
    // Adds a further handler next to the internal one, and both run on a change.
    listBoxDistinctValueFilterPreset.addChangeHandler(changeHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel#isOpen()
   */
  @Override
  public boolean isOpen() {
    // The open state is held entirely by the toggle panel from the template.
    return togglePanel.isOpen();
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel#setOpen(boolean)
   */
  @Override
  public void setOpen(boolean isOpen) {
    togglePanel.setOpen(isOpen);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel#addClickHandlerButtonMinimize(com.google.gwt.event.dom.client.ClickHandler)
   */
  @Override
  public void addClickHandlerButtonMinimize(ClickHandler clickHandler) {
    togglePanel.addClickHandlerButtonMinimize(clickHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel#addClickHandlerButtonMaximize(com.google.gwt.event.dom.client.ClickHandler)
   */
  @Override
  public void addClickHandlerButtonMaximize(ClickHandler clickHandler) {
    togglePanel.addClickHandlerButtonMaximize(clickHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel#addClickHandlerButtonClose(com.google.gwt.event.dom.client.ClickHandler)
   */
  @Override
  public void addClickHandlerButtonClose(ClickHandler clickHandler) {
    togglePanel.addClickHandlerButtonClose(clickHandler);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel#setName(java.lang.String)
   */
  @Override
  public void setName(String name) {
    togglePanel.setName(name);
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#isPresetSelected()
   */
  @Override
  public boolean isPresetSelected() {
    // A null selection also counts as selected here, because only equality with the "None" entry
    // gives false.
    return !ITEM_DISTINCT_VALUES_NONE.equals(listBoxDistinctValueFilterPreset.getSelectedValue());
  }

  /*
   * (non-Javadoc)
   * @see com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpresetpanel.FilterPresetPanelDistinctValues#isActive()
   */
  @Override
  public boolean isActive() {
    // The panel is active only when it is open and a preset other than "None" is selected.
    return isOpen() && isPresetSelected();
  }

  protected void initButtonSavePresetDistinctValues() {
    // When the save button is clicked, builds a new list of all presets except "None", in list box
    // order, and passes it to the save handler. If only "None" is present the list is empty, and
    // if no save handler is set the click does nothing.
    buttonSavePresetDistinctValues.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        if(handlerSave != null) {
          List<STLDistinctPresetItem> presets = new ArrayList<STLDistinctPresetItem>();
          for(STLDistinctPresetItem currentPreset : listBoxDistinctValueFilterPreset.getItems()) {
            if(!Objects.equals(ITEM_DISTINCT_VALUES_NONE, currentPreset)) {
              presets.add(currentPreset);
            }
          }
          handlerSave.onAction(presets);
        }
      }

    });
  }

  @Override
  public void setHandlerSavePresets(ActionHandler<List<STLDistinctPresetItem>> handlerSave) {
    // Replaces any earlier save handler, and null makes the save button do nothing.
    this.handlerSave = handlerSave;
  }

}
