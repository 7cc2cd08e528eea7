/*
 * Cart contents reply: status, error code and message, a product list, global count and cost, and
 * a coupon.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseCartProducts{
    public boolean status;
    public int code;
    public String message;
    public ArrayList<ProductEntity> list;
    public int global_count;
    public int global_cost;
    public CuponEntity cupon;
}
