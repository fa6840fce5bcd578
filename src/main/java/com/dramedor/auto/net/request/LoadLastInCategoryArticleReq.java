/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.dramedor.auto.net.request;

public class LoadLastInCategoryArticleReq {
}
