/*
 * Two-value mode flag for anchor interaction: CLICK or MARK.
 */
package com.syremex.fis.edu.widget;

public enum AnchorIvOperationMode {
    CLICK,
    MARK,
}
