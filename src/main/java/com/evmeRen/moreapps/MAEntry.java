/*
 * Serializable record of one listed app: market ids, package, category, title, description,
 * display order, two modification times and a paid flag.
 */
package com.evmeRen.moreapps;

import java.io.Serializable;

public class MAEntry implements Serializable {
    private static final long serialVersionUID = -6558478254432093611L;

    public String marketWebId;
    public String marketId;
    public String pack;
    public int category;
    public String title;
    public String desc;
    public int order;

    public long imageModified;
    public long modified;
    public boolean isPaid;
}
