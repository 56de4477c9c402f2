/*
 * Keeps the flow's navigation history as a stack of CryptoScreen tokens and shows whichever one is
 * on top. Each method changes the stack, then hands the top's createView() result to the MainView
 * passed in. The MainView is not stored, so every call must supply it. exitFlow and dismissFlow
 * only forward to it and leave the stack as it is.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import java.util.Stack;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenStack {

    /**
     * java.util.Stack extends Vector, so its operations are synchronized. peek on an empty stack
     * throws EmptyStackException, which is why each peek here follows a non-empty check or a push.
     */
    private final Stack<CryptoScreen> screenStack = new Stack<>();

    private final void showScreen(CryptoPresenter.MainView mainView, CryptoScreen screen) {
        mainView.showScreen(screen.createView());
    }

    /**
     * Pops the current screen and shows the one beneath. For example, [Welcome, Code] becomes
     * [Welcome] and shows Welcome, while [Welcome] becomes empty and closes the flow. An already
     * empty stack also closes the flow.
     */
    public final void goBack(CryptoPresenter.MainView mainView) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        if (!screenStack.isEmpty()) {
            screenStack.pop();
        }

        if (screenStack.isEmpty()) {
            mainView.closeFlow();
            return;
        }

        CryptoScreen top = screenStack.peek();
        Intrinsics.checkNotNullExpressionValue(top, "viewStack.peek()");
        showScreen(mainView, top);
    }

    /**
     * Discards all history and starts over with WelcomeScreen as the only entry.
     */
    public final void resetToRoot(CryptoPresenter.MainView mainView) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        screenStack.clear();
        screenStack.push(CryptoScreen.WelcomeScreen.INSTANCE);
        CryptoScreen top = screenStack.peek();
        Intrinsics.checkNotNullExpressionValue(top, "viewStack.peek()");
        showScreen(mainView, top);
    }

    public final void exitFlow(CryptoPresenter.MainView mainView) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        mainView.closeFlow();
    }

    public final void dismissFlow(CryptoPresenter.MainView mainView) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        mainView.finishFlow();
    }

    public final void pushScreen(CryptoPresenter.MainView mainView, CryptoScreen screen) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        Intrinsics.checkNotNullParameter(screen, "screen");
        screenStack.push(screen);
        showScreen(mainView, screen);
    }

    public final void setRootScreen(CryptoPresenter.MainView mainView, CryptoScreen screen) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        Intrinsics.checkNotNullParameter(screen, "screen");
        screenStack.clear();
        screenStack.push(screen);
        CryptoScreen top = screenStack.peek();
        Intrinsics.checkNotNullExpressionValue(top, "viewStack.peek()");
        showScreen(mainView, top);
    }

    /**
     * Swaps the top without growing the history. On an empty stack it acts like pushScreen.
     */
    public final void replaceTopScreen(CryptoPresenter.MainView mainView, CryptoScreen screen) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        Intrinsics.checkNotNullParameter(screen, "screen");
        if (!screenStack.isEmpty()) {
            screenStack.pop();
        }
        screenStack.push(screen);
        showScreen(mainView, screen);
    }

    /**
     * Shows the current top again without popping it and returns true. With an empty stack it
     * shows nothing and returns false.
     */
    public final boolean handleBack(CryptoPresenter.MainView mainView) {
        Intrinsics.checkNotNullParameter(mainView, "mainView");
        if (!screenStack.isEmpty()) {
            CryptoScreen top = screenStack.peek();
            Intrinsics.checkNotNullExpressionValue(top, "viewStack.peek()");
            showScreen(mainView, top);
            return true;
        }
        return false;
    }
}
