/*
 * Cart order summary reply: status, an integer sum, bonus as text, and a coupon.
 */
package ru.dranenor.tk_sad;

class ResponseCartOrderInfo{
    public boolean status;
    public int summ;
    public String bonus;
    public CuponEntity cupon;
}
