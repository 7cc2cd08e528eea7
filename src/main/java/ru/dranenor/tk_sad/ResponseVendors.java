/*
 * Plain data holder for a reply with a status flag, code, message and vendor list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseVendors {
    public boolean status;
    public int code;
    public String message;

    public ArrayList<VendorEntity> list;
}
