// Stand-in for the Facebook SDK's GraphUser (not served by any registry): a Graph API user (id, first name).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return getInnerJSONObject().optString("id");
    }

    public String getFirstName() {
        return getInnerJSONObject().optString("first_name");
    }
}
