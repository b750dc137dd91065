/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): the settings of a guidance page (a Bundle of params).
 */
package com.baidu.navisdk.adapter.struct;

import android.os.Bundle;

public class BNGuideConfig {
    private final Bundle params;

    BNGuideConfig(Bundle params) {
        this.params = params;
    }

    public Bundle getParams() {
        return params;
    }

    public static class Builder {
        private Bundle params = new Bundle();

        public Builder params(Bundle params) {
            this.params = params;
            return this;
        }

        public BNGuideConfig build() {
            return new BNGuideConfig(params);
        }
    }
}
