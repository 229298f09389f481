// Stand-in for Google Play services' Plus entry point (not served by any registry): the Google+ API, its sign-in scope and its People and Account APIs.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class PlusOptions {

        private final String[] activityTypes;

        private PlusOptions(String[] activityTypes) {
            this.activityTypes = activityTypes;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            private String[] activityTypes = new String[0];

            public Builder addActivityTypes(String... types) {
                activityTypes = types;
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions(activityTypes);
            }
        }
    }
}
