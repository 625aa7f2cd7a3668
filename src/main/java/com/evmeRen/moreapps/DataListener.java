/*
 * Callbacks for a MoreAppsClient load: start, completion, partial or full failure with an error
 * id, and success, optionally with entries.
 */
package com.evmeRen.moreapps;

import java.util.ArrayList;

public interface DataListener {
    public void onStarted();
    public void onCompleted();

    public void onPartialFailure(int errorId, Exception ex);
    public void onFailure(int errorId, Exception ex);
    public void onSuccess(MoreAppsClient sender);

    public void onSuccessWithList(MoreAppsClient sender, ArrayList entries);
}
