package com.dramedor.auto.constant;

/**
 * The constants under the name the media adapter imports; the values live in AppConstants.
 */
public class Constants extends AppConstants {
}
