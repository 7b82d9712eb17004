/*
 * Download states that UIFileInfo keeps for a file.
 */
package im.xinda.youdu.item;

public enum UIFileInfo$State {
        PENDING,
        DOWNLOADING,
        NOT_IN_SERVER,
        FAILED,
        EXITS;
    }
