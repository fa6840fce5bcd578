/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.dramedor.auto.event;

public class BlankHolder {
}
