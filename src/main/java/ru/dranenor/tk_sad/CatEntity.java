/*
 * Plain record for one category row, as drawn by CatsAdapter.
 */
package ru.dranenor.tk_sad;

public class CatEntity {
    public long cat_id;
    public String cat_name;
    public int prod_cnt;
    public int lux;
    public int news;
}
