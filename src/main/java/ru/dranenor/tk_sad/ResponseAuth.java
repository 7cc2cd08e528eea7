/*
 * Authentication reply: status, token, type, error code and message, key, and an option set.
 */
package ru.dranenor.tk_sad;

import java.util.Set;

class ResponseAuth {
    public boolean status;
    public String token;
    public int type;
    public int code;
    public String message;
    public String key;
    public Set<String> options;
}
