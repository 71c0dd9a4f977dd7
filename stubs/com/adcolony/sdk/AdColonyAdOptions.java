/* Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project: only what the adapter calls. */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAdOptions {
    final Map<String, Object> options = new HashMap<>();

    public AdColonyAdOptions setOption(String key, String value) {
        options.put(key, value);
        return this;
    }
}
