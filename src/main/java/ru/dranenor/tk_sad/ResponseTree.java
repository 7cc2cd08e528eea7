/*
 * Plain data holder for a reply with a status flag, code, message and category tree list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseTree {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<CatTreeEntity> list;
}
