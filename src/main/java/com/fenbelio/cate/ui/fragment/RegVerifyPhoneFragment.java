/*
 * Drives one phone-and-password form through four flows chosen by the RegType argument:
 * registration, mobile verification, forgotten-password reset and password change. initView shows
 * or hides form sections for the flow. One click listener routes the code button and the submit
 * button to local checks and then to asynchronous HTTP calls. The checks copy field text into the
 * phone, recode and password fields, which the request methods read later, so a check must run
 * before its request. Registration submits in two chained requests, verifyCode then doRegister,
 * and the other flows report results to one of two listener interfaces held in static fields.
 */
package com.fenbelio.cate.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belvirix.frwe.MFragment;
import com.belvirix.frwe.ui.dialog.CircleProgress;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.ToastUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.R;
import com.fenbelio.cate.bean.BaseField;
import com.fenbelio.cate.bean.item.UserInfo;
import com.fenbelio.cate.module.AsyncHttpHelper;
import com.fenbelio.cate.ui.activity.MPDFActivity;
import com.fenbelio.cate.ui.activity.RegisterActivity;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Extends the framework's MFragment, whose initMineData hook is overridden below to read the flow
 * from the arguments.
 */
public class RegVerifyPhoneFragment extends MFragment {
    private TextView btnVerify;
    private Button btnSubmit;
    private EditText etxPhone;
    private EditText etxVerify;
    private EditText etxOldPassword;
    private EditText etxPassword;
    private EditText etxVerPassword;
    /**
     * The flow chosen by newInstance and read in initMineData; every switch on it needs it
     * non-null, since switching on a null enum throws.
     */
    private RegisterActivity.RegType type;
    /**
     * Created in a request's onStart and dismissed in its callbacks; during registration the
     * dialog opened by verifyCode stays open until doRegister finishes.
     */
    private CircleProgress mDialog;

    /**
     * Copied from the form by the check methods and read later by the request builders, so they
     * hold the values from the last check, not the live field text.
     */
    private String phone;
    private String recode;
    private String oldPassword;
    private String password;
    private String passwordVer;

    /**
     * Static, so the last listener set on any instance is the one every instance of this fragment
     * notifies.
     */
    private static OnVerifyPhoneListener onVerifyPhoneListener = null;
    private static OnResetPasswordListener onResetPasswordListener = null;

    /**
     * Goes through this but still writes the static field shared by all instances.
     */
    public void setOnVerifyPhoneListener(OnVerifyPhoneListener onVerifyPhoneListener) {
        this.onVerifyPhoneListener = onVerifyPhoneListener;
    }

    public void setOnResetPasswordListener(OnResetPasswordListener listener) {
        onResetPasswordListener = listener;
    }

    /**
     * Stores the flow under extra_flag so initMineData can read it back from the arguments, which
     * Android keeps when it recreates the fragment.
     */
    public static RegVerifyPhoneFragment newInstance(RegisterActivity.RegType type) {
        RegVerifyPhoneFragment fragment = new RegVerifyPhoneFragment();
        Bundle bd = new Bundle();
        bd.putSerializable("extra_flag", type);
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initMineData must run first because initView switches on type.
        initMineData();
        initView(view);
    }

    @Override
    protected void initMineData() {
        // Cast back from the Bundle; getSerializable gives null if the arguments lack extra_flag.
        type = (RegisterActivity.RegType) getArguments().getSerializable("extra_flag");
    }

