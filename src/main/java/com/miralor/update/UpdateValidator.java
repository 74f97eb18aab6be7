package com.miralor.update;

import android.content.Context;

/**
 * The retry gate of {@link UpdateChecker} under the names the query side uses.
 */
public class UpdateValidator extends UpdateChecker {
    public static UpdateValidator validator;

    public UpdateValidator(Context context) {
        super(context);
    }

    public static synchronized UpdateValidator getInstance(Context context) {
        if (validator == null) {
            validator = new UpdateValidator(context);
        }
        return validator;
    }

    public static UpdateKey createKey(UpdateInfo info) {
        return keyOf(info);
    }

    public boolean isValid(UpdateKey key) {
        return isAllowed(key);
    }
}
