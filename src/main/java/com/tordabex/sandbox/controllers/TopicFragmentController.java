/*
 * Holds static entry points for the topic list, topic selection and topic detail screens, each
 * taking a BaseActivity and a remote company JID string. Every method body is empty, so calls
 * return without any effect.
 */
package com.tordabex.sandbox.controllers;

import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

/**
 * Fragment controller for open the Topic List, topic Select List and topic detail
 *
 */
public class TopicFragmentController {

    public static void goToTopicListFragment(BaseActivity activity, String remoteCompanyJIDString) {

    }

    public static void goToSelectTopicListFragment(BaseActivity activity, String remoteCompanyJIDString,
                                                   BaseFragment fragment,
                                                   BaseFragment.SelectedItemCallBackListener callBackListener,
                                                   String send_view_tag) {

    }


    public static void goToTopicDetailFragment(BaseActivity activity, String remoteCompanyJIDString, String remoteChildtNode, String keyValue) {
    }
}
