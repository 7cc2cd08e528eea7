/*
 * Base reply shape with a status flag, code and message; ResponseWaitOrders extends it.
 */
package ru.dranenor.tk_sad;

class ResponseStatus {
    public boolean status;
    public int code;
    public String message;
}
