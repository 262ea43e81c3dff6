/*
 * Checks that AgreeActivity always finishes with RESULT_OK and an "AgreeFlag" extra. The flag is
 * "Y" only after the first button; the second button and the back key give "N". Agreeing still
 * gives "Y" after the user has left the screen and come back.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest {

	/**
	 * button is an index into the button row, and a negative value presses back instead.
	 * leaveAndReturn runs pause, stop, restart, start and resume first.
	 */
	private static String flagAfter(int button, boolean leaveAndReturn) {
		ActivityController<AgreeActivity> controller = Robolectric.buildActivity(AgreeActivity.class).setup();
		if (leaveAndReturn) {
			controller.pause().stop().restart().start().resume();
		}
		AgreeActivity activity = controller.get();
		if (button < 0) {
			activity.onBackPressed();
		} else {
			ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			((ViewGroup) root.getChildAt(2)).getChildAt(button).performClick();
		}
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent().getStringExtra("AgreeFlag");
	}

	@Test
	public void agreeReturnsYesAndTheOtherWaysNo() {
		assertEquals("Y", flagAfter(0, false));
		assertEquals("N", flagAfter(1, false));
		assertEquals("N", flagAfter(-1, false));
	}

	@Test
	public void agreementStillAnswersAfterTheUserComesBack() {
		assertEquals("Y", flagAfter(0, true));
	}
}
