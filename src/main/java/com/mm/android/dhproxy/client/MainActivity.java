/*
 * Android activity that shows the activity_main layout and inflates the activity_main menu
 * resource into its options menu.
 */
package com.mm.android.dhproxy.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import de.quadato.fos.R;

public class MainActivity
  extends Activity
{
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.activity_main, menu);
    // Returning true makes the inflated menu show.
    return true;
  }
}
