/*
 * Plain data holder for a reply with a status flag, code, message and one product.
 */
package ru.dranenor.tk_sad;

class ResponseProduct {
    public boolean status;
    public int code;
    public String message;
    public ProductEntity product;
}
