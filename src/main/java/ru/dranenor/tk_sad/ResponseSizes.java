/*
 * Plain data holder for a reply with a status flag, code and message, plus two integer lists,
 * sizes and aviable.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseSizes {
    public boolean status;
    public int code;
    public String message;

    public ArrayList<Integer> sizes;
    public ArrayList<Integer> aviable;
}
