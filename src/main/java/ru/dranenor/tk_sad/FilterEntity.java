/*
 * One filter: its options, or for a range filter its current and original bounds.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

public class FilterEntity {
    public long id;
    public int type;
    public String name;
    public ArrayList<FilterOptionEntity> options;
    public int cost_min = 0;
    public int cost_max = 0;
    public int cost_min_orig = 0;
    public int cost_max_orig = 0;
}
