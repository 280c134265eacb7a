/*
 * Concrete selection fragment that restores and saves its selection set and wires the selection
 * bar views. In onCreate it swaps in its own notifier, registers for view-change callbacks and
 * restores the set from the saved state. After the view is created, the notifier calls
 * onViewChanged, which looks up the bar views in rootView and calls initSelectionBar. The set is
 * saved as a Serializable under "selection", and instances are made through newBuilder.
 */
package unnamed;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.builder.FragmentBuilder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.gallery.R;

import java.util.HashSet;

public final class SelectionFragment extends BaseSelectionFragment implements HasViews, OnViewChangedListener {

  public static class SelectionFragmentBuilder extends FragmentBuilder<SelectionFragmentBuilder, BaseSelectionFragment> {
    public BaseSelectionFragment build() {
      SelectionFragment fragment = new SelectionFragment();
      // The fragment takes the builder's bundle as its arguments.
      fragment.setArguments(args);
      return fragment;
    }
  }

  /**
   * Collects the listeners registered while it is installed in onCreate, then notifies them in
   * onViewCreated.
   */
  public final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  /**
   * Set in onCreateView and cleared in onDestroyView; outside that window internalFindViewById
   * returns null.
   */
  public View rootView;

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return null != rootView ? rootView.findViewById(id) : null;
  }

  public final void initialize(Bundle savedInstanceState) {
    // Registers with whichever notifier is current, which is injector when called from onCreate.
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    activityBean = ActivityBean.getInstance(getActivity());
    activityService = ActivityService.getInstance(getActivity());

    restoreSelection(savedInstanceState);
  }

  public final void restoreSelection(Bundle inState) {
    // Without a saved state the existing selection is left untouched; the key matches the one
    // written in onSaveInstanceState.
    if (null == inState) return;

    selection = (HashSet) inState.getSerializable("selection");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The value returned by replaceNotifier is passed back to it afterwards, so the swap only covers
    // initialize and super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);

    initialize(savedInstanceState);
    super.onCreate(savedInstanceState);

    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs after super so rootView's hierarchy exists when onViewChanged looks up the views.
    injector.notifyViewChanged(this);
  }

  @Override
  public void onDestroyView() {
    rootView = null;
    super.onDestroyView();
  }

  @Override
  public void onViewChanged(HasViews viewFinder) {
    selectionBarText = viewFinder.internalFindViewById(R.id.selection_bar_text);
    selectAllButton = viewFinder.internalFindViewById(R.id.select_all);
    selectionBar = viewFinder.internalFindViewById(R.id.selection_bar);

    // The bar is initialized only after all three views are assigned.
    initSelectionBar();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putSerializable("selection", selection);
  }

  public static SelectionFragmentBuilder newBuilder() {
    return new SelectionFragmentBuilder();
  }

}
