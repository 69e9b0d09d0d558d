package com.ethanhua.skeleton;

/**
 * Stand-in for the skeleton library's screen (no registry serves it): what hides the placeholder
 * rows again.
 */
public interface SkeletonScreen {
    void hide();
}
