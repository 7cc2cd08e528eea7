/*
 * Purchase reply: status, error code and message, the product, global count and cost, a total
 * string and a coupon.
 */
package ru.dranenor.tk_sad;

class ResponseBuyProduct{
    public boolean status;
    public int code;
    public String message;
    public ProductEntity product;
    public int global_count;
    public int global_cost;
    public String total;
    public CuponEntity cupon;
}
