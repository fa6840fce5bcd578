/*
 * Declares an empty public class in the SDK's base package with no members.
 */
package com.vallator.tdraccount.sdk.base;

public class SdkBase {
}
