/*
 * Wraps one ArticleIntro in a public field that can also be read and replaced through the getter
 * and setter.
 */
package com.dramedor.auto.event;

import com.dramedor.auto.model.ArticleIntro;

public class ArticleIntroHolder {
    public ArticleIntro intro;

    public ArticleIntroHolder(ArticleIntro intro) {
        this.intro = intro;
    }

    public ArticleIntro getIntro() {
        return intro;
    }

    public void setIntro(ArticleIntro intro) {
        this.intro = intro;
    }
}
