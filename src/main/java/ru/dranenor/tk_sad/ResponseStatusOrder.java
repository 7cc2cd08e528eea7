/*
 * Plain data holder for a reply with a status flag, code and message, plus an integer new_status.
 */
package ru.dranenor.tk_sad;

class ResponseStatusOrder {
    public boolean status;
    public int code;
    public String message;
    public int new_status;
}
