/*
 * Contract between the flow's presenter and its screens. The nested view interfaces say what each
 * screen can be told to do, and the outer methods are the attach calls by which a screen registers
 * itself plus the events that screens forward. In the shown fragments, a screen obtains the
 * presenter in onViewCreated, calls its matching attach method, and later routes button taps to
 * the on…Clicked methods. MainView is the host that swaps screens, and ScreenStack drives it with
 * views built by CryptoScreen.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import com.nulabinc.zxcvbn.Strength;
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject;
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject;

import java.util.List;

public interface CryptoPresenter {

    /**
     * Empty marker type shared by all screen views. It is what MainView.showScreen accepts and
     * what CryptoScreen.createView returns.
     */
    public interface CryptoView {
    }

    /**
     * ErrorView, OopsErrorView, OfflineErrorView, AlreadyMigratedView and CodeView each declare
     * only showContent. They are kept as separate types so that each has its own attach method.
     */
    public interface ErrorView extends CryptoView {

        void showContent();
    }

    public interface OopsErrorView extends CryptoView {

        void showContent();
    }

    public interface OfflineErrorView extends CryptoView {

        void showContent();
    }

    public interface AlreadyMigratedView extends CryptoView {

        void showContent();
    }

    public interface CodeView extends CryptoView {

        void showContent();
    }

    /**
     * Extends SetupView, so a recovery screen also supports back/next navigation and takes a title,
     * subtitle and passphrase hint.
     */
    public interface RecoveryView extends SetupView {

        void hideLoading();

        void clearInput();

        void onAccept();

        void onCancel();

        void onClose();

        void setForgotPassphraseButtonText(String buttonText);

        void onRetry();

        void onShow();

        void onSubmit();

        void reset();

        void setEmail(String email);

        void showContent();

        void showDone();

        void showError();

        void showLoading();

        void showMessage(String message);

        void hideMessage();

        void showProgress();

        void hideProgress();
    }

    public interface ConfirmView extends CryptoView {

        void onOpenLink();

        void onAcceptTerms();

        void onDecline();

        void showContent();
    }

    /**
     * Because it extends SetupView, an implementation must also supply onBack, onNext and the
     * title, subtitle and passphrase-hint setters.
     */
    public interface PasswordView extends SetupView {

        void clearPassword();

        void disableSubmit();

        void enableSubmit();

        void hideKeyboard();

        void onCancel();

        void onClose();

        void onConfirmClicked();

        void onEditPassword();

        void onFailure();

        void onPasswordConfirmed();

        void onPasswordEntered();

        void onPasswordValid();

        void onResendCode();

        void onSkip();

        void onSubmitCode();

        void onSubmitPassword();

        void setHibpCheckingText(String statusText);

        void showSendingError(String message);

        void setTitleText(String title);

        void setHibpCheckButtonText(String buttonText);

        void showNormalizedCode(String normalizedCode);

        void showContent();

        void showCountdown(int seconds);

        void showDialog();

        void showCode(String code);

        void showHint(String hint);

        void showPasswordError(String error);

        void showPasswordInfo(String info);

        void showWrongCodeAttempts(int attempts);

        void showResendTimer();

        /**
         * Strength is the result type of the zxcvbn password estimator library.
         */
        void showStrength(Strength strength);

        void setStrengthBarLabel(String label);

        void showPasswordWarning(String warning);

        void showWarning(String warning);

        void showCodeInput();

        void showStrengthHint();

        void onShowHelp();

        void onCodeResent();

        void onSuccess();

        void onHidePassword();

        void onShowPassword();

        void onResetPassword();

        void setEmail(String email);

        void onPositive();
    }

    public interface SetupView extends CryptoView {

        void onBack();

        void onNext();

        void setPassphraseHint(String hint);

        void setTitle(String title);

        void setSubtitle(String subtitle);
    }

    /**
     * Receives stale devices and stale members as separate lists, and has a separate
     * showEmptyState method.
     */
    public interface StaleItemsView extends CryptoView {

        void onRefreshStale();

        void onRemoveStale();

        void onStaleDone();

        void showContent();

        void showEmptyState();

        void showStaleDevices(List<StaleDeviceObject> list);

        void showStaleMembers(List<StaleMemberObject> list);
    }

    /**
     * Host of the flow. ScreenStack calls closeFlow when going back empties the stack and from
     * exitFlow, and calls finishFlow only from dismissFlow.
     */
    public interface MainView extends CryptoView {

        void closeFlow();

        void finishFlow();

        void showMessage();

        /**
         * ScreenStack passes a freshly created fragment here each time a screen becomes the top of
         * its stack.
         */
        void showScreen(CryptoView cryptoView);

        void showLoading();
    }


    /**
     * Each attach method takes the view of its own type. The shown fragments call theirs from
     * onViewCreated, passing themselves.
     */
    void attachAlreadyMigratedView(AlreadyMigratedView alreadyMigratedView);

    void attachCodeView(CodeView codeView);

    void attachConfirmView(ConfirmView confirmView);

    void attachErrorView(ErrorView errorView);

    void attachOfflineErrorView(OfflineErrorView offlineErrorView);

    void attachOopsErrorView(OopsErrorView oopsErrorView);

    void attachPasswordView(PasswordView passwordView);

    void attachRecoveryView(RecoveryView recoveryView);

    void attachStaleItemsView(StaleItemsView staleItemsView);

    void onAlreadyMigratedLinkClicked();

    void onCancelClicked();

    void onCloseClicked();

    void onCodeChanged(String code);

    void onCodeSent();

    void onContinueClicked();

    void onDoneClicked();

    /**
     * Unlike onPasswordChanged, this method receives the password as bytes.
     */
    void onEncodedPasswordChanged(byte[] encodedPassword);

    void onFinishClicked();

    void onLogoutClicked();

    void onNextClicked();

    void onOkClicked();

    void onPasswordChanged(String code);

    void onRefreshClicked();

    void onRetryClicked();

    void onResendClicked();

    void onSkipClicked();

    void onStartClicked();

    void onSyncStarted();

    void onBackClicked();

    void showMainScreen(MainView mainView, int step);

    void startStaleCheck();
}
