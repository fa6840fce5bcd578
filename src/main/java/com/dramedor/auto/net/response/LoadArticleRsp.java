/*
 * Adds no members to Article, so it holds exactly Article's data.
 */
package com.dramedor.auto.net.response;

import com.dramedor.auto.model.Article;

public class LoadArticleRsp extends Article {
}
