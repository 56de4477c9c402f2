/*
 * Fragment for one step of the flow: it shows a message with one tappable phrase and a done
 * button, and forwards both taps to a CryptoPresenter. The presenter is the activity-scoped
 * NewCryptoViewModel, which onViewCreated fetches and then registers this fragment with through
 * attachAlreadyMigratedView. showContent wires the widgets, and because it reads them through
 * getView(), the view must already exist when it runs.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class AlreadyMigratedFragment extends Fragment implements CryptoPresenter.AlreadyMigratedView {

    /**
     * Set in onViewCreated. Every click path checks it and throws
     * UninitializedPropertyAccessException if a tap arrives while it is still null.
     */
    private CryptoPresenter presenter;

    /**
     * Static accessor that the anonymous ClickableSpan in showContent uses to read this fragment's
     * private presenter.
     */
    public static final CryptoPresenter getPresenter(AlreadyMigratedFragment fragment) {
        return fragment.presenter;
    }

    /**
     * Bound to the done button in showContent. The clicked view is ignored, and the tap becomes
     * presenter.onDoneClicked().
     */
    private static final void onDoneClicked(AlreadyMigratedFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        CryptoPresenter cryptoPresenter = fragment.presenter;
        if (cryptoPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        cryptoPresenter.onDoneClicked();
    }

    @Override
    public void showContent() {
        View view = getView();
        View messageText = null;
        View doneButton = view == null ? null : view.findViewById(ViewIds.done_button);
        doneButton.setOnClickListener(
                v -> onDoneClicked(this, v));
        // The message is built as a spannable so that a span can be attached to part of it before
        // it is set on the text view.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                getString(R.string.new_crypto_already_migrated_message));
        String highlight = getString(R.string.new_crypto_already_migrated_message_here_highlight);
        Intrinsics.checkNotNullExpressionValue(highlight, "getString(R.string.new_crypto_already_migrated_message_here_highlight)");
        // SpanHelper receives the whole message, the phrase to make clickable and the span. A tap
        // on that span calls presenter.onAlreadyMigratedLinkClicked().
        SpanHelper.setClickableSpan(spannableStringBuilder, highlight, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                CryptoPresenter cryptoPresenter = AlreadyMigratedFragment.getPresenter(AlreadyMigratedFragment.this);
                if (cryptoPresenter != null) {
                    cryptoPresenter.onAlreadyMigratedLinkClicked();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        });
        View view2 = getView();
        ((AppCompatTextView) (view2 == null ? null : view2.findViewById(
                ViewIds.already_migrated_message_text))).setText(
                spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what routes touches to ClickableSpans; without it the phrase would
        // render but ignore taps.
        View view3 = getView();
        ((AppCompatTextView) (view3 == null ? null : view3.findViewById(
                ViewIds.already_migrated_message_text))).setMovementMethod(
                LinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, so pressing the phrase paints no background
        // behind it.
        View view4 = getView();
        if (view4 != null) {
            messageText = view4.findViewById(ViewIds.already_migrated_message_text);
        }
        ((AppCompatTextView) messageText).setHighlightColor(0);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Scoping the provider to requireActivity() gives every fragment of the flow in this
        // activity the same NewCryptoViewModel instance. requireActivity throws if the fragment is
        // not attached.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(NewCryptoViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requireActivity())[NewCryptoViewModel::class.java]");
        CryptoPresenter newCryptoViewModel = (CryptoPresenter) viewModel;
        this.presenter = newCryptoViewModel;
        if (newCryptoViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        newCryptoViewModel.attachAlreadyMigratedView(this);
    }

    /**
     * Passing the layout id lets Fragment's default onCreateView inflate it, so no override is
     * needed.
     */
    public AlreadyMigratedFragment() {
        super(R.layout.new_crypto_already_migrated_layout);
    }
}
