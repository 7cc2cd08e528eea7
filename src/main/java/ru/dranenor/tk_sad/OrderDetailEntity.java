/*
 * One order-detail row: either a name/value pair, a section title (name only), or a product.
 */
package ru.dranenor.tk_sad;

public class OrderDetailEntity {
    public String name;
    public String value;
    public ProductEntity product;

    OrderDetailEntity() {}

    OrderDetailEntity(ProductEntity item) {
        this.product = item;
    }

    OrderDetailEntity(String item) {
        this.name = item;
    }
}
