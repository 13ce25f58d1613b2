package com.dorvidex.customclass;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

/**
 * Renders the list tags that Html.fromHtml leaves to a tag handler: ul/li items get a bullet and
 * ol/li items a running number, each on its own line. Where the platform draws li itself (as a
 * bullet), the bullets inside an ol are turned into numbers when the ol closes.
 */
public class HTMLTagHandler implements Html.TagHandler {
	/**
	 * start is the output length where the list opened. count is the last number given. sawItems
	 * records whether any li of this list reached the handler.
	 */
	private static class ListState {
		boolean ordered;
		int start;
		int count = 0;
		boolean sawItems = false;
	}

	private Stack<ListState> lists = new Stack<ListState>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			// Runs for both opening and closing tags, so a list starts and ends on a line of its
			// own.
			startNewLine(output);

			if (opening) {
				ListState list = new ListState();
				list.ordered = tag.equalsIgnoreCase("ol");
				list.start = output.length();
				lists.push(list);
			} else if (!lists.isEmpty()) {
				ListState list = lists.pop();

				if (list.ordered && !list.sawItems) {
					numberBullets(output, list.start);
				}
			}
		} else if (tag.equalsIgnoreCase("li")) {
			startNewLine(output);

			if (opening) {
				ListState list = lists.isEmpty() ? null : lists.peek();
				StringBuilder prefix = new StringBuilder();

				// One four-space indent per enclosing list, so a third-level item gets eight
				// spaces.
				for (int i = 1; i < lists.size(); i++) {
					prefix.append("    ");
				}

				if (list != null && list.ordered) {
					list.count++;
					prefix.append(list.count).append(". ");
				} else {
					// An li outside any list also gets a bullet.
					prefix.append("\u2022 ");
				}

				if (list != null) {
					list.sawItems = true;
				}

				output.append(prefix);
			}
		}
	}

	private static void startNewLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}

	private static void numberBullets(final Editable output, int start) {
		// getSpans promises no order, so the bullets are sorted by position before being numbered.
		BulletSpan[] bullets = output.getSpans(start, output.length(), BulletSpan.class);
		Arrays.sort(bullets, new Comparator<BulletSpan>() {
			@Override
			public int compare(BulletSpan a, BulletSpan b) {
				return output.getSpanStart(a) - output.getSpanStart(b);
			}
		});

		// From the last item back, so inserting a number does not move the items still to do.
		for (int i = bullets.length - 1; i >= 0; i--) {
			int itemStart = output.getSpanStart(bullets[i]);
			output.removeSpan(bullets[i]);
			output.insert(itemStart, (i + 1) + ". ");
		}
	}
}
