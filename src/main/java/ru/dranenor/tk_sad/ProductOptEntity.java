package ru.dranenor.tk_sad;

/**
 * One row of the product's parameter table.
 */
public class ProductOptEntity {
    public long id;
    public String name;
    public String value;

    public ProductOptEntity(long id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    /**
     * Leaves id at 0 and name and value null.
     */
    public ProductOptEntity() {
    }
}
