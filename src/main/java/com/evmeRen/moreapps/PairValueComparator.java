/*
 * Sorts BasicNameValuePair objects by value in descending string order, because compare checks
 * pair2 against pair1; values "b" then "a" stay that way.
 */
package com.evmeRen.moreapps;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

final class PairValueComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        BasicNameValuePair pair1 = (BasicNameValuePair)o1;
        BasicNameValuePair pair2 = (BasicNameValuePair)o2;
        return pair2.getValue().compareTo(pair1.getValue());
    }
}
