package com.lanbelor.gwt.document.util;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

/**
 * The Class UtilDocument.
 */
public class UtilDocument {

    /**
     * Creates the IHE classification.
     *
     * @param nodeRepresentation
     *            the node representation
     * @param value
     *            the value
     * @param schema
     *            the schema
     * @return the IHE classification client dto
     */
    public static IHEClassificationClientDto createIheClassification(String nodeRepresentation, String value,
            String schema) {
        IHEClassificationClientDto iheClassificationClientDto = null;
        iheClassificationClientDto = new IHEClassificationClientDto();
        // Null arguments are skipped, so the matching field keeps the new DTO's default instead of
        // being set to null.
        if (nodeRepresentation != null) {
            iheClassificationClientDto.setNodeRepresentation(nodeRepresentation);
        }

        if (value != null) {
            iheClassificationClientDto.setValue(value);
        }

        if (schema != null) {
            // The single schema is wrapped in a one-element array, so "X" becomes { "X" }.
            iheClassificationClientDto.setSchema(new String[] { schema });
        }

        return iheClassificationClientDto;
    }

    /**
     * Creates the IHE classification list.
     *
     * @param iheClassificationClientDto
     *            the IHE classification client dto
     * @return the array list
     */
    public static ArrayList<IHEClassificationClientDto> createIheClassificationList(
            IHEClassificationClientDto iheClassificationClientDto) {
        // A null argument yields an empty list, never null, so callers can iterate the result
        // without a null check.
        ArrayList<IHEClassificationClientDto> iheClassifications = new ArrayList<IHEClassificationClientDto>(0);
        if (iheClassificationClientDto != null) {
            iheClassifications.add(iheClassificationClientDto);
        }

        return iheClassifications;
    }
}
