/*
 * Checks that TermsView holds exactly one child, whose size follows screen density. At density 1
 * it measures 40 by 20, and under the xxhdpi qualifier, density 3, it measures 90 by 45.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TermsViewTest {

	/**
	 * Sets the view as the content first, so it is attached before its single child's layout
	 * params are read.
	 */
	private static ViewGroup.LayoutParams logoParams() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TermsView termsView = new TermsView(activity);
		activity.setContentView(termsView);
		assertEquals(1, termsView.getChildCount());
		return termsView.getChildAt(0).getLayoutParams();
	}

	@Test
	public void logoIsTwoThirdsAtDensityOne() {
		ViewGroup.LayoutParams params = logoParams();
		assertEquals(40, params.width);
		assertEquals(20, params.height);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void logoIsHalfAgainAtDensityThree() {
		ViewGroup.LayoutParams params = logoParams();
		assertEquals(90, params.width);
		assertEquals(45, params.height);
	}
}
