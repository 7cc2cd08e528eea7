/*
 * Holds one product size: its id, availability flag, cost, display value and the count already in
 * the cart.
 */
package ru.dranenor.tk_sad;

public class ProductSizeEntity{
    public long id;
    public int aviable;
    public int cost;
    public String value;

    public int count;

    public ProductSizeEntity(long id,int aviable,String value) {
        this.id = id;
        this.aviable = aviable;
        this.value = value;
    }

    public ProductSizeEntity() {
    }
}
