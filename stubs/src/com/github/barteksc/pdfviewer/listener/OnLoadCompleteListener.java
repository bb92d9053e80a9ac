// Stand-in for the PDF viewer library's load listener (native renderer, not available here).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
