// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.manager;

import com.bumptech.glide.RequestManager;

import java.util.Set;

/** The request managers below a manager (those of child fragments). */
public interface RequestManagerTreeNode {
    Set<RequestManager> getDescendants();
}
