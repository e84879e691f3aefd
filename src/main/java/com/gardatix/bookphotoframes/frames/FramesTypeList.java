package com.gardatix.bookphotoframes.frames;

/**
 * The frame the editors open with: an index into their frame arrays, set by HomeScreen and by a
 * tap in an editor's frame list.
 */
public class FramesTypeList {
    /**
     * Static, so it lasts as long as the process and both editors read and write the same value.
     */
    public static int selectedFrame;
}
