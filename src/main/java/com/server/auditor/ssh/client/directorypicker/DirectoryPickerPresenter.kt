/*
 * The recent directories are kept in one preferences string, joined with newlines. Choosing a
 * directory moves it to the front, drops its older copy and keeps five entries. For example, with
 * a, b, c stored, choosing b gives b, a, c; with five stored, a new entry pushes out the last.
 */
package com.server.auditor.ssh.client.directorypicker

import android.content.SharedPreferences
import com.server.auditor.ssh.client.models.Host
import moxy.MvpPresenter

/**
 * Keeps the recently picked directories (newest first) and hands the picked one on as a Host.
 */
class DirectoryPickerPresenter(private val preferences: SharedPreferences) :
    MvpPresenter<DirectoryPickerView>() {

    override fun onFirstViewAttach() {
        viewState.initViews()
        viewState.updateLastDirectoryItems(lastDirectories())
    }

    fun onPickDirectoryTreeClicked() {
        viewState.openDocumentTreePicker()
    }

    fun onDirectoryChosen(directory: String) {
        val items = listOf(directory) + lastDirectories().filter { it != directory }
        val kept = items.take(MAX_RECENT)
        // apply() writes the preferences in the background.
        preferences.edit().putString(KEY_RECENT, kept.joinToString("\n")).apply()
        viewState.updateLastDirectoryItems(kept)
        viewState.sendResultViaListener(Host(directory))
    }

    private fun lastDirectories(): List<String> =
        preferences.getString(KEY_RECENT, null)?.split("\n") ?: emptyList()

    companion object {
        private const val KEY_RECENT = "recent_directories"
        private const val MAX_RECENT = 5
    }
}
