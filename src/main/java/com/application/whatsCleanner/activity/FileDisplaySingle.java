/*
 * Changes only the column count; scanning, picking and deleting come from FileDisplayGrid
 * unchanged.
 */
package com.application.whatsCleanner.activity;

/** FileDisplayGrid in one column, for voice notes, databases, profile photos and wallpapers. */
public class FileDisplaySingle extends FileDisplayGrid {
    @Override
    protected int columns() {
        return 1;
    }
}
