/*
 * Names each screen of the flow as a singleton token that can build its view. Each nested subclass
 * holds one INSTANCE, and its createView returns a new fragment on every call. ScreenStack keeps
 * these tokens on its stack and calls createView whenever one becomes the top, so the history
 * holds tokens rather than fragments.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CryptoScreen {

    /**
     * Subclasses narrow the return type to their concrete fragment, which must therefore be a
     * CryptoView.
     */
    public abstract CryptoPresenter.CryptoView createView();

    public static final class AlreadyMigratedScreen extends CryptoScreen {
        /**
         * One shared instance per screen type. The private constructor stops other code from
         * making more, so screens can be compared by identity.
         */
        public static final AlreadyMigratedScreen INSTANCE = new AlreadyMigratedScreen();

        private AlreadyMigratedScreen() {
            // Reaches the base class through its public constructor, whose marker argument is
            // unused and may be null.
            super(null);
        }

        @Override
        public AlreadyMigratedFragment createView() {
            // Returns a new fragment on every call, so showing the same screen again never reuses
            // a fragment that was already added.
            return new AlreadyMigratedFragment();
        }
    }

    public static final class CodeScreen extends CryptoScreen {
        public static final CodeScreen INSTANCE = new CodeScreen();

        private CodeScreen() {
            super(null);
        }

        @Override
        public CodeFragment createView() {
            return new CodeFragment();
        }
    }

    public static final class ConfirmScreen extends CryptoScreen {
        public static final ConfirmScreen INSTANCE = new ConfirmScreen();

        private ConfirmScreen() {
            super(null);
        }

        @Override
        public ConfirmFragment createView() {
            return new ConfirmFragment();
        }
    }

    public static final class DetailsScreen extends CryptoScreen {
        public static final DetailsScreen INSTANCE = new DetailsScreen();

        private DetailsScreen() {
            super(null);
        }

        @Override
        public DetailsFragment createView() {
            return new DetailsFragment();
        }
    }

    public static final class IntroScreen extends CryptoScreen {
        public static final IntroScreen INSTANCE = new IntroScreen();

        private IntroScreen() {
            super(null);
        }

        @Override
        public IntroFragment createView() {
            return new IntroFragment();
        }
    }

    public static final class OfflineErrorScreen extends CryptoScreen {
        public static final OfflineErrorScreen INSTANCE = new OfflineErrorScreen();

        private OfflineErrorScreen() {
            super(null);
        }

        @Override
        public OfflineErrorFragment createView() {
            return new OfflineErrorFragment();
        }
    }

    public static final class OopsErrorScreen extends CryptoScreen {
        public static final OopsErrorScreen INSTANCE = new OopsErrorScreen();

        private OopsErrorScreen() {
            super(null);
        }

        @Override
        public OopsErrorFragment createView() {
            return new OopsErrorFragment();
        }
    }

    public static final class RecoveryScreen extends CryptoScreen {
        public static final RecoveryScreen INSTANCE = new RecoveryScreen();

        private RecoveryScreen() {
            super(null);
        }

        @Override
        public RecoveryFragment createView() {
            return new RecoveryFragment();
        }
    }

    public static final class WelcomeScreen extends CryptoScreen {
        public static final WelcomeScreen INSTANCE = new WelcomeScreen();

        private WelcomeScreen() {
            super(null);
        }

        @Override
        public WelcomeFragment createView() {
            return new WelcomeFragment();
        }
    }

    /** Skipping the setup leads back to the flow's main screen. */
    public static final class SkipSetupScreen extends CryptoScreen {
        public static final SkipSetupScreen INSTANCE = new SkipSetupScreen();

        private SkipSetupScreen() {
            super(null);
        }

        /**
         * Builds the same fragment type as WelcomeScreen, yet it is a distinct token on the stack.
         */
        @Override
        public WelcomeFragment createView() {
            return new WelcomeFragment();
        }
    }

    /**
     * Takes no arguments and does nothing; the public overload only delegates here.
     */
    private CryptoScreen() {
    }

    public CryptoScreen(DefaultConstructorMarker $constructor_marker) {
        this();
    }
}
