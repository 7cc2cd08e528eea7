/*
 * Category products reply: status, error code and message, and a CatProductsEntity list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseCatProducts {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<CatProductsEntity> list;
}
