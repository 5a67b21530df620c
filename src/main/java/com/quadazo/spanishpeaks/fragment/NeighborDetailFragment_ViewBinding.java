/*
 * Connects NeighborDetailFragment's annotated fields to views in its inflated layout, and routes
 * taps on the phone, email and address views to its onViewClicked. unbind undoes this. It nulls
 * the fields and removes the listeners, and it may run only once per binding.
 */
package com.quadazo.spanishpeaks.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadazo.spanishpeaks.R;

public class NeighborDetailFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fragment's fields; null marks the binding as already cleared.
   */
  private NeighborDetailFragment target;

  /**
   * Each clickable view is kept so unbind can detach its listener.
   */
  private View view7f0902ad;

  private View view7f0902a5;

  private View view7f09029b;

  public NeighborDetailFragment_ViewBinding(final NeighborDetailFragment target, View source) {
    this.target = target;

    View view;
    target.imageView3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'imageView3'", ImageView.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtFirstName, "field 'txtFirstName'", TextView.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLastName, "field 'txtLastName'", TextView.class);
    // These three views get a listener, so each is looked up once, cast for the field and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.txtPhone, "field 'txtPhone' and method 'onViewClicked'");
    target.txtPhone = Utils.castView(view, R.id.txtPhone, "field 'txtPhone'", TextView.class);
    view7f0902ad = view;
    // The debouncing listener ignores rapid repeat clicks before passing the view on, so
    // onViewClicked can tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtEmail, "field 'txtEmail' and method 'onViewClicked'");
    target.txtEmail = Utils.castView(view, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    view7f0902a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtAddress, "field 'txtAddress' and method 'onViewClicked'");
    target.txtAddress = Utils.castView(view, R.id.txtAddress, "field 'txtAddress'", TextView.class);
    view7f09029b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.txtPhoneLable = Utils.findRequiredViewAsType(source, R.id.txtPhoneLable, "field 'txtPhoneLable'", TextView.class);
    target.txtEmailLable = Utils.findRequiredViewAsType(source, R.id.txtEmailLable, "field 'txtEmailLable'", TextView.class);
    target.txtAddressLable = Utils.findRequiredViewAsType(source, R.id.txtAddressLable, "field 'txtAddressLable'", TextView.class);
  }

  @Override
  public void unbind() {
    NeighborDetailFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView3 = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtPhone = null;
    target.txtEmail = null;
    target.txtAddress = null;
    target.txtPhoneLable = null;
    target.txtEmailLable = null;
    target.txtAddressLable = null;

    // Removing the listeners stops the views from keeping a reference to the fragment after
    // unbind.
    view7f0902ad.setOnClickListener(null);
    view7f0902ad = null;
    view7f0902a5.setOnClickListener(null);
    view7f0902a5 = null;
    view7f09029b.setOnClickListener(null);
    view7f09029b = null;
  }
}
