package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.table;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;
import com.lanbelor.gwt.date.client.SpiritDateTimeFormat;
import com.lanbelor.gwt.gui.client.widget.datatable.resources.ResourcesDataTable;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.ResourcesDsubManagementView;
import com.lanbelor.gwt.resources.ResourcesGwtModuleBase;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * TableDsubBase.
 *
 * @param <T> the data type that records in this table contain
 */
public class TableDsubBase<T> extends CellTable<T> {

  /**
   * Resources.
   */
  protected static ResourcesDsubManagementView resources = GWT.create(ResourcesDsubManagementView.class);

  /**
   *  Resources.
   */
  protected static ResourcesGwtModuleBase resourcesGwtModuleBase = GWT.create(ResourcesGwtModuleBase.class);

  /**
   * Date and time format.
   */
  protected static SpiritDateTimeFormat dateTimeFormatDate = SpiritDateTimeFormat.getFormat("yyyyMMddHHmmss");

  /**
   * Date and time format.
   */
  protected static SpiritDateTimeFormat dateTimeFormatDateIso = SpiritDateTimeFormat.getFormat("yyyy-MM-ddTHH:mm:ss.SSSZ");

  /**
   * Date and time format.
   */
  protected static SpiritDateTimeFormat dateTimeFormatDateDisplay = SpiritDateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");

  /**
   * The data provider for this table.
   */
  protected ListDataProvider<T> dataProvider;

  /**
   * Empty table widget.
   */
  protected Label emptyTableWidget;

  /**
   * Loading indicator.
   */
  protected FlowPanel loadingIndicator;

  /**
   * String value that is displayed instead of a formatted value when this value
   * is null.
   */
  protected String emptyValueDisplay = "-";

  /**
   * Panel that indicates an action in progress.
   */
  protected ActionInProgressPanel panelActionInProgress;

  /**
   * List of CSS classes for a button.
   */
  protected static List<String> buttonCssClasses = Arrays.asList(
      resourcesGwtModuleBase.css().spiritButtonNaked());

  /**
   * Constructor.
   */
  public TableDsubBase(int pageSize) {
    // A null key provider makes each row object its own key for selection and rendering.
    super(pageSize, ResourcesDataTable.INSTANCE, null);

    // Initialize the loading indicator.
    loadingIndicator = new FlowPanel();
    // Shown through setLoading as the empty-table widget, so it appears only while the table has
    // no rows.
    loadingIndicator.addStyleName(resources.gss().loadingIndicator());
    loadingIndicator.add(new Image(resources.images().loading()));

    panelActionInProgress = new ActionInProgressPanel();
  }

  /**
   * Gets a date display from the given date string.
   *
   * @param dateString
   * @return
   */
  protected String getDateDisplay(String dateString) {
    // Expects input in compact yyyyMMddHHmmss form.
    return getDateDisplay(dateString, dateTimeFormatDate, dateTimeFormatDateDisplay);
  }

  /**
   * Gets a date display from the given date string.
   *
   * @param dateString
   * @return
   */
  protected String getDateIsoDisplay(String dateString) {
    // Expects ISO-style input with milliseconds and a zone.
    return getDateDisplay(dateString, dateTimeFormatDateIso, dateTimeFormatDateDisplay);
  }

  /**
   * Gets a date display from the given date string.
   *
   * @param dateString
   * @return
   */
  protected String getDateDisplay(String dateString, SpiritDateTimeFormat dateTimeFormat,
      SpiritDateTimeFormat dateTimeFormatDisplay) {
    // Null or blank input gives emptyValueDisplay. Text that fails to parse is shown unchanged, so
    // a bad value stays visible.
    String dateDisplay = emptyValueDisplay;

    if (dateString != null && !dateString.trim().isEmpty()) {
      dateDisplay = dateString;

      if (dateTimeFormat != null && dateTimeFormatDisplay != null) {
        Date date = null;

        try {
          // Parse errors are logged and swallowed, so callers never see an exception.
          date = dateTimeFormat.parse(dateString);
        } catch (Exception e) {
          GWT.log("Could not parse the date string '" + dateString + "'");
        }

        if (date != null) {
          // For example, a value in yyyyMMddHHmmss form comes out as dd.MM.yyyy HH:mm:ss.
          dateDisplay = dateTimeFormatDisplay.format(date);
        }
      }
    }

    return dateDisplay;
  }

