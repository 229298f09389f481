// Stand-in for the Facebook SDK's Request (not served by any registry): the "me" request answers an open session with the signed-in user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    static GraphUser me() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "100000000000001");
            json.put("name", "Facebook User");
            json.put("first_name", "Facebook");
            json.put("last_name", "User");
            return new GraphUser(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers a fixed user on the main looper with no network call, unlike the Facebook SDK, which
     * sends a Graph API me request.
     */
    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.isOpened()) {
                    GraphUser user = me();
                    callback.onCompleted(user, new Response(user));
                } else {
                    callback.onCompleted(null, new Response(null));
                }
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