    private void initView( View view ){
        etxPhone = (EditText) view.findViewById( R.id.reg_user_name );
        etxVerify = (EditText) view.findViewById(R.id.reg_verify );
        etxOldPassword = (EditText) view.findViewById( R.id.reg_old_password );
        etxPassword = (EditText) view.findViewById( R.id.reg_password );
        etxVerPassword = (EditText) view.findViewById( R.id.reg_verify_password );

        btnVerify = (TextView) view.findViewById(R.id.reg_verify_btn);
        btnVerify.setOnClickListener(onClickListener);
        btnSubmit = (Button) view.findViewById( R.id.reg_submit );
        btnSubmit.setOnClickListener(onClickListener);

        LinearLayout llyDeal = (LinearLayout) view.findViewById( R.id.verify_user_deal );
        llyDeal.setOnClickListener( onClickListener );

        // REGISTER also shows the user-agreement row, MOBILE hides the password section, both
        // password flows hide the phone section, and FIX_PW also reveals the old-password field.
        switch (type) {
            case REGISTER:
                llyDeal.setVisibility( View.VISIBLE );
                break;
            case MOBILE:
                view.findViewById( R.id.verify_password_lly ).setVisibility( View.GONE );
                btnSubmit.setText( R.string.verify_submit );
                break;
            case FORGET_PW:
                view.findViewById( R.id.verify_phone_lly ).setVisibility( View.GONE );
                btnSubmit.setText( R.string.OK );
                break;
            case FIX_PW:
                view.findViewById( R.id.verify_phone_lly ).setVisibility( View.GONE );
                view.findViewById( R.id.old_password ).setVisibility( View.VISIBLE );
                btnSubmit.setText( R.string.OK );
                break;
            default:
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener is shared by the code button, the submit button and the agreement
            // row, and the view id tells them apart.
            switch (v.getId()) {
                case R.id.reg_verify_btn: {
                    // The 60-second countdown starts on every press, before the number is checked
                    // or any request is sent.
                    countDownTimer.start();
                    switch (type) {
                        // Registration first asks the server about the number through
                        // verifyPhoneNet and requests a code only when that succeeds; the other
                        // flows check the number locally and request a code directly.
                        case REGISTER:
                            verifyPhoneNet();
                            break;
                        default: {
                            // Kept in phone for later steps; an empty or malformed number gets the
                            // same message.
                            phone = etxPhone.getText().toString();
                            if (phone.isEmpty() || !InputCheckUtils.isValidMobile(phone)) {
                                ToastUtils.showLongTimeMsg(R.string.msg_reg_phone_null);
                                etxPhone.requestFocus();
                            }else getVerifyCode();
                        }
                        break;
                    }
                }
                break;
                // Each flow runs its local checks first, and && short-circuits, so a failed phone
                // check leaves the password fields unread.
                case R.id.reg_submit:
                    switch (type) {
                        case REGISTER:
                            if (verifyPhone() && verifyPassword()) verifyCode();
                            break;
                        case MOBILE:
                            if (verifyPhone()) verifyMobile();
                            break;
                        case FORGET_PW:
                            if ( verifyPassword() ) resetPassword();
                            break;
                        case FIX_PW:
                            if ( verifyPassword() ) fixPassword();
                            break;
                    }
                    break;
                case R.id.verify_user_deal:
                    MPDFActivity.newInstance( getActivity() );
                    break;
            }
        }
    };

