/*
 * One filter option: name, selection flag, and query id and value.
 */
package ru.dranenor.tk_sad;

public class FilterOptionEntity {
    public String name;
    public boolean selected;

    public int value;
    public long id;
    public int count;
}
