/*
 * Builds the table column that offers an update action and a request action for each license row.
 * The column's value is the row's LicenseDto itself, which a CompositeCell hands to two sub-cells,
 * added and rendered in that order. Each sub-cell derives a hint string from the license and draws
 * it through LicActionCell. A click runs that sub-cell's field updater, which opens a
 * DialogFrameLc for the row with flags that differ per action.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.licactioncolumn;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.user.cellview.client.Column;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic.dialogframelc.DialogFrameLc;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.licactioncolumn.licactioncell.LicActionCell;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.licactioncolumn.licactioncell.LicenseActions;

import java.util.ArrayList;
import java.util.List;

public class LicActionColumn extends Column<LicenseDto, LicenseDto> {


    public LicActionColumn() {

        // The cell has to exist before the instance does, so a static factory builds it and passes
        // it to the Column constructor.
        super(generateActions());
    }

    private static CompositeCell<LicenseDto> generateActions() {

        final List<HasCell<LicenseDto, ?>> hasCellsLicenseDto = new ArrayList<>();

        // The string from getValue becomes the title attribute of the rendered div, so for license
        // id 7 the tooltip reads "Update License: 7", while the visible text is the action name.
        final HasCell<LicenseDto, String> hasCellLicenseDtoUpdate = new HasCell<LicenseDto, String>() {
            @Override
            public String getValue(LicenseDto object) {
                return String.valueOf("Update License: " + object.getLicenseId());
            }

            @Override
            public FieldUpdater<LicenseDto, String> getFieldUpdater() {
                return new FieldUpdater<LicenseDto, String>() {
                    @Override
                    public void update(int index, LicenseDto object, String value) {
                       // The clicked string is ignored; the dialog gets the row object with flags
                       // true, false, which is the reverse of the request action.
                       new DialogFrameLc("License " + object.getLicenseId(), object, true, false);
                    }
                };
            }

            @Override
            public Cell<String> getCell() {
                return new LicActionCell(LicenseActions.Update);
            }
        };

        final HasCell<LicenseDto, String> hasCellLicenseDtoRequest = new HasCell<LicenseDto, String>() {
            @Override
            public String getValue(LicenseDto object) {
                return "Request new License for Hardware: " + object.getHardwareKey();
            }

            @Override
            public FieldUpdater<LicenseDto, String> getFieldUpdater() {
                return new FieldUpdater<LicenseDto, String>() {
                    @Override
                    public void update(int index, LicenseDto object, String value) {
                      new DialogFrameLc("New license for hardware " + object.getHardwareKey(), object, false, true);
                    }
                };
            }

            @Override
            public Cell<String> getCell() {
                return new LicActionCell(LicenseActions.Request);
            }
        };

        hasCellsLicenseDto.add(hasCellLicenseDtoUpdate);
        hasCellsLicenseDto.add(hasCellLicenseDtoRequest);

        // CompositeCell routes each browser event to the sub-cell whose element holds the target
        // and calls that sub-cell's field updater with its getValue result.
        CompositeCell<LicenseDto> compCell = new CompositeCell<LicenseDto>(hasCellsLicenseDto);
        return compCell;
    }

    /**
     * The composite cell and both sub-cells need the whole row, so the column passes the row
     * object through unchanged.
     */
    @Override
    public LicenseDto getValue(LicenseDto object) {
        return object;
    }
}
