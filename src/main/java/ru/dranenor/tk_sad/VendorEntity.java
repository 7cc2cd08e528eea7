/*
 * Vendor entry: its id is used to fetch that vendor's token; name is shown.
 */
package ru.dranenor.tk_sad;

public class VendorEntity {
    public long id;
    public String name;
}
