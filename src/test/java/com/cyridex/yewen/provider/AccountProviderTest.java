/*
 * Stores accounts through `AccountManager` and reads them back with `queryUserInfo(null)`, which
 * returns the most recently stored account. `account` builds a `UserInfo` whose voip id and phone
 * number are derived from the id: id 1 gives 80001 and 13800000001.
 */
package com.cyridex.yewen.provider;

import static org.junit.Assert.assertEquals;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.model.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The stored account, kept by AccountManager through AccountProvider.
 */
public class AccountProviderTest extends AppTestCase {

	private static UserInfo account(String id, String loginname, String nick) {
		UserInfo u = new UserInfo();
		u.setUserid(id);
		u.setLoginname(loginname);
		u.setUsername(nick);
		u.setPassword("e14fcd72fc01736928c70c08a0328de5");
		u.setVoipid("8000" + id);
		u.setPhonenumber("1380000000" + id);
		return u;
	}

	@Test
	public void storesAnAccountAndReadsTheNewestBack() throws Exception {
		AccountManager am = AccountManager.getAccountManager();
		am.insertOrUpdate(account("1", "lili", "丽丽"));
		UserInfo back = am.queryUserInfo(null);
		assertEquals("1", back.getUserid());
		assertEquals("lili", back.getLoginname());
		assertEquals("丽丽", back.getUsername());
		assertEquals("e14fcd72fc01736928c70c08a0328de5", back.getPassword());
		assertEquals("80001", back.getVoipid());
		assertEquals("13800000001", back.getPhonenumber());

		// a later sign-in of another user is the one the next start signs in with
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		am.insertOrUpdate(account("2", "wangfang", "芳芳"));
		assertEquals("2", am.queryUserInfo(null).getUserid());

		// the same user again updates its row
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		am.insertOrUpdate(account("1", "lili", "丽丽2"));
		assertEquals("丽丽2", am.queryUserInfo(null).getUsername());
		// Three stores leave two accounts, because the third store reused id 1.
		assertEquals(2, am.getAccounts().size());
	}
}
