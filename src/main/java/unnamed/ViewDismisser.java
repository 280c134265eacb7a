/*
 * Contract for animating a view out with a completion callback and for dismissing. NO_OP does
 * nothing; its animateOut never runs the completion.
 */
package unnamed;

import android.view.View;

public interface ViewDismisser {

  public void animateOut(View view, Runnable completion);
  public void dismiss();

  public static final ViewDismisser NO_OP = new ViewDismisser() {
    @Override
    public void animateOut(View view, Runnable completion) {}
    @Override
    public void dismiss() {}
  };

}
