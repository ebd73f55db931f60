/*
 * Runs registration and the phone or password flows that share its form, choosing pages by the
 * RegType passed in the intent. onCreate must call initActionBar before initView, because initView
 * changes the title view that initActionBar stores. Each type puts one or two
 * RegVerifyPhoneFragment pages into a ViewPager whose swiping is blocked, so pages move only when
 * a listener calls setCurrentItem. The caller receives RESPONSE_BACK on back and RESULT_EDIT_PHONE
 * after a verified phone change; the other flows just finish.
 */
package com.fenbelio.cate.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.frwe.AppManager;
import com.belvirix.frwe.MFragmentActivity;
import com.belvirix.frwe.utils.ToastUtils;
import com.fenbelio.cate.R;
import com.fenbelio.cate.ui.adapter.FragmentViewPagerAdapter;
import com.fenbelio.cate.ui.fragment.MineFragment;
import com.fenbelio.cate.ui.fragment.RegVerifyPhoneFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册界面
 */
public class RegisterActivity extends MFragmentActivity {

    /**
     * Request code used by the typed newInstance, whatever the type.
     */
    public static final int REQUEST_EDIT_INFO = 2010;
    /**
     * Result set only when the MOBILE flow verifies a phone.
     */
    public static final int RESULT_EDIT_PHONE = 2001;

    private ViewPager vp;
    /**
     * Pages in pager order. For FORGET_PW, index 0 verifies the phone and index 1 sets the new
     * password.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Assigned in initActionBar and left null when there is no action bar.
     */
    private TextView title;

    private RegType type;

    /**
     * Default entry: fixed to REGISTER, and it reports under MineFragment.REQUEST_REGISTER instead
     * of REQUEST_EDIT_INFO.
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_flag", RegType.REGISTER);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, MineFragment.REQUEST_REGISTER);
    }

    public static void newInstance(Activity activity, RegType type) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_flag", type);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivityForResult(intent, REQUEST_EDIT_INFO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initActionBar();
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Read with the same key that both newInstance methods write.
        type = (RegType) intent.getExtras().getSerializable("extra_flag");
    }

    private void initView() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        RegVerifyPhoneFragment regVerifyPhoneFragment, regVerifyPasswordFragment;

        // The default branch leaves fragmentList empty, so the pager gets no pages.
        switch (type) {
            case REGISTER:
                regVerifyPhoneFragment = RegVerifyPhoneFragment.newInstance(RegType.REGISTER);
                regVerifyPhoneFragment.setOnVerifyPhoneListener(new RegVerifyPhoneFragment.OnVerifyPhoneListener() {
                    @Override
                    public boolean onSuccess(String msg) {
                        // 选择身份
                        SelectRoleActivity.newInstance(activity);
                        // Closes right after starting role selection, so this screen does not stay
                        // underneath it.
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onFail(String msg) {
                        ToastUtils.showLongTimeMsg(msg);
                        return false;
                    }
                });
                fragmentList.add(regVerifyPhoneFragment);
                break;
            case FORGET_PW:
                title.setText(R.string.title_verify_mobile);
                // The first page is built with MOBILE to verify the phone, and the FORGET_PW page
                // built below is the password step it leads to.
                regVerifyPhoneFragment = RegVerifyPhoneFragment.newInstance(RegType.MOBILE);
                regVerifyPhoneFragment.setOnVerifyPhoneListener(new RegVerifyPhoneFragment.OnVerifyPhoneListener() {
                    @Override
                    public boolean onSuccess(String msg) {
                        //重设密码
                        title.setText(R.string.title_verify_password);
                        // vp is assigned later in initView but is set by the time a verification
                        // succeeds. Index 1 is regVerifyPasswordFragment, added second below.
                        vp.setCurrentItem(1);
                        return false;
                    }

                    @Override
                    public boolean onFail(String msg) {
                        ToastUtils.showLongTimeMsg(msg);
                        return false;
                    }
                });
                regVerifyPasswordFragment = RegVerifyPhoneFragment.newInstance(RegType.FORGET_PW);
                regVerifyPasswordFragment.setOnResetPasswordListener(new RegVerifyPhoneFragment.OnResetPasswordListener() {
                    @Override
                    public boolean onSuccess(String msg) {
                        // 修改密码成功
                        ToastUtils.showShortTimeMsg(msg);
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onFail(String msg) {
                        // 修改密码失败
                        ToastUtils.showLongTimeMsg(msg);
                        return false;
                    }
                });
                // The order of adding fixes the page indices, so setCurrentItem(1) reaches the
                // password page.
                fragmentList.add(regVerifyPhoneFragment);
                fragmentList.add(regVerifyPasswordFragment);
                break;
            case FIX_PW:
                // FIX_PW skips phone verification and shows only the password page.
                title.setText(R.string.title_edit_fix_password);
                regVerifyPasswordFragment = RegVerifyPhoneFragment.newInstance(RegType.FIX_PW);
                regVerifyPasswordFragment.setOnResetPasswordListener(new RegVerifyPhoneFragment.OnResetPasswordListener() {
                    @Override
                    public boolean onSuccess(String msg) {
                        // 修改密码成功
                        ToastUtils.showShortTimeMsg(msg);
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onFail(String msg) {
                        // 修改密码失败
                        ToastUtils.showShortTimeMsg(msg);
                        return false;
                    }
                });
                fragmentList.add(regVerifyPasswordFragment);
                break;
            case MOBILE:
                title.setText(R.string.title_verify_mobile);
                regVerifyPhoneFragment = RegVerifyPhoneFragment.newInstance(RegType.MOBILE);
                regVerifyPhoneFragment.setOnVerifyPhoneListener(new RegVerifyPhoneFragment.OnVerifyPhoneListener() {

                    @Override
                    public boolean onSuccess(String msg) {
                        Intent data = new Intent();
                        // RESULT_EDIT_PHONE tells the REQUEST_EDIT_INFO caller that the phone was
                        // verified.
                        setResult(RESULT_EDIT_PHONE, data);
                        AppManager.getAppManager().finishActivity();
                        return false;
                    }

                    @Override
                    public boolean onFail(String msg) {
                        // 验证失败
                        ToastUtils.showShortTimeMsg(msg);
                        return false;
                    }
                });
                fragmentList.add(regVerifyPhoneFragment);
                break;
            default:
                break;
        }


        // Looked up after the switch; the listeners above read vp only when they fire later.
        vp = (ViewPager) findViewById(R.id.reg_pager);
        // 禁用viewpager 的滑动事件
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                // Returning true consumes every touch, so the user cannot swipe past a step that
                // has not been completed.
                return true;
            }
        });
        // Created only after fragmentList is complete, and not kept in a field.
        new FragmentViewPagerAdapter(fragmentManager, vp, fragmentList);
    }

    /**
     * Passed as a Serializable extra and read back in initData.
     */
    public enum RegType {REGISTER, FORGET_PW, FIX_PW, MOBILE}

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_layout_subpage_with_title);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setDisplayShowCustomEnabled(true);
            RelativeLayout view = (RelativeLayout) actionbar.getCustomView();
            title = (TextView) view.findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.white));
            title.setText(getString(R.string.title_register));
            ImageView back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    // Sets the same result as onBackPressed, so both ways out look the same to the
                    // caller.
                    setResult(MineFragment.RESPONSE_BACK, data);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only for request code REQUEST_ROLE combined with result code RESPONSE_ROLE.
        if (requestCode == SelectRoleActivity.REQUEST_ROLE && resultCode == SelectRoleActivity.RESPONSE_ROLE) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        setResult(MineFragment.RESPONSE_BACK, data);
        finish();
    }
}
