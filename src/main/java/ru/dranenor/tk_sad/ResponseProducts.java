/*
 * Plain data holder for a reply with a status flag, code and message, a string-to-string params
 * map and a product list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;
import java.util.HashMap;

class ResponseProducts {
    public boolean status;
    public int code;
    public String message;
    public HashMap<String, String> params;
    public ArrayList<ProductEntity> list;
}
