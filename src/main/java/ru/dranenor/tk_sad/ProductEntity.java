package ru.dranenor.tk_sad;

import java.util.ArrayList;

/**
 * Product as parsed from the server response; field names are the JSON keys.
 */
public class ProductEntity {
    public long id;
    public long price_id;
    public String name;
    /**
     * A whole number; ProductActivity shows it with "руб" after it.
     */
    public int cost;
    public int count;
    public String note;
    public String img;
    public String img_small;
    public String img_med;
    public String art;
    public String mini_desc;
    public int active;
    public int mark;
    public int lux;
    public int status;
    /**
     * Sizes open in SizesActivity through ProductActivity.onGetSizes.
     */
    public ArrayList<ProductSizeEntity> sizes;
    public ArrayList<ProductOptEntity> opts;
    public ArrayList<String> images;
}
