/*
 * Checks the dialog classes under Robolectric on a plain Activity. It covers which of the message,
 * sub-message and two buttons PopupConfirmDialog and DialogsHelper.createConfirmDialog show, and
 * with what text. It also checks that clicks reach the listeners and close the dialog, the toast
 * helper, and the order in which ComposeDrawable draws, recorded by a Canvas that logs its calls.
 */
package com.selrabex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.pelvatix.global.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Each listener appends its letter, so the order of several clicks is checked as one string.
	 */
	private String clicks = "";

	private static TextView view(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	/** Shows the dialog and returns its texts, a hidden button's as "-". */
	private static String show(Dialog dialog) {
		dialog.show();
		String out = "";
		for (int id : new int[] { R.id.txvMsg, R.id.txvSubMsg, R.id.btnLeft, R.id.btnRight })
			out += (view(dialog, id).isShown() ? view(dialog, id).getText() : "-") + "|";
		return out;
	}

	@Test
	public void popupConfirmDialogButtons() {
		// With two listeners both buttons show, as Cancel and Confirm; with one listener only the
		// right button shows, as OK.
		PopupConfirmDialog two = new PopupConfirmDialog(activity, "Msg", v -> clicks += "L", v -> clicks += "R");
		assertEquals("Msg||Cancel|Confirm|", show(two));
		view(two, R.id.btnLeft).performClick();
		view(two, R.id.btnRight).performClick();
		PopupConfirmDialog right = new PopupConfirmDialog(activity, "Msg", "Sub", v -> clicks += "r");
		assertEquals("Msg|Sub|-|OK|", show(right));
		view(right, R.id.btnRight).performClick();
		assertEquals("LRr", clicks);
		right.setMsg("New");
		right.setSubMsg("New sub");
		assertEquals("New|New sub|-|OK|", show(right));
		// An empty sub-message and null listeners leave both buttons hidden.
		assertEquals("Msg||-|-|", show(new PopupConfirmDialog(activity, "Msg", "", null, null)));
	}

	@Test
	public void confirmDialogAndToast() {
		Dialog ok = DialogsHelper.createConfirmDialog(activity, "Quit?", dialog -> clicks += "ok", false);
		assertEquals("Quit?||-|OK|", show(ok));
		view(ok, R.id.btnRight).performClick();
		assertEquals("ok", clicks);
		// OK runs the listener and closes the dialog. When the last argument is true, Cancel is
		// shown as well, and it closes the dialog even though the listener is null.
		assertFalse(ok.isShowing());
		Dialog both = DialogsHelper.createConfirmDialog(activity, "Quit?", null, true);
		assertEquals("Quit?||Cancel|OK|", show(both));
		view(both, R.id.btnLeft).performClick();
		assertFalse(both.isShowing());
		DialogsHelper.showToast(activity, R.string.cancel);
		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void composeDrawableStretchesOrTilesTheMiddle() {
		Resources res = activity.getResources();
		// One 32 x 32 bitmap for the top, middle and bottom makes every destination rectangle
		// predictable inside 80 x 160 bounds.
		int id = android.R.drawable.star_big_on; // 32 x 32
		for (boolean tile : new boolean[] { false, true }) {
			StringBuilder drawn = new StringBuilder();
			ComposeDrawable drawable = new ComposeDrawable(res, id, id, id, tile);
			drawable.setBounds(0, 0, 80, 160);
			// The top is stretched to [0,0][80,32] and the bottom to [0,128][80,160], and the
			// middle is clipped to [0,32][80,128]. Stretched, the middle is drawn in 32-high rows
			// from y 32. Tiled, each row also repeats 32-wide columns at x 0, 32 and 64, and the
			// last column runs to 96, past the clip's right edge of 80.
			drawable.draw(new Canvas() {
				@Override
				public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
					drawn.append(dst.toShortString());
				}

				@Override
				public boolean clipRect(int left, int top, int right, int bottom) {
					drawn.append("clip").append(new Rect(left, top, right, bottom).toShortString());
					return true;
				}
			});
			// top, bottom, the clip between them, then the middle's rows (and columns) from below the top
			assertTrue(drawn.toString(), drawn.toString().startsWith("[0,0][80,32][0,128][80,160]clip[0,32][80,128]"
					+ (tile ? "[0,32][32,64][32,32][64,64][64,32][96,64][0,64][32,96]" : "[0,32][80,64][0,64][80,96]")));
		}
	}
}
