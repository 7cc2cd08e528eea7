/*
 * One review entry; ReviewsAdapter turns its integer rating into five filled or empty stars.
 */
package ru.dranenor.tk_sad;

public class ReviewEntity {
    public String name;
    public String date;
    public String comment;
    public String avatar;
    public int rating;
}
