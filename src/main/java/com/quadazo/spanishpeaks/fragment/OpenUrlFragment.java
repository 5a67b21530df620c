/*
 * Shows a web page in a WebView for the URL passed to newInstance, with JavaScript on and caching
 * off. On resume it sets the screen title to that URL. It expects a MainActivity host.
 */
package com.quadazo.spanishpeaks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.MainActivity;

public class OpenUrlFragment extends BaseFragment {

  /**
   * Stays empty when no arguments were set; it is both the page loaded and the title shown.
   */
  private String url = "";
  private WebView wvOpenUrl;

  @Override
  public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public static OpenUrlFragment newInstance(String url) {

    OpenUrlFragment openUrlFragment = new OpenUrlFragment();
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    openUrlFragment.setArguments(bundle);
    return openUrlFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    // Inflates with the container's context and does not attach, since the fragment manager adds
    // the returned view.
    final View parentView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_openurl, container, false);
    wvOpenUrl = parentView.findViewById(R.id.wvOpenUrl);
    if (getArguments() != null) {
      url = getArguments().getString("url");
      wvOpenUrl.loadUrl(url);
      wvOpenUrl.getSettings().setJavaScriptEnabled(true);
      // LOAD_NO_CACHE makes the page load from the network each time instead of from the cache.
      wvOpenUrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    return parentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The host is cast to MainActivity, so any other host activity throws ClassCastException here.
    MainActivity activity = (MainActivity) OpenUrlFragment.this.getActivity();
    activity.showLogoTitle(false);
    setTitle(url);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

  }
}
