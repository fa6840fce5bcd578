/*
 * A list row that carries a heading string and is typed as a title item.
 */
package dvr.vallator.com.ait_wifi_lib.bean;

/**
 * 标题项
 */
public class TitleItem extends ListItem {
    public String title;

    public TitleItem(String title) {
        this.title = title;
        itemType = ListItem.TYPE_ITEM_TITLE;
    }
}