  /**
   * Gets a date from the given date string.
   *
   * @param dateString
   * @return
   */
  protected Date getDate(String dateString) {
    return getDate(dateString, dateTimeFormatDate);
  }

  /**
   * Gets a date from the given date string.
   *
   * @param dateString
   * @return
   */
  protected Date getDateIso(String dateString) {
    return getDate(dateString, dateTimeFormatDateIso);
  }

  /**
   * Gets a date from the given date string.
   *
   * @param dateString
   * @return
   */
  protected Date getDate(String dateString, SpiritDateTimeFormat dateTimeFormat) {
    // Returns null for null, blank or unparseable input. compareDates sorts such values after
    // every real date.
    Date date = null;

    if (dateString != null && !dateString.trim().isEmpty() && dateTimeFormat != null) {
      try {
        date = dateTimeFormat.parse(dateString);
      } catch (Exception e) {
        GWT.log("Could not parse the date string '" + dateString + "'");
      }
    }

    return date;
  }

  /**
   * Compares two date instances.
   *
   * NOTE: a null value is interpreted as later than any date (e.g. a date of
   * null will be always higher than a date of 01.01.1900)
   *
   * @return -1 if date1 before date2 1 if date1 after date2
   */
  protected int compareDates(Date date1, Date date2) {
    // In ascending order, rows without a date come last.
    if (date1 != null && date2 != null) {
      if (date1.before(date2)) {
        return -1;
      } else if (date1.after(date2)) {
        return 1;
      } else {
        return 0;
      }
    } else if (date1 == null && date2 == null) {
      return 0;
    } else if (date1 == null) {
      return 1;
    } else {
      return -1;
    }
  }

  /**
   * Changes loading mode.
   */
  public void setLoading(boolean isLoading) {
    // The empty-table widget shows only while the table has no rows, so the loading indicator is
    // visible only on cleared data.
    if (isLoading) {
      setEmptyTableWidget(loadingIndicator);
    } else {
      setEmptyTableWidget(emptyTableWidget);
    }
  }

  /**
   * Set the table data.
   *
   * @param data
   */
  public void setData(List<T> data) {
    // Clear existing data.
    clearData();

    // Add the new data.
    if (data != null && !data.isEmpty()) {
      // This runs after clearData, so null or empty data leaves an empty table rather than the old
      // rows.
      dataProvider.getList().addAll(data);
      dataProvider.refresh();
      // Rows are added in the given order. Firing a sort event with the current sort list
      // reapplies the active column sort to them.
      ColumnSortEvent.fire(this, getColumnSortList());
    }
  }

  /**
   * @return the dataProvider
   */
  public ListDataProvider<T> getDataProvider() {
    return dataProvider;
  }

  /**
   * Clear the table data.
   */
  public void clearData() {
    // Selection is cleared along with the rows so no removed row stays selected. Other selection
    // model types are left as they are.
    getDataProvider().getList().clear();
    if (getSelectionModel() != null) {
      if (getSelectionModel() instanceof MultiSelectionModel) {
        MultiSelectionModel<?> selectionModel = (MultiSelectionModel<?>) getSelectionModel();
        selectionModel.clear();
      }

      else if (getSelectionModel() instanceof SingleSelectionModel) {
        SingleSelectionModel<?> selectionModel = (SingleSelectionModel<?>) getSelectionModel();
        selectionModel.clear();
      }
    }
  }

  /**
   * Reduces a given text.
   *
   * @param textToReduce the text to reduce
   * @param textLength the length of the text after which the text will be
   * reduced
   * @return the text reduced to the specified number of characters
   */
  protected String reduceText(String textToReduce, int textLength) {
    String reducedText = null;
    if (textToReduce != null && !textToReduce.trim().isEmpty() && textToReduce.length() > textLength) {
      // Keeps textLength - 1 characters and appends three dots, so "abcdef" with 4 gives "abc...".
      reducedText = textToReduce.substring(0, textLength - 1) + "...";
    } else {
      // Text within the limit, blank text and null are returned unchanged.
      reducedText = textToReduce;
    }

    return reducedText;
  }

