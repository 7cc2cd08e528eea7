/*
 * Categories reply: status, error code and message, and a CatEntity list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseCats {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<CatEntity> list;
}
