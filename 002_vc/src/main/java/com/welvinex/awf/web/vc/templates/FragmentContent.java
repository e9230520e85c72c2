/*
 * Immutable holder for one piece of fragment text, fixed at construction.
 */
package com.welvinex.awf.web.vc.templates;

public class FragmentContent {

    private final String content;

    public FragmentContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
