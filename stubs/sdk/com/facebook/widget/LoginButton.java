// Stand-in for the Facebook SDK's LoginButton (not served by any registry): a click signs in, opens the active session and reports the user.
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions;
    private UserInfoChangedCallback userInfoChangedCallback;
    private OnLoginClickListener onLoginClickListener;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public Session getSession() {
        return Session.getActiveSession();
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void setOnLoginClickListener(OnLoginClickListener listener) {
        onLoginClickListener = listener;
    }

    /**
     * Opens the active session with no sign-in screen and ignores readPermissions, and an open
     * session stays open; the Facebook SDK's button shows a sign-in with those permissions or
     * offers to log out.
     */
    private void login() {
        if (onLoginClickListener != null) {
            onLoginClickListener.OnLoginClick();
        }
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            Session.openActiveSession();
        }
        if (userInfoChangedCallback != null) {
            Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    userInfoChangedCallback.onUserInfoFetched(user);
                }
            });
        }
    }

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    public interface OnLoginClickListener {
        void OnLoginClick();
    }
}