  /**
   * Gets a reduced display from the given text.
   *
   * @param textToReduce the text to reduce
   * @param textLength the length of the text after which the text will be
   * reduced
   * @return the text reduced to the specified number of characters
   */
  protected String getReducedTextDisplay(String textToReduce, int textLength) {
    // Handle the empty values case.
    if (textToReduce == null || textToReduce.trim().isEmpty()) {
      // Unlike reduceText, null or blank input gives emptyValueDisplay here.
      return emptyValueDisplay;
    }

    return reduceText(textToReduce, textLength);
  }

  protected String getStringDisplay(String value) {
    // Handle the empty values case.
    String displayString = null;
    // Whitespace-only values count as empty. Other values are returned untrimmed.
    if (value == null || value.trim().isEmpty()) {
      displayString = emptyValueDisplay;
    } else {
      displayString = value;
    }

    return displayString;
  }

  /**
   * A non-null string sorts after null. Two non-null strings compare by String.compareTo, which is
   * case-sensitive.
   */
  protected int compareStrings(String string1, String string2) {
    int compareResult = -1;
    if (string1 != null && string2 != null) {
      compareResult = string1.compareTo(string2);
    } else if (string1 != null) {
      compareResult = 1;
    } else if (string2 == null) {
      compareResult = 0;
    }

    return compareResult;
  }

  /**
   * Set the action in progress toggle.
   *
   * @param inProgress
   */
  public void setActionInProgress(boolean inProgress) {
    // An empty text shows the panel with only the loading image.
    setActionInProgress("", inProgress);
  }

  /**
   * Set the action in progress toggle.
   *
   * @param action the action that is in progress to be displayed to the user
   * @param inProgress
   */
  public void setActionInProgress(String action, boolean inProgress) {
    panelActionInProgress.setText(action);

    if (inProgress) {
      // appendChild moves an already attached node, so calling this twice with true still leaves a
      // single panel.
      addStyleName(resources.gss().actionInProgress());
      // The panel is appended directly to this table's element.
      getElement().appendChild(panelActionInProgress.getElement());
    } else {
      removeStyleName(resources.gss().actionInProgress());
      // The check avoids the DOM error raised when removing a node that is not a child, so hiding
      // twice is harmless.
      if (getElement().isOrHasChild(panelActionInProgress.getElement())) {
        getElement().removeChild(panelActionInProgress.getElement());
      }
    }
  }

  /**
   * Panel that displays an action in progress.
   */
  static class ActionInProgressPanel extends FlowPanel {

    /**
     * Container for the label containing the displayed text and the loading
     * indicator.
     */
    protected FlowPanel container;

    /**
     * The label containing the displayed information about the action that is
     * in progress.
     */
    protected Label labelAction;

    /**
     * Panel wrapping the loading indicator.
     */
    protected FlowPanel panelLoadingIndicator;

    /**
     * Image used to display a loading indicator.
     */
    protected Image imageLoadingIndicator;

    /**
     * The container holds the action label first, then the wrapper of the loading image.
     */
    public ActionInProgressPanel() {
      super();

      addStyleName(resources.gss().panelActionInProgress());
      container = new FlowPanel();
      add(container);
      labelAction = new Label();
      panelLoadingIndicator = new FlowPanel();
      panelLoadingIndicator = new FlowPanel();
      imageLoadingIndicator = new Image(resources.images().loading());
      panelLoadingIndicator.add(imageLoadingIndicator);

      container.add(labelAction);
      container.add(panelLoadingIndicator);
    }

    /**
     * @return the labelAction
     */
    public Label getLabelAction() {
      return labelAction;
    }

    /**
     * @return the panelLoadingIndicator
     */
    public FlowPanel getPanelLoadingIndicator() {
      return panelLoadingIndicator;
    }

    /**
     * @return the imageLoadingIndicator
     */
    public Image getImageLoadingIndicator() {
      return imageLoadingIndicator;
    }

    /**
     * Sets the action text.
     *
     * @param text
     */
    public void setText(String text) {
      labelAction.setText(text);
    }

  }
}
