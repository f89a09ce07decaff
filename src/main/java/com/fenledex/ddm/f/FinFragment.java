/*
 * Empty Fragment subclass with no views or behaviour of its own.
 */
package com.fenledex.ddm.f;

import android.support.v4.app.Fragment;

public class FinFragment extends Fragment {
}
