package com.dramedor.auto.model;

/**
 * One slide of the image carousel (ImageCycleView): an advertisement.
 */
public class ADInfo extends Advertisement {
}
