/*
 * Keys reply: status, catalog and super keys, a phone, and an error code and message.
 */
package ru.dranenor.tk_sad;

class ResponseKeys {
    public boolean status;
    public String catalog_key;
    public String super_key;
    public String phone;
    public int code;
    public String message;
}
