/*
 * Builds the columns of a sortable license table on top of ResultTable, which supplies inputList,
 * addColumn, addColumnSortHandler and the row-click hook used here. createColumns adds one text or
 * image column per license attribute. Each of these gets its own ListHandler over inputList, whose
 * comparator orders that column. Last come an action column without sorting and a row-click
 * handler that opens a dialog for the clicked license. The status column and its comparator both
 * read the current clock, so the icon shown and the sort order depend on when they run.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable;

import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.TextColumn;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic.dialogframelc.DialogFrameLc;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.licactioncolumn.LicActionColumn;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.resulttable.ResultTable;
import com.lanbelor.gwt.module.licensing.module.resources.images.ResourceImagesLicensingModule;

import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

/**
 * Fixes the row type of ResultTable to LicenseDto; all behaviour here lives in the createColumns
 * override.
 */
public class LicResultTable extends ResultTable<LicenseDto> {

    @Override
    protected void createColumns() {

        // Declared with the raw Column type so the one variable can hold text columns, the image
        // column and the action column in turn.
        Column col = null;
        // Reassigned for every column; each earlier handler stays registered through
        // addColumnSortHandler, so reusing the variable does not drop it.
        ColumnSortEvent.ListHandler<LicenseDto> colSortHandler = null;
        // LicenseID
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                // Concatenation turns a null ID into the text "null" instead of an empty cell; an
                // ID of 42 shows as "42".
                return "" + object.getLicenseId();
            }
        };
        addColumn(col, "LicenseID");
        col.setSortable(true);
        // A new handler per column: ListHandler sorts only when the clicked column has a
        // comparator set on it, so each handler reacts to its own column and sorts inputList in
        // place.
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        // Every comparator here has the same shape. A row whose key is present sorts after a null
        // row or a row whose key is null. Two null rows or two null keys compare as 0.
        // ListHandler reverses the result for descending order, so each comparator only defines
        // ascending order.
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    // IDs are compared as text, not as numbers: for IDs 9 and 10, "10" is less
                    // than "9" because '1' comes before '9', so 10 sorts first in ascending order.
                    String o1ID = Objects.toString(o1.getLicenseId(), null);
                    String o2ID = Objects.toString(o2.getLicenseId(), null);
                    if (o1ID != null) {
                        if (o2ID != null) {
                            return o1ID.compareTo(o2ID);
                        } else {
                            return 1;
                        }
                    }
                    return o2ID == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        // Once registered on the table, this handler's sort runs when this column's header is
        // clicked.
        addColumnSortHandler(colSortHandler);
        // Status
        col = new Column<LicenseDto, ImageResource>(new ImageResourceCell()) {
            @Override
            public ImageResource getValue(LicenseDto object) {
                // Status is judged against the current time in milliseconds each time the cell
                // renders, so a row may change icon on a later redraw without its data changing.
                switch (object.getStatus(new Date().getTime())) {
                    case GREEN:
                        return ResourceImagesLicensingModule.ACCESS.iconStatusValid();
                    case YELLOW:
                        return ResourceImagesLicensingModule.ACCESS.iconStatusExpiring();
                    case RED:
                        return ResourceImagesLicensingModule.ACCESS.iconStatusCritical();
                    case GRAY:
                        return ResourceImagesLicensingModule.ACCESS.iconStatusInvalid();
                }
                // Reached for a status with no case above; ImageResourceCell draws nothing for
                // null, leaving the cell blank.
                return null;
            }
        };
        addColumn(col, "Status");
        col.setSortable(true);
        // This comparator differs from the others only in calling getStatus with a shared
        // timestamp instead of a plain getter.
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                // Taken once per comparison so both rows are judged at the same instant.
                long currDate = new Date().getTime();
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getStatus(currDate) != null) {
                        if (o2.getStatus(currDate) != null) {
                            // Enum compareTo follows the declaration order of the status
                            // constants, so ascending order is that order, not alphabetical by
                            // name.
                            return o1.getStatus(currDate).compareTo(o2.getStatus(currDate));
                        } else {
                            return 1;
                        }
                    }
                    return o2.getStatus(currDate) == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Hardwarekey
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                // A null hardware key renders as an empty cell in a TextColumn.
                return object.getCurrentHardwareKey();
            }
        };
        addColumn(col, "HardwareKey");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getCurrentHardwareKey() != null) {
                        if (o2.getCurrentHardwareKey() != null) {
                            // String.compareTo is case-sensitive and compares UTF-16 code units,
                            // so "Zeta" sorts before "alpha" because 'Z' (90) is below 'a' (97).
                            return o1.getCurrentHardwareKey().compareTo(o2.getCurrentHardwareKey());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getCurrentHardwareKey() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Issuer Name
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                return object.getIssuerName();
            }
        };
        addColumn(col, "Issuer Name");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getIssuerName() != null) {
                        if (o2.getIssuerName() != null) {
                            // A name that is a prefix of another sorts first: "Ann" comes before
                            // "Anna".
                            return o1.getIssuerName().compareTo(o2.getIssuerName());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getIssuerName() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Issuer Address
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                return object.getIssuerAddress();
            }
        };
        addColumn(col, "Issuer Address");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getIssuerAddress() != null) {
                        if (o2.getIssuerAddress() != null) {
                            // Addresses compare as whole strings from the first character, so a
                            // leading number is compared digit by digit: "12 X" sorts before "9
                            // X".
                            return o1.getIssuerAddress().compareTo(o2.getIssuerAddress());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getIssuerAddress() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Customer Name
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                return object.getCustomerName();
            }
        };
        addColumn(col, "Customer Name");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getCustomerName() != null) {
                        if (o2.getCustomerName() != null) {
                            // Customer names compare by exact text, so a trailing space makes two
                            // otherwise equal names unequal.
                            return o1.getCustomerName().compareTo(o2.getCustomerName());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getCustomerName() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Customer Address
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                // Customer address is shown as stored text; null shows as an empty cell.
                return object.getCustomerAddress();
            }
        };
        addColumn(col, "Customer Address");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getCustomerAddress() != null) {
                        if (o2.getCustomerAddress() != null) {
                            return o1.getCustomerAddress().compareTo(o2.getCustomerAddress());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getCustomerAddress() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Customer Email
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                return object.getCustomerEmail();
            }
        };
        addColumn(col, "Customer Email");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getCustomerEmail() != null) {
                        if (o2.getCustomerEmail() != null) {
                            // Emails compare case-sensitively too, so addresses that differ only
                            // in capital letters are not treated as equal.
                            return o1.getCustomerEmail().compareTo(o2.getCustomerEmail());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getCustomerEmail() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Creation Time
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                // Creation time is already text, so this column shows it unformatted and the
                // comparator below works on the text.
                return object.getCreationTime();
            }
        };
        addColumn(col, "Creation Time");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getCreationTime() != null) {
                        if (o2.getCreationTime() != null) {
                            // Textual order matches time order only when the text puts the largest
                            // unit first with fixed widths; otherwise, for example, a day "10"
                            // sorts before a day "9".
                            return o1.getCreationTime().compareTo(o2.getCreationTime());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getCreationTime() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Valid until
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                // Shown as the stored text, like creation time.
                return object.getValidUntil();
            }
        };
        addColumn(col, "Valid until");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getValidUntil() != null) {
                        if (o2.getValidUntil() != null) {
                            // Same textual comparison as creation time, with the same dependence
                            // on the text format.
                            return o1.getValidUntil().compareTo(o2.getValidUntil());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getValidUntil() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Product
        col = new TextColumn<LicenseDto>() {
            @Override
            public String getValue(LicenseDto object) {
                // The product is shown and sorted by its string form, so ordering follows that
                // text rather than any other order of products.
                return object.getProductAsString();
            }
        };
        addColumn(col, "Product");
        col.setSortable(true);
        colSortHandler = new ColumnSortEvent.ListHandler(inputList);
        colSortHandler.setComparator(col, new Comparator<LicenseDto>() {
            @Override
            public int compare(LicenseDto o1, LicenseDto o2) {
                if (o1 != null) {
                    if (o2 == null) {
                        return 1;
                    }
                    if (o1.getProductAsString() != null) {
                        if (o2.getProductAsString() != null) {
                            return o1.getProductAsString().compareTo(o2.getProductAsString());
                        } else {
                            return 1;
                        }
                    }
                    return o2.getProductAsString() == null ? 0 : -1;
                }
                return o2 == null ? 0 : -1;
            }
        });
        addColumnSortHandler(colSortHandler);
        // Action Column
        col = new LicActionColumn();
        addColumn(col, "Actions");
        // RowClickHandler
        addRowClickHandler(new ResultTableRowClickHandler<LicenseDto>() {
            @Override
            public void onClick(LicenseDto object) {
                // The dialog is created for its side effects and not kept; its title is "License "
                // followed by the ID, so an ID of 42 gives "License 42".
                new DialogFrameLc("License " + object.getLicenseId(), object, false, false);
            }
        });
    }
}
