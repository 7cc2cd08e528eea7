/*
 * Html tag handler that starts each opening li tag on a new line, indented by a tab.
 */
package ru.dranenor.tk_sad;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class UlTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equals("li") && opening){
            output.append("\n" + "\t");
        }
    }
}
