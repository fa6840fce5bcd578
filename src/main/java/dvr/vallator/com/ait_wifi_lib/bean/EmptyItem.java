/*
 * An empty class with no fields or methods that holds no data.
 */
package dvr.vallator.com.ait_wifi_lib.bean;

public class EmptyItem {
}
