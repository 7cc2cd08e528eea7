/*
 * Plain record for one tree category; parent 0 marks top level.
 */
package ru.dranenor.tk_sad;

public class CatTreeEntity {

    public long id;
    public String name;
    public int count;
    public int lux;
    public int news;
    public int level;
    public long parent;

}
