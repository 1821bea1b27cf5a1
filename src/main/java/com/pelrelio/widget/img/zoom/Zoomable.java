/*
 * Empty marker interface with no methods for zoom-related types.
 */
package com.pelrelio.widget.img.zoom;

public interface Zoomable {
}
