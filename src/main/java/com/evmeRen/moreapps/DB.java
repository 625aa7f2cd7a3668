/*
 * Serializable record of the app entry list, its language, country and check times, which
 * SaveDbTask writes to a file.
 */
package com.evmeRen.moreapps;

import java.io.Serializable;
import java.util.ArrayList;

class DB implements Serializable {
    private static final long serialVersionUID = 4654123379239277225L;

    public ArrayList entries;
    public String changes;
    public String lang;
    public String country;
    public long checked;
    public long checkInterval;
}
