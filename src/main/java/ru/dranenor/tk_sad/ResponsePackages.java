/*
 * Plain data holder for a reply with a status flag, code, message and package list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponsePackages {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<PackageEntity> list;
}
