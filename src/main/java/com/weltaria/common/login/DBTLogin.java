/*
 * Runs the user login flow for an activity, choosing a path from the app's configured login type.
 * Type 0 shows the app's own dialog offering QQ, WeChat or guest login, type 2 hands login to a
 * third-party SDK through the payment template, and type 1 does nothing. Results reach the caller
 * through a LoginDelegate. The dialog is kept in a field so the result handlers can dismiss it. A
 * flag, reset to true on each login call and tracked by a checkbox, gates every login button
 * behind agreement to the user agreement.
 */
package com.weltaria.common.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.R;
import com.wedobest.common.act.ShowWebView;

@Keep
public class DBTLogin {

    public static final int UI_TYPE_SWITCH = 0;                 //切换账户
    public static final int UI_TYPE_IN = 1;                     //登录弹出

    /**
     * Mirrors the agreement checkbox through its change listener, and starts true on each login
     * call whatever state the layout gives the box.
     */
    private boolean checkBoxSelected;
    /**
     * Dismissed by the close, guest and platform-success handlers.
     */
    private Dialog selectDialog;


    /**
     * The type is UI_TYPE_SWITCH or UI_TYPE_IN and only matters for the own dialog. On the SDK
     * path, a failure opens the retry prompt only when callback is non-null; otherwise the failure
     * is dropped silently.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void login(final Activity context, int type, final LoginDelegate callback) {
        checkBoxSelected = true;
        int loginType = LoginUtil.getAppLoginType(context);
        switch (loginType) {
            case 0:
                showLoginDialog(context, type, callback);
                break;
            case 1:
                break;
            case 2:
                //调用第三方SDK登录
                PayManagerTemplate.getInstance().init(context, false);
                PayManagerTemplate.getInstance().thirdUserLogin(new LoginDelegate() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        UserApp.LogD(String.format("game login: userId=%s, nickName=%s", userInfo.userId, userInfo.nickName));
                        if (callback != null) {
                            callback.onLoginSuccess(userInfo);

                        }
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        if (callback != null) {
                            // Passes this inner delegate rather than callback, so a retry that
                            // succeeds still reaches callback through onLoginSuccess above.
                            reLoginThirdSDK(context, this);
                        }

                    }
                });

                break;
        }
    }

    /**
     * The positive button tries the third-party login again. The negative button shows a toast,
     * then closes the app 2000 ms later so the toast can be read.
     */
    private void reLoginThirdSDK(final Activity context, final LoginDelegate delegate) {
        AlertDialog.Builder builder = null;
        // The Material alert theme is only requested from Lollipop (API 21) on, where that style
        // exists; older devices get the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("登录提示")
                .setMessage("您没有登录成功，是否重新登录？")
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PayManagerTemplate.getInstance().thirdUserLogin(delegate);
                    }
                }).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserApp.showToast(context, "登录失败，即将退出");
                // Dialog clicks arrive on the main thread, so this Handler posts the exit back to
                // the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finishes the activity, then kills the process and exits, ending the
                        // whole app rather than just this screen.
                        context.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 2000);

            }
        });
        builder.create().show();
    }

    /**
     * 自有登录方式
     */
    private void showLoginDialog(final Context context, int type, final LoginDelegate callback) {
        selectDialog = new Dialog(context, R.style.dbtlogin_dialog_style);
        // The dialog can't be cancelled by back or an outside touch, so the close icon is the only
        // exit, and it reports a failure.
        selectDialog.setCancelable(false);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(R.layout.dbtlogin_dialog_select);

        Window dialogWindow = selectDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Makes the dialog as wide as the display in pixels.
        lp.width = dm.widthPixels;

        TextView typeTV = (TextView) selectDialog.findViewById(R.id.dbtlogin_type_tv);
        View youkell = selectDialog.findViewById(R.id.dbtlogin_youke_ll);
        // Switching accounts hides the guest option (INVISIBLE keeps its space) and removes any
        // still-valid QQ or WeChat authorization. Any exception from ShareSDK here is ignored.
        if (type == UI_TYPE_SWITCH) {
            typeTV.setText("切换账户");
            youkell.setVisibility(View.INVISIBLE);
            try {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq != null && qq.isAuthValid()) {
                    qq.removeAccount(true);
                }

                Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                if (wx != null && wx.isAuthValid()) {
                    wx.removeAccount(true);
                }
            } catch (Exception e) {
            }

        }

        /**
         控制登录标记
         包含1时显示qq
         包含2时显示wx
         */

        String showComLoginType = String.valueOf(AdsContantReader.getAdsContantValueInt("showComLoginType", 1));

        // The config number is turned into a string and searched for digits. For example, 12 shows
        // both options and 2 shows only WeChat. With no value set, the default 1 shows only QQ.
        // Any match counts, so 21 or 102 also show both.
        if(showComLoginType.contains("1")){
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.VISIBLE);
        }else{
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.GONE);
        }

        if(showComLoginType.contains("2")){
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.VISIBLE);
        }else{
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.GONE);
        }

        // Keeps checkBoxSelected in step with the box; the QQ, WeChat and guest handlers read that
        // flag.
        CheckBox checkBox = (CheckBox) selectDialog.findViewById(R.id.dbtlogin_checkbox_iv);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkBoxSelected = b;
            }
        });


        // Dismisses the dialog, then reports code 0 with a cancel message.
        selectDialog.findViewById(R.id.dbt_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog.dismiss();
                if (callback != null) {
                    callback.onLoginFailed(0, "登录取消");
                }
            }
        });

        //QQ
        selectDialog.findViewById(R.id.dbtlogin_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createPlatform starts the user request before setPlatformListener attaches the
                // handler for its result. The dialog stays open until that handler reports
                // success.
                if (checkBoxSelected) {
                    setPlatformListener(createPlatform(QQ.NAME), UserInfo.UserType.QQ, callback);
                } else {
                    UserApp.showToast("请同意用户协议");
                }
            }
        });
        //微信
        selectDialog.findViewById(R.id.dbtlogin_wx_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBoxSelected) {
                    setPlatformListener(createPlatform(Wechat.NAME), UserInfo.UserType.WECHAT, callback);
                } else {
                    UserApp.showToast("请同意用户协议");
                }
            }
        });
        //游客
        selectDialog.findViewById(R.id.dbtlogin_youke_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest login succeeds locally: the device id becomes the userId, the type is
                // TOURIST, and nickName stays unset.
                if (checkBoxSelected) {
                    selectDialog.dismiss();
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = UserApp.getDeviceId(false);
                    userInfo.type = UserInfo.UserType.TOURIST;
                    if (callback != null) {
                        callback.onLoginSuccess(userInfo);
                    }
                } else {
                    UserApp.showToast("请同意用户协议");
                }

            }
        });

        //用户协议
        selectDialog.findViewById(R.id.dbtlogin_yhxy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowWebView.start(context, "用户协议", GameActHelper.getPolicyUrl(context));
            }
        });

        selectDialog.show();

    }

    /**
     * Wraps the platform's result in a DBTLoginHandler for the given user type. On success the
     * dialog is dismissed only when callback is non-null. Failures are ignored, which leaves the
     * dialog open for another try.
     */
    private void setPlatformListener(Platform platform, UserInfo.UserType type, final LoginDelegate callback) {
        platform.setPlatformActionListener(new DBTLoginHandler(type, new DBTLoginHandler.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (callback != null) {
                    selectDialog.dismiss();
                    callback.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailed(String code, String errorMsg) {
            }
        }));
    }

    /**
     * Looks up the ShareSDK platform by name, turns SSO off, and calls showUser(null) to start the
     * user-info request. Its result goes to whatever action listener the platform has by then.
     */
    public Platform createPlatform(final String name) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.SSOSetting(false); // SSO授权方式
        platform.showUser(null);
        return platform;
    }

}
