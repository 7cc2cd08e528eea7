/*
 * Order reply: status, error fields, a product list, and one OrderEntity.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

class ResponseOrder {
    public boolean status;
    public int code;
    public String message;
    public ArrayList<ProductEntity> list;
    public OrderEntity order;
}
