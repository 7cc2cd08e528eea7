/*
 * Menu reply: status, error code and message, and a TabCatalogEntity list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseMenu {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<TabCatalogEntity> list;
}
