/*
 * Holds a code, a title and a visibility flag in public fields that the constructor sets together.
 */
package com.dramedor.auto.event;

public class RecordHolder {
    public int code;
    public String title;
    public boolean visible;
    public RecordHolder(int code, String title, boolean visible) {
        this.code = code;
        this.title = title;
        this.visible = visible;
    }
}
