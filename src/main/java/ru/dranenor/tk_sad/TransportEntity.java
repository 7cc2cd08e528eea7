/*
 * Data holder with an id, a name and a url.
 */
package ru.dranenor.tk_sad;

public class TransportEntity {
    public long id;
    public String name;
    public String url;
}
