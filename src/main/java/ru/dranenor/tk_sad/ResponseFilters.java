/*
 * Filters reply: status, error code and message, a FilterEntity list, and a count.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseFilters {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<FilterEntity> list;
    public int count;
}
