/*
 * Adds nothing to APFragment; the community, search and user-center fragments extend it.
 */
package com.drabelix.reader.internal.fragment;

import com.lanlemex.widget.APFragment;

public class BaseFragment extends APFragment {

}
