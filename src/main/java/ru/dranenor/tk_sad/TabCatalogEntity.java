/*
 * Data holder for a catalog tab: its category id and title.
 */
package ru.dranenor.tk_sad;

public class TabCatalogEntity {
    public long cat;
    public String title;
}
