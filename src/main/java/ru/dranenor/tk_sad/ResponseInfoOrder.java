/*
 * Order info reply: status, error fields, a string-to-string info map, a TransportEntity list, and
 * cost as text.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;
import java.util.HashMap;

class ResponseInfoOrder{
    public boolean status;
    public int code;
    public String message;
    public HashMap<String, String> info;
    public ArrayList<TransportEntity> transport;
    public String cost;
}
