/*
 * Plain data holder for one row of a menu list shown by MyListAdapter. id is an ACTION_* code
 * naming what the row triggers. ACTION_NULL (-1) marks rows that trigger nothing, such as headers.
 * type selects the row kind, title holds HTML, and icon is a drawable resource id where 0 means
 * none.
 */
package ru.dranenor.tk_sad;

public class MyListItem {
    /**
     * Set by the no-argument constructor and the header constructor, so those rows never match a
     * real action.
     */
    public static final int ACTION_NULL = -1;
    public static final int ACTION_EXIT = 1;
    public static final int ACTION_PASS = 2;
    public static final int ACTION_CART = 3;
    public static final int ACTION_ORDERS = 4;
    public static final int ACTION_SHARE = 5;
    public static final int ACTION_VENDORS = 6;
    public static final int ACTION_CATALOG = 7;
    public static final int ACTION_CABINET = 8;
    public static final int ACTION_INVITE  = 10;
    public static final int ACTION_AUTH  = 11;
    public static final int ACTION_REGISTER  = 12;
    public static final int ACTION_PROFILE  = 13;
    public static final int ACTION_REQUEST  = 14;
    public static final int ACTION_FAQ  = 15;
    public static final int ACTION_DELIVERY  = 16;
    public static final int ACTION_PAY  = 17;
    public static final int ACTION_CONTACTS = 18;
    public static final int ACTION_ABOUT = 19;
    public static final int ACTION_RETURN = 20;
    public static final int ACTION_SIZES = 21;
    public static final int ACTION_HOME = 22;
    public static final int ACTION_CALL = 23;
    public static final int ACTION_CATALOG_PROD = 24;
    public static final int ACTION_REVIEW = 25;
    public static final int ACTION_PACKAGES = 26;
    public static final int ACTION_PRIVACY = 27;
    public int id;
    /**
     * MyListAdapter draws type 1 as a separator header and any other value, including this default
     * 0, as an ordinary row.
     */
    public int type = 0;
    public String title;
    public String subTitle;
    public int icon;
    public int notify;

    public MyListItem() {
        id = ACTION_NULL;
    }

    /**
     * Leaves icon at 0 and subTitle at null, so the adapter hides both views for this row.
     */
    public MyListItem(int id, String title) {
        this.title = title;
        this.id = id;
    }

    public MyListItem(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public MyListItem(int id, String title, String subTitle, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
        this.id = id;
    }

    /**
     * Header rows: pass type 1 to get the separator layout. The id is fixed to ACTION_NULL because
     * a header does nothing.
     */
    public MyListItem(String title, int type) {
        this.title = title;
        this.type = type;
        this.id = ACTION_NULL;
    }
}
