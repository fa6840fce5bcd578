package com.dramedor.auto.model;

/**
 * One slide of the image carousel: an advertisement, whose pic the carousel shows.
 */
public class ADInfo extends Advertisement {
}
