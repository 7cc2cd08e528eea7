/*
 * Orders reply: status, error code and message, and an OrderEntity list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseOrders {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<OrderEntity> list;
}
