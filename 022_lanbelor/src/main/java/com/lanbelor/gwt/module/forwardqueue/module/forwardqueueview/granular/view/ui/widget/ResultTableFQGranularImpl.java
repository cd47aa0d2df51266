/*
 * Shows ForwardClientDto rows in a result table that has a checkbox column bound to a
 * MultiSelectionModel and ten data columns, each of which can be sorted. The constructor installs
 * the selection model with the checkbox selection manager. createColumns gives each data column
 * three parts: a getValue that shows N/A for a missing row or field, an HTML title, and its own
 * ListHandler over the data provider's list. That ListHandler carries a typed comparator that
 * reads the raw field. The shown text and the sort key can therefore differ, as in the forward
 * type column. isFilled and isFilledAndSelected report rows and selection through the interface,
 * and HTMLHeader with HTMLCell draws the titles as markup.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTableImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util.ForwardQueueUtils;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util.TableComparatorDate;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util.TableComparatorInteger;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util.TableComparatorLong;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util.TableComparatorString;
import com.lanbelor.gwt.resources.images.loglevels.ResourceImagesLogLevels;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ResultTableFQGranularImpl extends ResultTableImpl<ForwardClientDto> implements ResultTableFQGranular {

  /**
   * Holds the ticked rows. The same instance is installed as the table's selection model, read by
   * the checkbox column, returned by getSelectionModel and counted by isFilledAndSelected.
   */
  private MultiSelectionModel<ForwardClientDto> selectionModel = new MultiSelectionModel<ForwardClientDto>();

  public ResultTableFQGranularImpl() {
    super(true, true);
    // The checkbox manager from DefaultSelectionEventManager toggles selection when a checkbox is
    // clicked, which is what the checkbox cell relies on.
    setSelectionModel(selectionModel, DefaultSelectionEventManager.<ForwardClientDto> createCheckboxManager());
  }

  @Override
  public MultiSelectionModel<ForwardClientDto> getSelectionModel() {
    return selectionModel;
  }

  /**
   * Adds columns in display order: checkbox, group, active, forward type, order status, retry,
   * error status, creation node, destination, last error, creation date and last touched date.
   * Every data column is marked sortable.
   */
  protected void createColumns(boolean sortable) {

    // The cell depends on selection so rows redraw when it changes, but does not handle selection,
    // so selection toggling is left to the checkbox manager set in the constructor.
    Column<ForwardClientDto, Boolean> checkColumn = new Column<ForwardClientDto, Boolean>(new CheckboxCell(true, false) {
      // Copies the inherited consumed events into a new set and adds click, so the cell is also
      // sent click events.
      @Override
      public Set<String> getConsumedEvents() {
        HashSet<String> events = new HashSet<String>();
        events.addAll(super.getConsumedEvents());
        events.add("click");
        return events;
      }
    }) {
      @Override
      public Boolean getValue(ForwardClientDto object) {
        // Get the value from the selection model.
        return selectionModel.isSelected(object);
      }
    };
    // No column width is set anywhere here, so column sizes are left to the table.
    addColumn(checkColumn);
    checkColumn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);

    // Fw Group column
    Column<ForwardClientDto, ?> column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        // A null row or an unset group shows N/A. The other text columns follow the same null
        // checks.
        if (object != null && object.getForwardGroup() != null) {
          return object.getForwardGroup();
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">ForwardGroup</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    // A new ListHandler is built for each column over listDataProvider.getList(). A ListHandler
    // sorts the list it holds in place with the comparator registered for the clicked column. It
    // ignores sort events for columns it has no comparator for, so the separate handlers do not
    // act on each other's columns.
    ColumnSortEvent.ListHandler<ForwardClientDto> newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    // The comparator reads the raw field, not the shown text. A row shown as N/A is therefore
    // compared by its null value, and where it lands is up to TableComparatorString.
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getForwardGroup();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // Active column
    ImageResourceCell imageResourceCellActive = new ImageResourceCell();
    column = new Column<ForwardClientDto, ImageResource>(imageResourceCellActive) {
      @Override
      public ImageResource getValue(ForwardClientDto object) {
        // Maps the flag to an icon: 1 shows the info image and 0 the no-level image. Null, or any
        // other number such as 2, shows the unknown image.
        if (object != null && object.getActive() != null) {
          if (object.getActive() == 1) {
            return ResourceImagesLogLevels.ACCESS.logLevelInfo();
          } else if (object.getActive() == 0) {
            return ResourceImagesLogLevels.ACCESS.logLevelNoLevel();
          }
        }
        return ResourceImagesLogLevels.ACCESS.logLevelUnknown();
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Active</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    // Sorting uses the numeric flag, so rows are ordered by the stored number rather than by the
    // icon.
    newColumnSortHandler.setComparator(column, new TableComparatorInteger<ForwardClientDto>() {
      public Integer getValue(ForwardClientDto value) {
        return value.getActive();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // ForwardType column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        // The text starts as the prepared forward type, or N/A if the type is null. When the props
        // map has an stlAction key, a newline and the first value for that key are added. For
        // example, a prepared type T with stlAction values ["a","b"] shows "T\na". A null row
        // shows N/A alone.
        String valueToReturn = "";
        if (object != null) {
          if (object.getForwardType() != null) {
            valueToReturn = ForwardQueueUtils.prepareForwardType(object.getForwardType());
          } else {
            valueToReturn = "N/A";
          }
          HashMap<String, String[]> propHashMap = object.propsAsMap();
          // A null or empty map adds nothing. The checks run left to right, so containsKey is
          // reached only for a non-empty map.
          if (propHashMap != null && propHashMap.size() > 0 && propHashMap.containsKey("stlAction")) {
            valueToReturn += "\n" + propHashMap.get("stlAction")[0];
          }

        } else {
          valueToReturn = "N/A";
        }
        return valueToReturn;
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">" + "ForwardType" + "</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    // Sorts by the raw forward type, not by the prepared text with its stlAction suffix, so the
    // sort order can differ from the order of the shown text.
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getForwardType();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // OrderStatus column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getOrderStatus() != null) {
          return object.getOrderStatus();
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Order Status</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getOrderStatus();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // Retry column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getRetry() != null) {
          // The boxed retry count is unboxed and printed, for example 3 becomes "3". Null shows
          // N/A.
          return Integer.toString(object.getRetry());
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Retry</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    // Retry sorts by its integer value, so 10 comes after 9 rather than between 1 and 2 as it
    // would in a text sort.
    newColumnSortHandler.setComparator(column, new TableComparatorInteger<ForwardClientDto>() {
      public Integer getValue(ForwardClientDto value) {
        return value.getRetry();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // ErrorStatus column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getErrorStatus() != null) {
          return object.getErrorStatus();
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Error Status</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getErrorStatus();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // CreationNode column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getCreationNode() != null) {
          return object.getCreationNode();
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Creation Node</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getCreationNode();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // Destination column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getDestination() != null) {
          return object.getDestination();
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Destination</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getDestination();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // Last Err column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getLastErr() != null) {
          String lastError = object.getLastErr();
          // The whole message is shown, however long, and the comparator below sorts by that same
          // raw string.
          return lastError;
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Last Error</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    newColumnSortHandler.setComparator(column, new TableComparatorString<ForwardClientDto>() {
      public String getValue(ForwardClientDto value) {
        return value.getLastErr();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // CreationDateTime column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getCreationDateTime() != null) {
          // The creation time is a number passed to Date(long), which reads it as milliseconds
          // since the epoch, and is then printed with Date.toString.
          return new Date(object.getCreationDateTime()).toString();

        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Creation Date</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    // Sorting compares the raw millisecond values, so a larger number is a later instant and the
    // order is chronological rather than by the printed text.
    newColumnSortHandler.setComparator(column, new TableComparatorLong<ForwardClientDto>() {
      public Long getValue(ForwardClientDto value) {
        return value.getCreationDateTime();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

    // TouchedDateTime column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getTouchedDateTime() != null) {
          // The touched value is a Date printed with its own toString.
          return object.getTouchedDateTime().toString();

        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">LastTouched Date</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    newColumnSortHandler = new ColumnSortEvent.ListHandler<ForwardClientDto>(listDataProvider.getList());
    column.setSortable(true);
    // The comparator gets the Date itself, so ordering follows the stored instant and not the
    // printed string.
    newColumnSortHandler.setComparator(column, new TableComparatorDate<ForwardClientDto>() {
      public Date getValue(ForwardClientDto value) {
        return value.getTouchedDateTime();
      }
    });
    addColumnSortHandler(newColumnSortHandler);

  }

  @Override
  public boolean isFilledAndSelected() {
    // True only when the table has at least one row and the selection model holds at least one
    // entry. With zero rows it returns false even if entries are still selected.
    if (this.getRowCount() > 0 && selectionModel != null && selectionModel.getSelectedSet().size() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isFilled() {
    // Depends on the row count alone, so selection plays no part.
    if (this.getRowCount() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Class for rendering html text content within a column header.
   */
  private class HTMLHeader extends Header<String> {

    /**
     * Set once in the constructor and returned unchanged by getValue.
     */
    private String html;

    public HTMLHeader(String html) {
      // Each header gets its own HTMLCell to draw the string.
      super(new HTMLCell());
      this.html = html;
    }

    @Override
    public String getValue() {
      return html;
    }
  }

  /**
   * Cell for rendering html text content within a column header.
   */
  private class HTMLCell extends AbstractCell<String> {

    private HTMLCell() {
      super();
    }

    @Override
    public void render(Cell.Context context, String value, SafeHtmlBuilder sb) {
      // A null value draws nothing. Otherwise the string is added with appendHtmlConstant, so the
      // centring div stays markup instead of being escaped to text.
      if (value != null) {
        sb.appendHtmlConstant(value);
      }
    }
  }

}
