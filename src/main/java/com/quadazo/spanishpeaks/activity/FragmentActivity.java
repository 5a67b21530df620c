/*
 * Base activity that sets up the shared fragment layout and gives subclasses helpers: fragment
 * replacement into one container with slide animations, toolbar tinting, alert and toast feedback,
 * a touch-blocking loading indicator and the 401 logout path. onCreate calls the overridable
 * initContentView before looking up linearLayout, so whatever layout a subclass sets there decides
 * what that lookup finds. The static linearLayout is shared by all instances and is shown again by
 * onBackPressed.
 */
package com.quadazo.spanishpeaks.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.service.TrackerService;
import com.quadazo.spanishpeaks.utils.CommonUtils;

public class FragmentActivity extends AppCompatActivity {
	/**
	 * Static, so it holds the view of whichever instance ran onCreate last; each onCreate
	 * overwrites it.
	 */
	public static LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclass hook; its layout must contain R.id.linearLayout for the next lookup to return a
		// view.
		initContentView();

		linearLayout = findViewById(R.id.linearLayout);

	}

	protected void initContentView() {
		setContentView(R.layout.activity_fragment);
	}

	protected final void replaceFragment(Fragment fragment) {
		// The shorter overloads fill in false for the back-stack flag and then the tab flag, all
		// ending in the three-argument version.
		replaceFragment(fragment, false);
	}

	public final void replaceFragment(Fragment fragment, boolean addToBackStack) {
		replaceFragment(fragment, addToBackStack, false);
	}

	public static void setOverflowButtonColor(Toolbar toolbar, int color) {
		final Drawable overflowDrawable = toolbar.getOverflowIcon();

		if (overflowDrawable != null) {
			// Wrapping and mutating gives the toolbar its own tinted copy, so the tint does not
			// spread to other users of the same drawable; with no overflow icon nothing changes.
			final Drawable wrapped = DrawableCompat.wrap(overflowDrawable);
			DrawableCompat.setTint(wrapped.mutate(), color);

			toolbar.setOverflowIcon(wrapped);
		}
	}

	protected final void replaceFragment(Fragment fragment, boolean addToBackStack, boolean tab) {
		final FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		mTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
		// The container comes from getFullContainerId, which subclasses may override.
		mTransaction.replace(getFullContainerId(), fragment, fragment.getClass().getName());
		if (addToBackStack) {
			mTransaction.addToBackStack(null);
		}
		mTransaction.commit();
	}

	public int getFullContainerId() {
		return R.id.activity_fragment_full_container;
	}

	public void showLogoTitle(boolean flag) {
		LinearLayout logo = findViewById(R.id.activity_fragment_toolbar_logo);
		if (logo != null) {
			logo.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		// true shows the logo and tints black, false hides it and tints white; SRC_ATOP keeps each
		// icon's transparency.
		int color = ContextCompat.getColor(this, flag ? R.color.black : R.color.white);
		PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

		Toolbar toolbar = findViewById(R.id.activity_fragment_toolbar);
		// Only direct ImageButton children are tinted, such as the navigation icon.
		for (int i = 0; i < toolbar.getChildCount(); ++i) {
			View view = toolbar.getChildAt(i);
			if(view instanceof ImageButton) {
				ImageButton imageBtn = (ImageButton)view;
				imageBtn.setColorFilter(filter);
			}
		}
	}

	public void showAlertDialog(Activity activity, String title, String description) {
		if (activity == null)
			return;

		final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(description);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		// Checks whether this activity, not the activity argument, is finishing before showing.
		if (!isFinishing()) {
			alertDialog.show();
		}

		// The message view is found only after show, since before that findViewById on the dialog
		// returns null; then addresses, links and phone numbers in the text become tappable.
		TextView textView = alertDialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setAutoLinkMask(Linkify.ALL);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public void onNetworkFailed(Activity activity) {
		if (activity == null)
			return;

		Toast.makeText(activity, R.string.check_network_connection, Toast.LENGTH_LONG).show();
	}

	public void onConnectionFailed(Activity activity) {
		if (activity == null)
			return;

		Toast.makeText(activity, R.string.connection_failed, Toast.LENGTH_LONG).show();
	}

	public void onConnectionFailed(Activity activity, String msg) {
		if (activity == null)
			return;

		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	public void onConnectionFailed(Activity activity, int status) {
		if (activity == null)
			return;

		// 401 stops the tracker service when it runs and then opens the login screen; any other
		// status only shows the connection-failed toast.
		if (status == 401) {
			if(TrackerService.isRunning()) {
				((MainActivity) activity).doUnbindService();
				stopService(new Intent(activity, TrackerService.class));
			}

			CommonUtils.showLoginScreen(activity, false);
		} else {
			Toast.makeText(activity, R.string.connection_failed, Toast.LENGTH_LONG).show();
		}
	}

	public void startIndicator() {
		findViewById(R.id.view_indicator).setVisibility(View.VISIBLE);
		findViewById(R.id.view_indicator).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes every touch, so views under the indicator cannot be
				// tapped while it shows.
				return true;
			}
		});
	}

	public void stopIndicator() {
		// A layout with no view_indicator makes findViewById return null; the resulting exception
		// is caught and printed.
		try {
			findViewById(R.id.view_indicator).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, re-showing the shared linearLayout.
		linearLayout.setVisibility(View.VISIBLE);

	}
}
