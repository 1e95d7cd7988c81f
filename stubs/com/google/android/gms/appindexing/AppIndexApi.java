// Stand-in for Google App Indexing's AppIndexApi: marks the start and end of a viewed page.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient client, Action action);
    void end(GoogleApiClient client, Action action);
}
