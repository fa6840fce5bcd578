/*
 * Declares an empty public class in the SDK's api package; it has no members.
 */
package com.vallator.tdraccount.sdk.api;

public class AccountManager {
}
