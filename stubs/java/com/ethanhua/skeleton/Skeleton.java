/*
 * Stand-in for the skeleton library (no registry reachable here serves it): only what this app
 * calls. While shown, the RecyclerView shows rows of the placeholder layout; hide() puts the real
 * adapter back.
 */
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

public final class Skeleton {
    private Skeleton() {
    }

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
