// Stand-in for LitePal's org.litepal.crud.callback.SaveCallback: result of an async save.
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
