/*
 * Cart count change reply: status, error fields, and the new global count and cost.
 */
package ru.dranenor.tk_sad;

class ResponseChangeCountCart {
    public boolean status;
    public int code;
    public String message;
    public int global_count;
    public int global_cost;
}
