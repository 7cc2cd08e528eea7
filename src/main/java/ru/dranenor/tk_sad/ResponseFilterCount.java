/*
 * Filter count reply: status, error code and message, and an integer count.
 */
package ru.dranenor.tk_sad;

class ResponseFilterCount {
    public boolean status;
    public int code;
    public String message;
    public int count;
}
