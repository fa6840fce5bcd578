/*
 * Adds no members to Versions; it only gives Versions a response type name.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.Versions;

public class CheckVersionsRsp extends Versions {
}
