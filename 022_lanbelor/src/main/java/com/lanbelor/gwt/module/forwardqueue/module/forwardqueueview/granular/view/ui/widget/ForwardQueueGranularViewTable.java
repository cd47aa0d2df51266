/*
 * Shows ForwardClientDto rows in a table whose first column is a checkbox tied to a
 * MultiSelectionModel, followed by fixed-width text and icon columns that add no sort handling.
 * The constructor installs the selection model together with the checkbox selection manager. The
 * checkbox column and isFilledAndSelected both read that same model. createColumns builds every
 * column from a getValue that reads one field of the row and shows N/A when the row or the field
 * is null. Column titles are HTML strings, drawn by the private HTMLHeader and HTMLCell classes,
 * so their markup takes effect.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.lanbelor.gwt.gui.client.widget.datatable.DataTable;
import com.lanbelor.gwt.resources.images.loglevels.ResourceImagesLogLevels;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ForwardQueueGranularViewTable extends DataTable<ForwardClientDto> {

  /**
   * Holds the ticked rows. The same instance is installed as the table's selection model, read by
   * the checkbox column and counted by isFilledAndSelected.
   */
  private MultiSelectionModel<ForwardClientDto> selectionModel = new MultiSelectionModel<ForwardClientDto>();

  public ForwardQueueGranularViewTable() {
    super(false, true);
    // The checkbox manager from DefaultSelectionEventManager turns clicks on a checkbox into
    // selection toggles. This is why the checkbox cell itself is told not to handle selection.
    setSelectionModel(selectionModel, DefaultSelectionEventManager.<ForwardClientDto> createCheckboxManager());
  }

  /**
   * Returns the concrete MultiSelectionModel rather than the base type, so the full selected set
   * is reachable without a cast.
   */
  @Override
  public MultiSelectionModel<ForwardClientDto> getSelectionModel() {
    return selectionModel;
  }

  /**
   * Adds columns in display order: checkbox, group, active, order status, retry, error status,
   * creation node, destination, last error, creation date and last touched date.
   */
  protected void createColumns(boolean sortable) {

    // The first false marks the cell as not depending on selection, and the second leaves
    // selection to the checkbox manager. getConsumedEvents copies the inherited event set into a
    // new set and adds click, so the cell is also sent click events.
    Column<ForwardClientDto, Boolean> checkColumn = new Column<ForwardClientDto, Boolean>(new CheckboxCell(false, false) {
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
    addColumn(checkColumn);
    checkColumn.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    // Widths are fixed in pixels: 15 for the checkbox, 25 for the active and retry columns, 35 for
    // order status and 75 for every other column.
    setColumnWidth(checkColumn, 15, com.google.gwt.dom.client.Style.Unit.PX);

    // ForwardGroup column
    Column<ForwardClientDto, ?> column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        // Both the row and the field are null-checked, so a null row or an unset group shows N/A.
        // The text columns below use the same fallback.
        if (object != null && object.getForwardGroup() != null) {
          return object.getForwardGroup();
        }
        return "N/A";
      }
    };
    // The title string goes through HTMLHeader, which writes it as markup, so the wrapping div
    // centres the title.
    addColumn(column, new HTMLHeader("<div align=\"center\">ForwardGroup</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

    // Active column
    ImageResourceCell imageResourceCellActive = new ImageResourceCell();
    column = new Column<ForwardClientDto, ImageResource>(imageResourceCellActive) {
      @Override
      public ImageResource getValue(ForwardClientDto object) {
        // Maps the flag to an icon: 1 shows the info image and 0 the no-level image. Null, or any
        // other number such as 2, falls through to the unknown image.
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
    setColumnWidth(column, 25, com.google.gwt.dom.client.Style.Unit.PX);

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
    setColumnWidth(column, 35, com.google.gwt.dom.client.Style.Unit.PX);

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
    setColumnWidth(column, 25, com.google.gwt.dom.client.Style.Unit.PX);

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
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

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
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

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
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

    // Last Err column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getLastErr() != null) {
          String lastError = object.getLastErr();
          // Messages longer than 20 characters are cut. A 25-character message shows its first 20
          // characters plus " ...", 24 characters in all, while a message of exactly 20 characters
          // shows unchanged.
          if (lastError.length() > 20) {
            return lastError.substring(0, 20) + " ...";
          } else {
            return lastError;
          }
        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">Last Error</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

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
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

    // TouchedDateTime column
    column = new TextColumn<ForwardClientDto>() {
      @Override
      public String getValue(ForwardClientDto object) {
        if (object != null && object.getTouchedDateTime() != null) {
          // The touched value is printed with its own toString, with no conversion here.
          return object.getTouchedDateTime().toString();

        }
        return "N/A";
      }
    };
    addColumn(column, new HTMLHeader("<div align=\"center\">LastTouched Date</div>"));
    column.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    setColumnWidth(column, 75, com.google.gwt.dom.client.Style.Unit.PX);

  }

  /**
   * True only when the table has at least one row and the selection model holds at least one
   * entry. An empty table returns false even if old entries are still selected.
   */
  public boolean isFilledAndSelected() {
    if (this.getRowCount() > 0 && selectionModel != null && selectionModel.getSelectedSet().size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Depends on the row count alone, so selection plays no part.
   */
  public boolean isFilled() {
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
      // A null value draws nothing. Otherwise the string is added with appendHtmlConstant, so its
      // tags stay markup instead of being escaped.
      if (value != null) {
        sb.appendHtmlConstant(value);
      }
    }
  }

}
