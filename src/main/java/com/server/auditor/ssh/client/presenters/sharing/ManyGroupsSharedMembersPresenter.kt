/*
 * Shows the members and groups of several shared groups. On first attach it shows only members
 * that have access granted and are not pending invites, or an empty state if none remain. It then
 * hides progress and starts loading the groups, whose result comes back through onGroupResultList.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.onboarding2.interactor.GroupsLoader
import com.server.auditor.ssh.client.team.invite.MembersView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

@InjectViewState
class ManyGroupsSharedMembersPresenter(private val sharedGroupsIds: LongArray, private val memberItems: TeamMemberItemList) : MvpPresenter<MembersView>(),
    GroupsLoader.GroupsLoaderListener {

    private val groupsLoader = GroupsLoader(App.getInstance().groupDBRepository, Dispatchers.IO, this)


    override fun onGroupResultList(list: List<SharedGroup>) {
        viewState.showGroups(list)
    }

    fun onCancelClicked() {
        viewState.close()
    }

    fun onBackClicked() {
        viewState.close()
    }

    override fun onFirstViewAttach() {
        // A member who has access but whose invite is still pending is left out, so a list of only
        // pending members shows the empty state.
        val list = memberItems.filter { it.isAccessGranted() && !it.isPendingInvite() }
        if (list.isEmpty())
            viewState.showEmpty()
        else
            viewState.showMembers(list)
        // Progress is hidden as soon as the members are shown, without waiting for the groups to
        // load.
        viewState.hideProgress()

        presenterScope.launch {
            groupsLoader.loadGroups(sharedGroupsIds)
        }
    }
}
