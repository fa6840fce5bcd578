package com.vallator.tdraccount.sdk;

/**
 * Storage route of the DAOs: UC (a host app that owns the account store) and NO_UC (no account
 * provider present) use the local database directly, HAS_UC goes through the account provider.
 */
public enum DBOperationCategory {
    UC,
    NO_UC,
    HAS_UC
}
