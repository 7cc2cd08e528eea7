/*
 * Server reply holder: a success flag plus an app id and an app key.
 */
package ru.dranenor.tk_sad;

class ResponseApp {
    public boolean status;
    public long app_id;
    public String app_key;
}
