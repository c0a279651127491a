/*
 * Holds one segment name of a navigation path; the name is set once in the constructor and never
 * changes.
 */
package com.file.fileManage.fileHelper;

/**
 * 路径导航中的一级路径
 */
public class PathBean {

    private String pathName;

    public PathBean(String pathName) {
        this.pathName = pathName;
    }

    public String getPathName() {
        return pathName;
    }
}
