/*
 * Plain data holder for a reply with a status flag, code and message, plus login and token
 * strings.
 */
package ru.dranenor.tk_sad;

class ResponseVendorToken {
    public boolean status;
    public int code;
    public String message;

    public String login;
    public String token;
}
