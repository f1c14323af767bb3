package com.pridanix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.pridanix.bean.UserInfo2;
import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WhaleUtilTest {

    @Test
    public void signIsMd5OfSortedPairsWithoutSignThenProductKey() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", WhaleUtil.getMD5("abc"));
        UserParam.setProductKey("k");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("b", 2);
        params.put("a", "1");
        params.put("sign", "old");
        assertEquals(WhaleUtil.getMD5("a=1&b=2k"), WhaleUtil.getSign(params));
    }

    @Test
    public void userNameAndPasswordRules() {
        assertTrue(WhaleUtil.isUserNameCorrect("abc123"));
        assertFalse("starts with a digit", WhaleUtil.isUserNameCorrect("1abcde"));
        assertFalse("too short", WhaleUtil.isUserNameCorrect("abc12"));
        assertFalse("too long", WhaleUtil.isUserNameCorrect("a12345678901234567890"));
        assertFalse("not a letter or digit", WhaleUtil.isUserNameCorrect("abc_123"));
        assertTrue(WhaleUtil.isPwdCorrect("123456"));
        assertFalse(WhaleUtil.isPwdCorrect("12345"));
        assertFalse(WhaleUtil.isPwdCorrect("12345 6"));
    }

    @Test
    public void savedAccountsComeNewestFirstWithTheirAgreeFlag() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new AccountDbHelper(app).getWritableDatabase();
        String sql = "insert into account_table(id,uid,username,token,time,password,agree) values(?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{"oldDEFAULT", "1", "old", "t1", "1000", "p1", 1});
        db.execSQL(sql, new Object[]{"newDEFAULT", "2", "new", "t2", "2000", "p2", 0});
        db.close();
        ArrayList<UserInfo2> accounts = WhaleUtil.getAccountList(app);
        assertEquals(2, accounts.size());
        assertEquals("newDEFAULT", accounts.get(0).id);
        assertEquals("new", accounts.get(0).accountName);
        assertEquals("p2", accounts.get(0).password);
        assertEquals(1, WhaleUtil.getAgree(app, "oldDEFAULT"));
        assertEquals(0, WhaleUtil.getAgree(app, "none"));
    }
}
