/*
 * Plain data holder for a reply with a status flag, code, message and package detail list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponsePackageDetail {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<PackageDetailEntity> list;
}
