/*
 * Plain data holder for one notification: id, title, message text and a numeric type.
 */
package ru.dranenor.tk_sad;

public class NotifyEntity {
    public int id;
    public String title;
    public String message;
    public int type;
}
