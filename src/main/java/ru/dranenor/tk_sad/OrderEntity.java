/*
 * Public fields for one order row, which OrdersAdapter displays and OrdersActivity reads.
 */
package ru.dranenor.tk_sad;

public class OrderEntity {

    public long id;
    public String dt;
    public int cnt;
    public int cost;
    public int status;
    public int summ;
    public String ord_status;
    public int pay_status;

}
