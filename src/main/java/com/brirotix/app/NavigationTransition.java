/*
 * Holds a pair of animation resource ids and, through apply, goes back one screen in an activity
 * with them; being Parcelable, the pair can travel in an Intent or Bundle.
 */
package com.brirotix.app;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/** How a screen is left after a dialog's action: back one screen, with these animations. */
public class NavigationTransition implements Parcelable {

    public final int enterAnim;
    public final int exitAnim;

    public NavigationTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public static NavigationTransition defaults() {
        return new NavigationTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void apply(Activity activity) {
        activity.onBackPressed();
        // overridePendingTransition acts on the transition just started, so it must come after the
        // back press.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written enter then exit; createFromParcel reads them back in that order.
        dest.writeInt(enterAnim);
        dest.writeInt(exitAnim);
    }

    public static final Creator<NavigationTransition> CREATOR = new Creator<NavigationTransition>() {
        @Override
        public NavigationTransition createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes enterAnim,
            // matching writeToParcel.
            return new NavigationTransition(in.readInt(), in.readInt());
        }

        @Override
        public NavigationTransition[] newArray(int size) {
            return new NavigationTransition[size];
        }
    };
}
