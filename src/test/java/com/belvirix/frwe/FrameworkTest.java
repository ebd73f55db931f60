package com.belvirix.frwe;

import android.app.Activity;

import com.belvirix.frwe.utils.InputCheckUtils;
import com.belvirix.frwe.utils.To;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.bean.item.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The framework rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void userInfoIsStoredEncryptedAndReadBack() {
        UserInfo info = new UserInfo();
        info.setIdx(7L);
        info.setNickname("老王");
        AppContext.setUserInfo(info);
        String stored = AppContext.getInstance().getUserInfoSharePreferences().getString(CommonData.CONFIG.USER_INFO, "");
        assertFalse(stored.contains("老王"));
        assertTrue(AppContext.getInstance().getUserInfoString(CommonData.CONFIG.USER_INFO).contains("老王"));
        assertEquals("7", AppContext.getInstance().getUserInfoString("user_id"));
    }

    @Test
    public void datesConvertBothWays() {
        long time = To.string2Long("2015-06-01 12:30", "yyyy-MM-dd HH:mm");
        assertEquals("2015-06-01 12:30", To.long2YMDHM(time));
        assertEquals("2015-06-01", To.long2YMD(time));
        assertEquals(0, To.string2Long("not a date", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void mobileNumbersAreChecked() {
        assertTrue(InputCheckUtils.isValidMobile("13800138000"));
        assertFalse(InputCheckUtils.isValidMobile("1380013800"));
        assertFalse(InputCheckUtils.isValidMobile("23800138000"));
    }

    @Test
    public void appManagerFinishesTheTopActivity() {
        Activity first = Robolectric.buildActivity(MActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(MActivity.class).setup().get();
        AppManager.getAppManager().finishActivity();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        AppManager.getAppManager().AppExit(first);
        assertTrue(first.isFinishing());
    }
}
