/*
 * One tracking event row: date text, description and a readable status label.
 */
package ru.dranenor.tk_sad;

public class PackageDetailEntity {

    public String dt;
    public String description;
    public String human_status;

}
