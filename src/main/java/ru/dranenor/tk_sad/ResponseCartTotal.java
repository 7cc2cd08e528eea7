/*
 * Cart totals reply: status, count, cost, error message and code, and a coupon.
 */
package ru.dranenor.tk_sad;

class ResponseCartTotal {
    public boolean status;
    public int count;
    public int cost;
    public String message;
    public int code;
    public CuponEntity cupon;
}
