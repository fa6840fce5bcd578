/*
 * Carries one public text field that starts null, having no constructor.
 */
package com.dramedor.auto.event;

public class StringHolder {
    public String text ;
}
