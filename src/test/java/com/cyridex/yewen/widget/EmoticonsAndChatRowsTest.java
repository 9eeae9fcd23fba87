/*
 * Builds an EmoticonsEditText and an EmotionsInputView wired to it inside a plain activity, then
 * clicks cells on the panel's first grid page, checking that a cell types an emoticon name shown
 * as one image span and that the last cell deletes. A second test gives ChatAdapter a received
 * text and two sent messages of VOICE and MAP type and checks that each position yields a row. The
 * helpers build cell views from the grid's adapter and count image spans.
 */
package com.cyridex.yewen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.adapter.ChatAdapter;
import com.cyridex.yewen.model.IMessageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon panel and input, and the chat rows ChatAdapter builds.
 */
public class EmoticonsAndChatRowsTest extends AppTestCase {

	@Test
	public void panelShowsAndItsClicksTypeAndDeleteEmoticonNames() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		EmoticonsEditText edit = new EmoticonsEditText(a);
		EmotionsInputView panel = new EmotionsInputView(a);
		panel.setEditText(edit);
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(edit);
		root.addView(panel);
		a.setContentView(root);
		// Idling the main looper lets layout run, so the pager has a measured height and its first
		// page has children before anything is clicked.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) panel.findViewById(R.id.emotion_viewpager);
		assertTrue("panel height " + pager.getHeight(), pager.getHeight() > 0);

		GridView page = (GridView) pager.getChildAt(0);
		assertTrue(page.getChildCount() > 0);
		// Cell 5 types f005 and cell 1 types f001; the plain 好 appended between them checks that
		// ordinary characters sit among the names without a span.
		click(page, 5);
		edit.append("好");
		click(page, 1);
		assertEquals("f005好f001", edit.getText().toString());
		// Each emoticon name becomes one ImageSpan, so two names give two spans.
		assertEquals(2, images(edit.getText()));
		click(page, page.getCount() - 1); // delete key: the whole name before the cursor
		assertEquals("f005好", edit.getText().toString());
		click(page, page.getCount() - 1); // one character
		assertEquals("f005", edit.getText().toString());
		assertEquals(1, images(edit.getText()));
	}

	/** A received text shows its emoticon names as images; voice and map content get a row too. */
	@Test
	public void chatAdapterGivesRowsForEveryContentType() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<IMessageInfo> messages = new ArrayList<IMessageInfo>();
		messages.add(IMessageInfo.getIMItemMessageByReceived("m1", "80001_80002", "80002", "你好f001"));
		for (String type : new String[] { "VOICE", "MAP" }) {
			IMessageInfo m = IMessageInfo.getIMItemMessageBySend(2, "80001_80002", type);
			m.setMessageType(type);
			messages.add(m);
		}
		ChatAdapter adapter = new ChatAdapter(a, messages);

		TextView text = (TextView) adapter.getView(0, null, null).findViewById(R.id.message_msg_text);
		assertEquals("你好f001", text.getText().toString());
		Spanned shown = (Spanned) text.getText();
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// The span covers only f001: in 你好f001 it starts after the two characters of 你好, at 2, and
		// ends at 6.
		assertEquals(2, shown.getSpanStart(spans[0]));
		assertEquals(6, shown.getSpanEnd(spans[0]));
		for (int i = 1; i <= 2; i++) {
			View row = adapter.getView(i, null, null);
			assertNotNull(row);
			// Both sent rows must read 失败 in their status view, whatever content type they carry.
			assertEquals("失败", ((TextView) row.findViewById(R.id.chat_message_status)).getText().toString());
		}
	}

	private static void click(GridView page, int position) {
		// The clicked view is built by the grid's adapter for that position rather than taken from
		// the grid's children, and the position doubles as the item id.
		page.performItemClick(page.getAdapter().getView(position, null, page), position, position);
	}

	private static int images(CharSequence text) {
		// Counts ImageSpans over the whole text; the cast holds because an editor's Editable is a
		// Spanned.
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
	}
}
