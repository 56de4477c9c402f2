/*
 * Loads the shared groups by id from the group database on the IO dispatcher and hands the loaded
 * list to the view. The presenter is the loader's listener, so the view is set up only when
 * onGroupResultList is called, not when the view first attaches. The buttons then route on whether
 * the user came from the sharing flow.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.onboarding2.interactor.GroupsLoader
import com.server.auditor.ssh.client.team.invite.GroupsSuccessfullySharedView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Shows the groups just shared. Coming from the sharing flow, the positive button goes on to
 * invite colleagues; otherwise it ends the flow.
 */
class GroupsSuccessfullySharedPresenter(
    private val fromSharingFlow: Boolean,
    private val sharedGroupsIds: LongArray
) : MvpPresenter<GroupsSuccessfullySharedView>(), GroupsLoader.GroupsLoaderListener {

    private val groupsLoader = GroupsLoader(App.getInstance().groupDBRepository, Dispatchers.IO, this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Launched in presenterScope, so loading is cancelled if the presenter is destroyed before
        // it ends.
        presenterScope.launch { groupsLoader.loadGroups(sharedGroupsIds) }
    }

    override fun onGroupResultList(list: List<SharedGroup>) {
        viewState.initView(fromSharingFlow, list)
    }

    fun onPositiveButtonClicked() {
        // The invite screen gets the ids passed into the presenter, not the loaded list, so it
        // receives every id even if some did not load.
        if (fromSharingFlow) viewState.navigateToInviteMembersScreen(sharedGroupsIds) else viewState.finishFlow()
    }

    fun onNeutralButtonClicked() {
        viewState.finishFlow()
    }

    fun onBackPressed() {
        viewState.navigateUp()
    }
}
