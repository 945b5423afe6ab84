/*
 * A SherlockFragment with nothing added, so it creates no view.
 */
package com.talnomex.conference.fragment;

import com.actionbarsherlock.app.SherlockFragment;

public class QuestionsFragment extends SherlockFragment {
}
