package com.facebook;

import android.content.Intent;

/** Stand-in (see package-info): hands log-in results to the registered callback. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK's manager dispatches results.
                    return false;
                }
            };
        }
    }
}
