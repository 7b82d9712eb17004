package com.garsadex.sdk.utils.dialog;

/**
 * Stand-in for the security SDK's dialog weight: how much a dialog matters; a heavier dialog takes
 * the screen from a lighter one.
 */
public enum DialogWeight {
    LOW(1),
    MEDIA(2),
    HIGH(3);

    private final int weight;

    DialogWeight(int weight) {
        this.weight = weight;
    }

    public int weight() {
        return weight;
    }
}
