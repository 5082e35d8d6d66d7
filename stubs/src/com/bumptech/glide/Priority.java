// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide;

/** Priority of a request; kept with the options (this stand-in runs loads in arrival order). */
public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
