/*
 * Plain data holder for a reply with a status flag, message and bonus string, but no code.
 */
package ru.dranenor.tk_sad;

class ResponseQRCode {
    public boolean status;
    public String message;
    public String bonus;
}
