/*
 * Shows a five-slide help intro with its back button hidden. Each of the first four slides carries
 * a message button labelled with the demo string, and that button finishes the screen with result
 * 1. MainActivity starts this screen with request code 1 and answers that result by loading the
 * demo page.
 */
package com.weldelor.videodownloader.all.video.activity;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.MessageButtonBehaviour;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weldelor.videodownloader.all.video.R;

public class TipsActivity extends MaterialIntroActivity
{
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    hideBackButton();
    // The four message-button listeners are identical, and each one delegates to finishWithResult.
    addSlide(new SlideFragmentBuilder().backgroundColor(R.color.help_bg).buttonsColor(R.color.colorAccent).image(R.mipmap.help_one).description(getString(R.string.help_one_x)).build(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().backgroundColor(R.color.help_bg).buttonsColor(R.color.colorAccent).image(R.mipmap.help_two).description(getString(R.string.help_two_x)).build(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().backgroundColor(R.color.help_bg).buttonsColor(R.color.colorAccent).image(R.mipmap.help_three).description(getString(R.string.help_three_x)).build(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().backgroundColor(R.color.help_bg).buttonsColor(R.color.colorAccent).image(R.mipmap.help_four).description(getString(R.string.help_four_x)).build(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    // The last slide has no message button, so it offers no way to send the demo result.
    addSlide(new SlideFragmentBuilder().backgroundColor(R.color.help_bg).buttonsColor(R.color.colorAccent).image(R.mipmap.help_five).description(getString(R.string.help_five_x)).build());
  }

  // Result 1 tells MainActivity to open the demo page
  private void finishWithResult()
  {
    setResult(1);
    finish();
  }
}
