/*
 * Declares the commands a presenter can send to the sign-in screen: dialogs, errors, navigation,
 * progress display and enabling of inputs. Each annotation picks the Moxy strategy that decides
 * whether a command is replayed to a view that attaches later. The methods showInfo, initView and
 * navigateUp are also implemented by AuthViewState4 and reach this type through the extended
 * interfaces.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AuthView3 extends MvpView, CommonView {

    @OneExecution
    void showResetPasswordDialog(String text);

    @OneExecution
    void navigateToTeamSetupRequest(AuthResponseModel response);

    /**
     * AddToEndSingle keeps the latest hint visibility in the view state, so a recreated view
     * receives it again. The OneExecution methods are delivered once and then dropped.
     */
    @AddToEndSingle
    void updateHintVisibility(boolean visible);

    @OneExecution
    void finishFlowWithResult(int resultCode);

    @OneExecution
    void showPassphraseError(String message);

    @OneExecution
    void showTwoFactorVerifyCodeScreen(String email, String encodedPasswordHex, String firebaseToken);

    @OneExecution
    void updateContinueButtonEnabling(boolean enabled);

    @OneExecution
    void showSignInIsBlockedDialog(Integer messageResId);

    @OneExecution
    void showPasswordResetInstructionMessage();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showErrorSnackBar(String errorMessage);

    @OneExecution
    void showKeyGenerationError(String errorMessage);

    @OneExecution
    void updateInputFieldsEnabling(boolean enabled);

}