    /**
     * Sends the phone and code captured by verifyPhone, toasts the server message, then tells the
     * verify listener success or failure by the server's result code.
     */
    private void verifyMobile(){
        RequestParams params = AsyncHttpHelper.buildVerifyParams( phone, recode );
        AsyncHttpHelper.post("http://api.example/cate/2010", params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                mDialog = new CircleProgress(getActivity(), true);
                mDialog.setText( R.string.reg_verify_mobile ).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply is parsed into BaseField and AppContext.netIfOk(recode) decides
                // success; every request below follows this pattern.
                BaseField result = GsonUtils.fromJson( response.toString(), BaseField.class ) ;
                assert result != null;
                ToastUtils.showShortTimeMsg( result.msg );
                if ( AppContext.netIfOk( result.recode ) ){
                    if (onVerifyPhoneListener!=null)onVerifyPhoneListener.onSuccess( result.msg );
                }else {
                    if ( onVerifyPhoneListener!=null )onVerifyPhoneListener.onFail( result.msg );
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                // A network failure shows a generic message and notifies no listener.
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Reads and validates the number itself, so it does not rely on verifyPhone; a good server
     * answer chains into getVerifyCode, and any other answer shows the server message.
     */
    private void verifyPhoneNet(){
        phone = etxPhone.getText().toString();
        if (!phone.isEmpty()&&InputCheckUtils.isValidMobile(phone)) {
            // Focus moves to the code field as soon as the number passes the local check, before
            // the server replies.
            etxVerify.requestFocus();

            RequestParams params = AsyncHttpHelper.buildVerifyUserParams(phone);
            AsyncHttpHelper.post("http://api.example/cate/2014", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                    assert result != null;
                    if (AppContext.netIfOk(result.recode)) {
                        getVerifyCode();
                    } else {
                        ToastUtils.showShortTimeMsg(result.msg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtils.showShortTimeMsg(R.string.msg_error_net);
                }
            });
        } else {
            ToastUtils.showLongTimeMsg(R.string.msg_reg_phone_null);
            etxPhone.requestFocus();
        }
    }

    /**
     * Returns true only when the number is non-empty, passes isValidMobile and the code is
     * non-empty; otherwise it toasts the first problem and focuses that field. Example: a valid
     * number with an empty code returns false and focuses etxVerify.
     */
    private boolean verifyPhone(){
        boolean valid = false;
        phone = etxPhone.getText().toString();
        recode = etxVerify.getText().toString();

        // isEmpty is tested before isValidMobile, so an empty string never reaches the mobile
        // check.
        if (phone==null||phone.isEmpty() || !InputCheckUtils.isValidMobile( phone )) {
            ToastUtils.showLongTimeMsg(R.string.msg_phone_null);
            etxPhone.requestFocus();
        } else if (recode.isEmpty()){
            ToastUtils.showLongTimeMsg( R.string.msg_verify_code_null );
            etxVerify.requestFocus();
        }else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true only when the new password is non-empty and equals its confirmation; in FIX_PW
     * a visible but empty old-password field fails first.
     */
    private boolean verifyPassword(){
        boolean valid = false;
        switch ( type ){
            case FIX_PW:
                if ( etxOldPassword.getVisibility() == View.VISIBLE ){
                    oldPassword = etxOldPassword.getText().toString();
                    if(oldPassword.isEmpty()) {
                        ToastUtils.showLongTimeMsg(R.string.msg_password_null);
                        etxOldPassword.requestFocus();
                        // Leaves the switch with valid still false and skips the new-password
                        // check.
                        break;
                    }
                }
                // falls through to the new password check
            default:
                password = etxPassword.getText().toString();
                passwordVer = etxVerPassword.getText().toString();
                if (password.isEmpty()) {
                    ToastUtils.showLongTimeMsg(R.string.msg_password_null);
                    etxPassword.requestFocus();
                } else if(passwordVer.isEmpty() || !password.equals(passwordVer)) {
                    ToastUtils.showLongTimeMsg(R.string.msg_password_verify_err);
                    etxVerPassword.requestFocus();
                } else {
                    valid = true;
                }
        }
        return valid;
    }

    /**
     * Sends the old and new passwords stored by verifyPassword and reports the outcome to the
     * reset listener.
     */
    private void fixPassword(){
        RequestParams params = AsyncHttpHelper.buildFixPasswordParams( oldPassword, password );
        AsyncHttpHelper.post( "http://api.example/cate/2049", params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                mDialog = new CircleProgress(getActivity(), true);
                mDialog.setText(R.string.msg_fix_password).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    if (onResetPasswordListener!=null)onResetPasswordListener.onSuccess(result.msg);
                }else {
                    if (onResetPasswordListener!=null)onResetPasswordListener.onFail(result.msg);
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        } );
    }

    /**
     * Sends only the new password, with no phone or code, and reports through the same reset
     * listener as fixPassword.
     */
    private void resetPassword(){
        RequestParams params = AsyncHttpHelper.buildSinglePassword( password );
        AsyncHttpHelper.post( "http://api.example/cate/2025", params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                mDialog = new CircleProgress(getActivity(), true);
                mDialog.setText(R.string.msg_fix_password).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson(response.toString(), BaseField.class);
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    if (onResetPasswordListener!=null)onResetPasswordListener.onSuccess(result.msg);
                }else {
                    if (onResetPasswordListener!=null)onResetPasswordListener.onFail(result.msg);
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        } );
    }

    /**
     * First step of the registration submit: sends the phone and code and, when the server accepts
     * them, calls doRegister with the progress dialog still open; a rejection toasts the message
     * and closes the dialog here.
     */
    private void verifyCode(){
        RequestParams params = AsyncHttpHelper.buildVerifyParams(phone, recode);
        AsyncHttpHelper.post("http://api.example/cate/2010", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                mDialog = new CircleProgress(getActivity(), true);
                mDialog.setText(R.string.reg_loading).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson( response.toString(), BaseField.class ) ;
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    doRegister();
                } else {
                    ToastUtils.showShortTimeMsg( result.msg );
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Requests an SMS code for the text now in the phone field, not the stored phone value; both
     * branches show the server message, so the outcomes differ only in the server's wording.
     */
    private void getVerifyCode(){
        RequestParams params = AsyncHttpHelper.buildGetSMSVerifyParams( etxPhone.getText().toString() );
        AsyncHttpHelper.post("http://api.example/cate/2009", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson( response.toString(), BaseField.class ) ;
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    ToastUtils.showLongTimeMsg(result.msg);
                }else {
                    ToastUtils.showLongTimeMsg( result.msg );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Second step of registration; it has no onStart of its own, so its callbacks close the dialog
     * that verifyCode opened.
     */
    private void doRegister(){
        RequestParams params = AsyncHttpHelper.buildRegisterParams( password );
        AsyncHttpHelper.post("http://api.example/cate/2001", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseField result = GsonUtils.fromJson( response.toString(), BaseField.class ) ;
                assert result != null;
                if (AppContext.netIfOk(result.recode)) {
                    // The resend countdown stops only once registration succeeds.
                    countDownTimer.cancel();
                    // The user record is parsed from the data part of the response and becomes the
                    // app-wide current user and token.
                    UserInfo userInfo = GsonUtils.fromJson(result.data.toString(), UserInfo.class);
                    assert userInfo != null;

                    AppContext.setUserInfo( userInfo );
                    AppContext.getInstance().setToken(userInfo.getUsertoken());

                    AppContext.getInstance().setUserInfoString("login_name", phone);
                    // passwordVer equals password here, because verifyPassword required them to
                    // match.
                    AppContext.getInstance().setUserInfoString("password", passwordVer);
                    AppContext.getInstance().setUserInfoString("auto_login", "true");

                    // Push is resumed and tied to an alias built from the user's idx; the callback
                    // ignores its result.
                    JPushInterface.resumePush(getActivity());
                    JPushInterface.setAliasAndTags( getActivity(), "" + userInfo.getIdx(), null, new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> set) {
                        }
                    } );


                    if ( onVerifyPhoneListener != null ) onVerifyPhoneListener.onSuccess( result.msg );
                }else {
                    if ( onVerifyPhoneListener !=null ) onVerifyPhoneListener.onFail(result.msg);
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mDialog.dismiss();
                ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            }
        });
    }

    /**
     * Runs 60 s with a tick every 1000 ms; the label shows whole seconds left, so 42500 ms
     * remaining shows (42) because the division truncates.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Reapplied on every tick, so the button stays disabled and gray for the whole
            // countdown.
            btnVerify.setClickable(false);
            btnVerify.setBackgroundResource(R.drawable.frame_solid_fillet_gray);
            btnVerify.setText( getString(R.string.reg_time_count)+"("+millisUntilFinished/1000+")" );
            btnVerify.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onFinish() {
            btnVerify.setClickable(true);
            btnSubmit.setClickable(true);
            btnVerify.setBackgroundResource(R.drawable.select_general_fillet_btn);
            btnVerify.setText(getString(R.string.reg_time_count));
            btnVerify.setTextColor(getResources().getColor(R.color.general_app_orange));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls onFinish by hand after cancel, because cancel alone does not fire onFinish and the
        // button would stay disabled with a stale count.
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    /**
     * msm carries the server message; this fragment ignores the boolean each method returns.
     */
    public interface OnVerifyPhoneListener {
        boolean onSuccess(String msm);

        boolean onFail(String msm);
    }

    public interface OnResetPasswordListener{
        boolean onSuccess(String msm);
        boolean onFail(String msm);
    }
}
