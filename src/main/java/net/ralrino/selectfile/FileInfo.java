/*
 * Holds one file-list entry: its path, its name, whether it is a folder, and its date and size.
 * The date and size are kept as strings, not as a date or a number.
 */
package net.ralrino.selectfile;

/**
 * File Info
 */
public class FileInfo {
    private String path;
    private String name;
    /**
     * A new FileInfo counts as a file until setDir(true) is called, since a boolean field starts
     * false.
     */
    private boolean dir;
    private String dateTime;
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
