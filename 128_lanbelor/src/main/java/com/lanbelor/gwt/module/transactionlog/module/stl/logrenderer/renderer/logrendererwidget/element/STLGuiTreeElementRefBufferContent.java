/*
 * Text area that shows an STLBuffer's content at 85% width. Its height is derived from the
 * content's line count, plus one row for the blank line put in front of the text.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.STLGuiTreeText;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLGuiTreeElementRefBufferContent extends TextArea implements STLGuiTreeText
{
    public STLGuiTreeElementRefBufferContent ( STLBuffer stlBuffer )
    {
        setWidth( "85%" );

        setHeight( calcTextAreaHeight( stlBuffer.getBuffer() ) + "px" );

        // The leading newline creates an empty first row, and the extra row counted in
        // calcTextAreaHeight makes room for it.
        setText( "\n" + stlBuffer.getBuffer() );
    }

    protected int calcTextAreaHeight ( String text )
    {
        // The regex matches a newline, so "a\nb" gives 2 pieces, 3 rows and 51 px. Trailing empty
        // pieces are dropped by split.
        int rowCnt = text.split( "\\\n" ).length + 1;

        return rowCnt * 17;
    }

    protected int calcTextAreaWidth ( int subtract )
    {
        // For example, a client width of 300 with subtract 350 gives -50, so the 400 px fallback
        // is returned.
        int textAreaWidth = Window.getClientWidth() - subtract;

        if ( textAreaWidth <= 0 )
        {
            return 400;
        }

        return textAreaWidth;
    }
}
