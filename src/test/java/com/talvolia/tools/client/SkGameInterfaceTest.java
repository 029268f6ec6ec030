/*
 * Checks SkGameInterface's UI helpers against a plain activity. showProgress shows and hides a
 * dialog that holds a tipTextView, and showToast and showAlert show the text given to them. The
 * main looper is idled after the calls before each check.
 */
package com.talvolia.tools.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.talvolia.tools.client.utils.ApkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkGameInterfaceTest {
	@Test
	public void toastAlertAndProgressDialog() {
		SkGameInterface.setMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
		SkGameInterface.showProgress(true);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The view id is looked up by resource name through ApkHelper.getResId.
		assertNotNull(progress.findViewById(ApkHelper.getResId("id", "tipTextView")));

		// Hiding is checked on the same dialog object that was shown.
		SkGameInterface.showProgress(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());

		SkGameInterface.showToast("hello");
		// showAlert is called with null as its second argument.
		SkGameInterface.showAlert("careful", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
