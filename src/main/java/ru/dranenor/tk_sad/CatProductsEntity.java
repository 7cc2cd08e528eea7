/*
 * Plain record pairing a category id and name with products.
 */
package ru.dranenor.tk_sad;

import java.util.ArrayList;

public class CatProductsEntity {

    public long cat_id;
    public String name;
    public ArrayList<ProductEntity> list;

}
