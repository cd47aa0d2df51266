/*
 * Shared base for the code-list helpers. It turns an EhrCodeItem into the
 * IHEClassificationClientDto that CodeListComboBoxTool attaches to each list box entry.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

public class CodeListTool
{
    
    public static IHEClassificationClientDto getClassification(String codeMap, String code) throws Exception
    {
        return null;
    }
    
    protected static IHEClassificationClientDto createIHEClassification(EhrCodeItem item)
    {
        if (item == null)
        {
            return null;
        }
        
        // The code becomes the node representation, the display becomes the value, and the coding
        // scheme becomes the only element of the schema array.
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        classification.setNodeRepresentation(item.getValue(EhrCodeItem.CODE));
        classification.setValue(item.getValue(EhrCodeItem.DISPLAY));
        classification.setSchema(new String[] { item.getValue(EhrCodeItem.CODINGSCHEME) });
        
        return classification;
    }
}
