package com.weldelor.videodownloader.all.video.activity;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.MessageButtonBehaviour;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.weldelor.videodownloader.all.video.R;

/**
 * Shows five help slides. The first four carry a demo button that finishes with result 1. The last
 * has none, so leaving from it gives MainActivity no result 1.
 */
public class TipsActivity extends MaterialIntroActivity
{
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ccCCcCcCcccCCcc();
    // Each chain supplies one slide's background colour, accent colour, image and text. The button
    // label comes from help_demo.
    addSlide(new SlideFragmentBuilder().cCCCccCcccCccc(R.color.help_bg).ccCCcCcCcccCCcc(R.color.colorAccent).CCcCccCCcCCcC(R.mipmap.help_one).cCCCccCcccCccc(getString(R.string.help_one_x)).cCCCccCcccCccc(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().cCCCccCcccCccc(R.color.help_bg).ccCCcCcCcccCCcc(R.color.colorAccent).CCcCccCCcCCcC(R.mipmap.help_two).cCCCccCcccCccc(getString(R.string.help_two_x)).cCCCccCcccCccc(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().cCCCccCcccCccc(R.color.help_bg).ccCCcCcCcccCCcc(R.color.colorAccent).CCcCccCCcCCcC(R.mipmap.help_three).cCCCccCcccCccc(getString(R.string.help_three_x)).cCCCccCcccCccc(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().cCCCccCcccCccc(R.color.help_bg).ccCCcCcCcccCCcc(R.color.colorAccent).CCcCccCCcCCcC(R.mipmap.help_four).cCCCccCcccCccc(getString(R.string.help_four_x)).cCCCccCcccCccc(), new MessageButtonBehaviour(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        TipsActivity.this.finishWithResult();
      }
    }
    , getString(R.string.help_demo)));
    addSlide(new SlideFragmentBuilder().cCCCccCcccCccc(R.color.help_bg).ccCCcCcCcccCCcc(R.color.colorAccent).CCcCccCCcCCcC(R.mipmap.help_five).cCCCccCcccCccc(getString(R.string.help_five_x)).cCCCccCcccCccc());
  }

  // Result 1 tells MainActivity to open the demo page
  private void finishWithResult()
  {
    // MainActivity loads the demo page only when both the request code and this result are 1, so
    // this value must stay in step with that check.
    setResult(1);
    finish();
  }
}
