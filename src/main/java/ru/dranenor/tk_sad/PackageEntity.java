/*
 * Public fields for one package. getMyIntent reads track_id and ttn from it.
 */
package ru.dranenor.tk_sad;

public class PackageEntity {

    public String order_id;
    public String track_id;
    public String ttn;
    public String deliverytax;
    public String status;
    public String weight;

}
