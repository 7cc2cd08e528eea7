/*
 * Plain data holder for a reply with a status flag, code, message and product size list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseSizesBuy {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<ProductSizeEntity> list;
}
