/* Stand-in for the appcompat-v7 AlertDialog, which no registry here serves: the platform builder. */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    /**
     * create() here yields the platform AlertDialog, not appcompat's own AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
