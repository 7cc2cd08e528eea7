/*
 * Order detail reply: status, error code and message, a product list, and an OrderDetailEntity
 * info list.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseOrderDetail{
    public boolean status;
    public int code;
    public String message;
    public ArrayList<ProductEntity> list_prods;
    public ArrayList<OrderDetailEntity> list_info;
}
