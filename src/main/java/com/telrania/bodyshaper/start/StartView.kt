/*
 * Callbacks StartPresenter uses for dialogs, pop-ups, navigation and revealing views.
 */
package com.telrania.bodyshaper.start

interface StartView {
    fun openShareActivity(path: String)
    fun showProgressDialog(message: String)
    fun dismissProgressDialog()
    fun showPopUp(message: String)
    fun showHiddenViews(path: String)
}
