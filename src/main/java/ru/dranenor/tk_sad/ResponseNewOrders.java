/*
 * New orders reply: status, error code and message, and an integer orders count.
 */
package ru.dranenor.tk_sad;

class ResponseNewOrders {
    public boolean status;
    public int code;
    public String message;
    public int orders;
}
