/*
 * Plain data holder for a reply with a status flag, code and message, plus login and password
 * strings.
 */
package ru.dranenor.tk_sad;

class ResponsePassword {
    public boolean status;
    public int code;
    public String message;

    public String login;
    public String password;
}
