/*
 * Base for list rows: each row is tagged by itemType as a title, image or footer.
 */
package dvr.vallator.com.ait_wifi_lib.bean;

public class ListItem {
    public static final int TYPE_ITEM_TITLE = 1;
    public static final int TYPE_ITEM_IMAGE = 2;
    public static final int TYPE_ITEM_FOOTER = 3;

    public int itemType;
}
