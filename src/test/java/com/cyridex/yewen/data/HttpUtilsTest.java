/*
 * Each test posts one command with ApiParams through HttpUtils.post and blocks in waitFor until
 * the handler's done flag is set, because the handler runs asynchronously. Reply keeps the raw
 * body so the EntityUtils readers can be checked against it later. It reports any non-success code
 * through UiHelper.show, which the tests read back as the latest toast. Passwords are sent as
 * their MD5 digest, the same way login sends them.
 */
package com.cyridex.yewen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.MD5;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The request envelope HttpUtils sends and the reply EntityUtils reads, against the stand-in backend.
 */
public class HttpUtilsTest extends AppTestCase {

	/** Handles a reply the way the app's screens do: the user on success, the message as a toast otherwise. */
	private static class Reply extends AsyncHttpResponseHandler {
		UserInfo user;
		byte[] body;
		/**
		 * Set last in both callbacks, so userlogin's wait ends only after user and body have been
		 * filled.
		 */
		boolean done;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			body = responseBody;
			// Only the success code leads to reading the user; any other code shows the server's
			// message, so user stays null when a login is refused.
			if (EntityUtils.getResCode(responseBody) == ResponseInfo.CODE_SUCESS)
				user = (UserInfo) EntityUtils.analyzeDataToEntity(responseBody, UserInfo.class);
			else
				UiHelper.show(EntityUtils.getMsg(responseBody));
			done = true;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			UiHelper.show(EntityUtils.getMsg(responseBody));
			done = true;
		}
	}

	/**
	 * Logs in with a fixed login name and the given password at the given base url, and returns
	 * once the reply has been handled.
	 */
	private static Reply userlogin(String url, String password) throws Exception {
		final Reply reply = new Reply();
		HttpUtils.post(url, "userlogin", new ApiParams().with("loginname", "lili")
				.with("password", MD5.toMd5(password.getBytes())), reply);
		waitFor(() -> reply.done);
		return reply;
	}

	@Test
	public void userloginReadsTheUserAndRefusesAWrongPassword() throws Exception {
		UserInfo user = userlogin("http://api.example/service/android", "123456").user;
		assertEquals("1", user.getUserid());
		assertEquals("丽丽", user.getUsername());
		assertEquals("80001", user.getVoipid());

		Reply refused = userlogin("http://api.example/service/android", "654321");
		assertEquals(null, refused.user);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// an error reply, or a body that is no reply, has no beans to read
		assertEquals("", EntityUtils.analyzeDataToString(refused.body));
		// Each reader has its own empty result: an empty string, -1 or null, the same for an error
		// reply and for non-reply text.
		assertEquals(-1, EntityUtils.analyzeDataToInt(refused.body));
		assertNull(EntityUtils.analyzeDataToEntity(refused.body, UserInfo.class));
		assertEquals(-1, EntityUtils.analyzeDataToInt(EntityUtils.analyzeData("<html>")));
		assertNull(EntityUtils.analyzeDataToEntity(EntityUtils.analyzeData("<html>"), UserInfo.class));
	}

	/** The body is a form: a value keeps its &, + and %. */
	@Test
	public void valuesReachTheBackendAsTyped() throws Exception {
		Reply reply = new Reply();
		// The login name mixes &, + and %; finding the user afterwards under exactly that name
		// shows none of them was altered in transit.
		HttpUtils.post("http://api.example/service/android", "usersignup", new ApiParams().with("loginname", "li+li&1%41")
				.with("password", MD5.toMd5("123456".getBytes())), reply);
		waitFor(() -> reply.done);
		assertNotNull(State.userByLogin("li+li&1%41"));
	}

	/** No connection: the failure handler gets no body, and EntityUtils still gives a message. */
	@Test
	public void aFailedConnectionShowsServerError() throws Exception {
		// The same host on another port gives no connection, so onFailure runs with no body.
		Reply failed = userlogin("http://api.example:81/service/android", "123456");
		assertEquals(null, failed.user);
		assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
	}
}
