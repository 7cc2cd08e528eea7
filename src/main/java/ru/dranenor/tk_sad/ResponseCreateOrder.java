/*
 * Order creation reply: status, error code and message, and the order number as a long.
 */
package ru.dranenor.tk_sad;

class ResponseCreateOrder {
    public boolean status;
    public int code;
    public String message;
    public long order;
}
