// Stand-in for the PDF viewer library's page fit policy (native renderer, not available here).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH
}
