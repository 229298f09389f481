// Stand-in for the document viewer library's PageIndex (a renderer, not rebuilt here): a page's index in the document and in the view.
package org.melrodex.core;

public class PageIndex {

    /** No page yet, before the document shows one. */
    public static final PageIndex NONE = new PageIndex(-1, -1);

    public final int docIndex;
    public final int viewIndex;

    public PageIndex(int docIndex, int viewIndex) {
        this.docIndex = docIndex;
        this.viewIndex = viewIndex;
    }

    @Override
    public String toString() {
        return "[" + docIndex + ":" + viewIndex + "]";
    }
}
