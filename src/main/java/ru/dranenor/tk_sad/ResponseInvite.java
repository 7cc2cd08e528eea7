/*
 * Invite reply: status, error code and message, and a text string.
 */
package ru.dranenor.tk_sad;

class ResponseInvite {
    public boolean status;
    public int code;
    public String message;
    public String text;
}
