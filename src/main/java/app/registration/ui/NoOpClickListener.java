package app.registration.ui;

import android.view.View;

/** A click listener that does nothing */
public final class NoOpClickListener implements View.OnClickListener {
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override
  public void onClick(View view){
  }
}
