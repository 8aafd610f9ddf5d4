/*
 * A callback a fragment uses to hand a Uri to its host.
 */
package com.torroren.goldt.mywifi.listener;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
