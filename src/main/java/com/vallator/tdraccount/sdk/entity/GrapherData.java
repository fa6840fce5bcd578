package com.vallator.tdraccount.sdk.entity;

/**
 * Extra data a login may carry; the app's callers pass none, so it holds no fields yet.
 */
public class GrapherData {
}
