// Stand-in for the Kakao SDK v1 (not served by the Maven registry): a plain local sign-in/share
// replacement. Replaces com.kakao.usermgmt.LoginButton, the view a layout puts on the sign-in
// screen: a tap opens the current Session with the first auth type of the app's session config.
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;

public class LoginButton extends AppCompatButton {
    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthType[] types = KakaoSDK.getAdapter().getSessionConfig().getAuthTypes();
                AuthType type = types != null && types.length > 0 ? types[0] : AuthType.KAKAO_LOGIN_ALL;
                Session.getCurrentSession().open(type, activity(getContext()));
            }
        });
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
