/*
 * Key reply: status, a single key string, and an error code and message.
 */
package ru.dranenor.tk_sad;

class ResponseKey {
    public boolean status;
    public String key;
    public int code;
    public String message;
}
